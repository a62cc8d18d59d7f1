/*
 * Keeps the player's preferences in memory and saves them as JSON in the app's private file
 * storage. readSettingsFile must run before the getters return saved values. It first migrates a
 * legacy line-based file: its values are read into the fields and the file is deleted. It then
 * parses the JSON file, or creates that file from the current fields when it is missing. Setters
 * change memory only, so writeSettingsFile must be called to persist them. The background color
 * history is a fixed-length list with the most recent color first.
 */
package com.ixnenex.particlesandbox;

import android.content.Context;

import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.util.JsonLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSettings
{
	/**
	 * Filter codes are saved as plain ints in the JSON file, and getMagnificationFilterText maps
	 * them to labels.
	 */
	public static final int MAGNIFICATION_FILTER_NEAREST = 0;
	public static final int MAGNIFICATION_FILTER_LINEAR = 1;

	/**
	 * The history list stays at exactly this length: the constructor fills it, and each insert at
	 * the front drops the last entry.
	 */
	private static final int MAX_SANDBOX_BACKGROUND_COLOR_HISTORY = 18;

	// Default values. Keep in mind, fields will be set from an existing settings file, so default values might not even be set.
	private static final boolean DEFAULT_CLOSED_TOOLTIP = false;
	private static final Color DEFAULT_BACKGROUND_COLOR = Constants.DEFAULT_BACKGROUND_COLOR;
	private static final float DEFAULT_SANDBOX_SIZE_PERCENT = 0.2f;
	private static final boolean DEFAULT_IS_FULL_VERSION = false;
	private static final int DEFAULT_MAGNIFICATION_FILTER = MAGNIFICATION_FILTER_NEAREST;
	private static final int DEFAULT_FRAMES_PER_SECOND = 60;
	private static final boolean DEFAULT_DISPLAY_FRAMES_PER_SECOND = false;

	/**
	 * These fields start at the defaults and are overwritten when readSettingsFile finds saved
	 * data.
	 */
	private boolean closedTooltip = DEFAULT_CLOSED_TOOLTIP;
	private Color backgroundColor = DEFAULT_BACKGROUND_COLOR;
	private float sandboxSizePercent = DEFAULT_SANDBOX_SIZE_PERCENT;
	private boolean isFullVersion = DEFAULT_IS_FULL_VERSION;
	private int magnificationFilter = DEFAULT_MAGNIFICATION_FILTER;
	private int framesPerSecond = DEFAULT_FRAMES_PER_SECOND;
	private boolean displayFramesPerSecond = DEFAULT_DISPLAY_FRAMES_PER_SECOND;

	private List<Color> sandboxBackgroundColorHistoryList = new ArrayList<Color>();

	private static final String FILE_NAME = "user_settings";
	private static final String FILE_EXTENSION = ".json";
	private static final String DATA_SEPARATOR = ": ";

	public PlayerSettings()
	{
		// Pre-filling with black means addSandboxBackgroundColor can always read index 0 and keep
		// the size constant.
		for(int i = 0; i < MAX_SANDBOX_BACKGROUND_COLOR_HISTORY; ++i)
			sandboxBackgroundColorHistoryList.add(Color.BLACK);
	}

	public void readSettingsFile(Context context)
	{
		// The legacy file has no extension, so it cannot clash with the JSON file name.
		File oldFormat = context.getFileStreamPath(FILE_NAME);
		if(oldFormat.exists())
		{
			readOldFormat(context);
			// Deleting after reading means the migration runs only once; if a JSON file also
			// exists, readNewFormat then replaces the migrated values.
			oldFormat.delete();
		}

		File newFormat = context.getFileStreamPath(FILE_NAME + FILE_EXTENSION);
		if(!newFormat.exists())
		{
			try
			{
				newFormat.createNewFile();
				// The new file gets the current fields right away, which are either the defaults
				// or the values just migrated from the legacy file.
				writeSettingsFile(context); // Write data for all fields to this new file
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
			readNewFormat(context);

	}

	private void readOldFormat(Context context)
	{
		ArrayList<String> allLines = getFileAsLines(context, FILE_NAME);

		for(String line : allLines)
		{
			// Each legacy line is "key: value"; for example "backgroundColor: 255 128 0" gives r =
			// 1.0, g = 128/255 ≈ 0.502 and b = 0.
			String[] attribute = line.split(DATA_SEPARATOR);

			if(attribute[0].equals("closedTooltip")) this.closedTooltip = Boolean.parseBoolean(attribute[1]);
			if(attribute[0].equals("backgroundColor"))
			{
				String[] colors = attribute[1].split(" ");
				float r = Integer.parseInt(colors[0]) / 255.0f;
				float g = Integer.parseInt(colors[1]) / 255.0f;
				float b = Integer.parseInt(colors[2]) / 255.0f;

				this.backgroundColor = new Color(r, g, b);
			}
			if(attribute[0].equals("sandboxSizePercent")) this.sandboxSizePercent = Float.parseFloat(attribute[1]);
		}
	}

	private void readNewFormat(Context context)
	{
		File file = context.getFileStreamPath(FILE_NAME + FILE_EXTENSION);
		try
		{
			// Required keys use get* and throw when absent; the catch only logs, so fields read
			// before the failing key keep their new values and later ones keep their old ones.
			JSONObject jsonObject = new JSONObject(JsonLoader.getJsonStringFromFile(file.getPath()));
			this.closedTooltip = jsonObject.getBoolean("closedTooltip");
			this.backgroundColor = getColor(jsonObject.getJSONObject("backgroundColor"));
			this.sandboxSizePercent = (float) jsonObject.getDouble("sandboxSizePercent");
			this.isFullVersion = jsonObject.getBoolean("isFullVersion");
			// These keys are optional; when one is absent its value falls back to the default.
			this.framesPerSecond = jsonObject.optInt("framesPerSecond", DEFAULT_FRAMES_PER_SECOND);
			this.magnificationFilter = jsonObject.optInt("magnificationFilter", DEFAULT_MAGNIFICATION_FILTER);
			this.displayFramesPerSecond = jsonObject.optBoolean("displayFramesPerSecond", DEFAULT_DISPLAY_FRAMES_PER_SECOND);

			JSONArray historyArray = jsonObject.getJSONArray("sandboxBackgroundColorHistory");
			// The array is stored most recent first and each add inserts at the front, so
			// replaying it from last to first restores the saved order. For example, [A, B] adds
			// B, then A, which leaves A at index 0. The black fill is pushed out as entries
			// arrive.
			for(int i = historyArray.length() - 1; i >= 0; --i)
			{
				JSONObject historyData = historyArray.getJSONObject(i);
				addSandboxBackgroundColor(getColor(historyData));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void writeSettingsFile(Context context)
	{
		writeNewFormat(context);
	}

	private void writeNewFormat(Context context)
	{
		// A JSON error while building is only logged, and the file is still written with whatever
		// keys were put before it.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("closedTooltip", closedTooltip);
			JSONObject colorJsonObject = new JSONObject();
			setColor(backgroundColor, colorJsonObject);
			jsonObject.put("backgroundColor", colorJsonObject);
			jsonObject.put("sandboxSizePercent", sandboxSizePercent);
			jsonObject.put("isFullVersion", isFullVersion);
			jsonObject.put("framesPerSecond", framesPerSecond);
			jsonObject.put("magnificationFilter", magnificationFilter);
			jsonObject.put("displayFramesPerSecond", displayFramesPerSecond);

			JSONArray sandboxBackgroundColorHistoryJsonArray = new JSONArray();
			for(Color color : getSandboxBackgroundColorHistoryList())
			{
				JSONObject historyJsonData = new JSONObject();
				setColor(color, historyJsonData);
				sandboxBackgroundColorHistoryJsonArray.put(historyJsonData);
			}

			jsonObject.put("sandboxBackgroundColorHistory", sandboxBackgroundColorHistoryJsonArray);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// FileOutputStream truncates the file, so each save replaces the whole previous
			// content.
			File file = context.getFileStreamPath(FILE_NAME + FILE_EXTENSION);
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
			outputStreamWriter.write(jsonObject.toString());
			outputStreamWriter.close();
			fos.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Writes the legacy "key: value" line format, with the color as three 0–255 integers separated
	 * by spaces.
	 */
	private void writeOldFormat()
	{
		try
		{
			OutputStream os = HiveCore.getCore().getEngineActivity().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os);
			outputStreamWriter.write("closedTooltip" + DATA_SEPARATOR + closedTooltip + "\n");
			outputStreamWriter.write("backgroundColor" + DATA_SEPARATOR + (int) (backgroundColor.getRed() * 255) + " " + (int) (backgroundColor.getGreen() * 255) + " " + (int) (backgroundColor.getBlue() * 255) + "\n");
			outputStreamWriter.write("sandboxSizePercent" + DATA_SEPARATOR + sandboxSizePercent + "\n");
			outputStreamWriter.close();
			os.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the named file through the engine activity's private file input, one entry per line.
	 * Any exception is swallowed, so a missing file yields an empty list and a read error yields
	 * the lines read so far.
	 */
	private ArrayList<String> getFileAsLines(Context context, String filename)
	{
		ArrayList<String> fileLines = new ArrayList<String>();

		try
		{
			InputStream in = HiveCore.getCore().getEngineActivity().openFileInput(filename);
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String line = "";
			while((line = bufferedReader.readLine()) != null)
				fileLines.add(line);

			inputStreamReader.close();
			in.close();
		}
		catch(Exception e)
		{
			// Can occur when a file does not exist
		}

		return fileLines;
	}

	public void setClosedTooltip(boolean closedTooltip) { this.closedTooltip = closedTooltip; }

	public boolean getClosedTooltip() { return closedTooltip; }

	public void setBackgroundColor(Color backgroundColor) { this.backgroundColor = backgroundColor; }

	public Color getBackgroundColor() { return backgroundColor; }

	public void setSandboxSizePercent(float sandboxSizePercent) { this.sandboxSizePercent = sandboxSizePercent; }

	public float getSandboxSizePercent() { return sandboxSizePercent;}

	public void setFullVersion(boolean isFullVersion) { this.isFullVersion = isFullVersion; }

	public boolean isFullVersion() { return isFullVersion; }

	/**
	 * The new color is skipped when it equals the current front entry by Color.equals, so repeated
	 * picks don't fill the history. Otherwise it is inserted at index 0 and the last entry is
	 * removed. For example, adding red to 18 blacks gives red followed by 17 blacks.
	 */
	public void addSandboxBackgroundColor(Color color)
	{
		if(!sandboxBackgroundColorHistoryList.get(0).equals(color))
		{
			sandboxBackgroundColorHistoryList.add(0, color);
			sandboxBackgroundColorHistoryList.remove(sandboxBackgroundColorHistoryList.size() - 1);
		}
	}

	/**
	 * Returns the live list, so changes by callers go into the next save.
	 */
	public List<Color> getSandboxBackgroundColorHistoryList() { return sandboxBackgroundColorHistoryList; }

	public int getMagnificationFilter() { return magnificationFilter; }

	public void setMagnificationFilter(int filter) { magnificationFilter = filter; }

	public int getFramesPerSecond() { return framesPerSecond; }

	public void setFramesPerSecond(int frames) { this.framesPerSecond = frames; }

	public void setDisplayFramesPerSecond(boolean display) { this.displayFramesPerSecond = display; }

	public boolean getDisplayFramesPerSecond() { return displayFramesPerSecond; }

	/**
	 * Channels are scaled to 0–255 and truncated, not rounded: 0.5 becomes 127, which getColor
	 * reads back as about 0.498.
	 */
	private void setColor(Color color, JSONObject colorJSONObject)
	{
		int red = (int) (color.getRed() * 255);
		int green = (int) (color.getGreen() * 255);
		int blue = (int) (color.getBlue() * 255);
		try
		{
			colorJSONObject.put("red", red);
			colorJSONObject.put("green", green);
			colorJSONObject.put("blue", blue);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns black when any channel key is missing or not an int.
	 */
	private Color getColor(JSONObject colorJSONObject)
	{
		try
		{
			float red = colorJSONObject.getInt("red") / 255.0f;
			float green = colorJSONObject.getInt("green") / 255.0f;
			float blue = colorJSONObject.getInt("blue") / 255.0f;
			return new Color(red, green, blue);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return Color.BLACK;
	}

	// Must have as many strings as there are magnification filters
	public String getMagnificationFilterText()
	{
		switch(magnificationFilter)
		{
			case(PlayerSettings.MAGNIFICATION_FILTER_NEAREST):
				return "Nearest";

			case(PlayerSettings.MAGNIFICATION_FILTER_LINEAR):
				return "Linear";
		}

		return "";
	}
}
