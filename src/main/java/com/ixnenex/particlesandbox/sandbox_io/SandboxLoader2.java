package com.ixnenex.particlesandbox.sandbox_io;

import com.ixnenex.particlesandbox.Constants;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.entities.Entity;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.JsonLoader;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sandbox saver/loader implementation for version 2
 */
public class SandboxLoader2 extends SandboxLoader {

    public SandboxLoader2(Controller controller) {
        super(controller);
    }

    @Override
    public List<Entity> getEntityList(String filePath) {
        return new ArrayList<>();
    }

    @Override
    public void saveEntityData(List<Entity> entityList, String filePath) {
    }

    /**
     * Writes a Sandbox's particle data to a file at the specified path.
     *
     * @param width sandbox width
     * @param height sandbox height
     * @param orientation sandbox orientation
     * @param particles particles array
     * @param fountains fountain array
     * @param filePath absolute path of sandbox file
     * @param backgroundColor background color of the sandbox;
     * @param dateCreated creation date of the sandbox
     */
    @Override
    public void saveSandboxParticleData(int width, int height, int orientation, int[] particles, boolean []fountains, String filePath, Color backgroundColor, long dateCreated) {

        JSONObject jsonObject = new JSONObject();
        // The controller passed to the constructor must be a MainSandboxController here, or this
        // cast throws ClassCastException before anything is written.
        MainSandboxController controller = (MainSandboxController) getController();

        try {
            // Every file written by this method is stamped with whatever version the loader
            // manager reports as current, not a fixed value.
            jsonObject.put("version", controller.getSandboxLoaderManager().getCurrentSandboxVersion());
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("orientation", orientation);
            jsonObject.put("dateCreated", dateCreated);
            // dateModified is always the time of this save, while dateCreated is carried over from
            // the caller.
            jsonObject.put("dateModified", System.currentTimeMillis());


            // Color channels are floats in 0..1 scaled to 0..255 and truncated, e.g. 0.5 becomes
            // 127; getBackgroundColor divides by 255f, so 127 reads back as about 0.498 and the
            // round trip is not exact.
            int red, green, blue;
            red = (int) (backgroundColor.getRed() * 255);
            green = (int) (backgroundColor.getGreen() * 255);
            blue = (int) (backgroundColor.getBlue() * 255);

            JSONObject colorJsonObject = new JSONObject();
            colorJsonObject.put("red", red);
            colorJsonObject.put("green", green);
            colorJsonObject.put("blue", blue);
            jsonObject.put("color", colorJsonObject);

            // Each particle is written as two signed bytes, low byte first, keeping only its low
            // 16 bits. For example, 300 (0x012C) becomes "44 1 ", and 0x00FF becomes "-1 0 ".
            // loadSandboxParticleData reverses this.
            StringBuilder particleData = new StringBuilder();
            for (int i = 0; i < particles.length; i++) {
                particleData.append((byte) (particles[i] & 0xff));
                particleData.append(' ');
                particleData.append((byte) ((particles[i] >> 8) & 0xff));
                particleData.append(' ');
            }
            jsonObject.put("particleData", particleData.toString());

            StringBuilder fountainData = new StringBuilder();
            for (int i = 0; i < fountains.length; i++) {
                fountainData.append((byte) (fountains[i] ? 1 : 0));
                fountainData.append(' ');
            }
            jsonObject.put("fountainData", fountainData);

        } catch(JSONException exception) {
            exception.printStackTrace();
        }

        // This runs even if a JSONException was caught above, so the file then holds only the keys
        // put before the failure.
        // FileOutputStream truncates an existing file, so any framebufferData added earlier by
        // saveFramebufferData is lost on this save. Closing the writer flushes its buffered text
        // and closes the stream, also when the write fails.
        try (OutputStreamWriter streamWriter = new OutputStreamWriter(new FileOutputStream(filePath))) {
            streamWriter.write(jsonObject.toString());
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Saves the framebuffer data to the file specified by the path
     *
     * @param byteBuffer the framebuffer data
     * @param filePath the file path of the associated sandbox file
     */
    @Override
    public void saveFramebufferData(ByteBuffer byteBuffer, String filePath) {
        JSONObject existingJSONData;

        try {
            // This reads the file written by saveSandboxParticleData and rewrites it with
            // framebufferData added, so it must run after that save. If the existing text is not
            // valid JSON, the exception is caught and nothing is written.
            existingJSONData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));
            StringBuilder framebuffer = new StringBuilder();

            // The buffer is read as 4 bytes per pixel using absolute gets, so its position is not
            // moved. Capacity is used, not limit, and a trailing partial group is skipped. For
            // example, a capacity of 10 writes 8 bytes. Bytes print signed, so 200 appears as -56.
            for (int index = 0; index < byteBuffer.capacity() / 4; ++index) {
                framebuffer.append(byteBuffer.get(index * 4));
                framebuffer.append(" ");
                framebuffer.append(byteBuffer.get(index * 4 + 1));
                framebuffer.append(" ");
                framebuffer.append(byteBuffer.get(index * 4 + 2));
                framebuffer.append(" ");
                framebuffer.append(byteBuffer.get(index * 4 + 3));
                framebuffer.append(" ");

            }

            existingJSONData.put("framebufferData", framebuffer.toString());

                //write to file
            try (OutputStreamWriter streamWriter = new OutputStreamWriter(new FileOutputStream(filePath))) {
                streamWriter.write(existingJSONData.toString());
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Extracts the particle array from the Sandbox file at the provided path
     *
     * @param filePath absolute filepath of the sandbox file
     * @return particle array of the sandbox
     */
    @Override
    public int[] loadSandboxParticleData(String filePath) {
        int[] output = new int[0];
        JSONObject fileData;
        try {
            fileData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));
            String data = fileData.getString("particleData");
            // split drops trailing empty strings, so the space after the last value does not add a
            // token. With an odd token count, the last token is ignored by the integer division.
            String[] intData = data.split(" ");
            output = new int[intData.length / 2];

            for (int i = 0; i < output.length; ++i) {
                byte data0 = Byte.parseByte(intData[i * 2 + 0]);
                byte data1 = Byte.parseByte(intData[i * 2 + 1]);

                // The & 0xff undoes sign extension from the signed tokens. For example, "44 1"
                // gives (1 << 8) | 44 = 300, and "-1 0" gives 255.
                output[i] = ((data1 &0xff) << 8) | (data0 & 0xff);
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return output;
    }

    /**
     * Extracts the fountain array from the Sandbox file at the provided path
     *
     * @param filePath absolute filepath of the sandbox file
     * @return fountain array of the sandbox
     */
    @Override
    public boolean[] loadSandboxFountainData(String filePath) {
        boolean[] output = new boolean[0];
        JSONObject fileData;
        try {
            fileData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));
            String data = fileData.getString("fountainData");
            String[] intData = data.split(" ");
            output = new boolean[intData.length];

            for (int i = 0; i < output.length; ++i) {
                int fountainState = Integer.parseInt(intData[i]);

                // Only the value 1 means a fountain; any other integer reads as false.
                output[i] = fountainState == 1;
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return output;
    }

    /**
     * get the orientation of the Sandbox at the provided file path
     *
     * @param filePath  absolute filepath of the sandbox file
     * @return the orientation of the sandbox, or 0 if it could not be read
     */
    @Override
    public int getSandboxOrientation(String filePath) {
        int output = 0;

        try {
            JSONObject fileData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));

            output = fileData.getInt("orientation");

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return output;
    }

    /**
     * Get the date that the sandbox was originally created.
     *
     * @param filePath sandbox file path
     * @return the date in ms since 1970
     */
    @Override
    public long getDateCreated(String filePath) {
        try {
            JSONObject jsonObject = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));
            // Returns 0 when the file cannot be parsed or has no dateCreated key.
            return Long.parseLong(jsonObject.getString("dateCreated"));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return 0L;
    }

    /**
     * Get the date that the sandbox was last modified
     *
     * @param filePath sandbox file path
     * @return the date in ms since 1970
     */
    @Override
    public long getDateModified(String filePath) {
        try {
            JSONObject jsonObject = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));
            // Returns 0 when the file cannot be parsed or has no dateModified key.
            return Long.parseLong(jsonObject.getString("dateModified"));
        } catch (JSONException exception){
            exception.printStackTrace();
        }

        return 0L;
    }

    /**
     * get the width of the Sandbox at the provided file path
     *
     * @param filePath  absolute filepath of the sandbox file
     * @return the width of the sandbox, or 0 if it could not be read
     */
    @Override
    public int getSandboxWidth(String filePath) {
        int output = 0;

        try {
            JSONObject fileData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));

            output = fileData.getInt("width");

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return output;
    }

    /**
     * get the height of the Sandbox at the provided file path
     *
     * @param filePath  absolute filepath of the sandbox file
     * @return the height of the sandbox, or 0 if it could not be read
     */
    @Override
    public int getSandboxHeight(String filePath) {
        int output = 0;

        try {
            JSONObject fileData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));

            output = fileData.getInt("height");

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return output;
    }

    /**
     * get the background color of the Sandbox at the provided file path
     *
     * @param filePath  absolute filepath of the sandbox file
     * @return the background color, or the default background color if it could not be read
     */
    @Override
    public Color getBackgroundColor(String filePath) {
        Color output = Constants.DEFAULT_BACKGROUND_COLOR;

        try {
            JSONObject fileData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));
            // A missing color object or channel throws JSONException, and the default background
            // color is kept for all three channels.
            float red = fileData.getJSONObject("color").getInt("red") / 255f;
            float green = fileData.getJSONObject("color").getInt("green") / 255f;
            float blue = fileData.getJSONObject("color").getInt("blue") / 255f;

            output = new Color(red, green, blue);

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return output;
    }

    /**
     * Extracts the framebuffer data from the sandbox file at the specified file path
     * @param filePath the sandbox file path.
     * @return the framebuffer data as a byte array.
     */
    @Override
    public byte[] getFramebufferData(String filePath){
        byte[] framebufferData = new byte[0];
        JSONObject existingJSONData;

        try {
            existingJSONData = new JSONObject(JsonLoader.getJsonStringFromFile(filePath));


            // The array is sized from the stored width and height, not from the token count.
            // Pixels missing from the string stay zero. If framebufferData itself is absent, the
            // exception comes after this allocation, so a zero-filled array of full size is
            // returned.
            framebufferData = new byte[existingJSONData.getInt("width")
                    * existingJSONData.getInt("height") * 4];
            String[] data = existingJSONData.getString("framebufferData").split(" ");

            // Tokens are taken in groups of four and copied back in the same order
            // saveFramebufferData wrote them; a trailing partial group is ignored.
            for (int i = 0; i < data.length / 4; ++i) {
                byte r = Byte.parseByte(data[i * 4 + 0]);
                byte g = Byte.parseByte(data[i * 4 + 1]);
                byte b = Byte.parseByte(data[i * 4 + 2]);
                byte a = Byte.parseByte(data[i * 4 + 3]);

                framebufferData[i * 4 + 0] = r;
                framebufferData[i * 4 + 1] = g;
                framebufferData[i * 4 + 2] = b;
                framebufferData[i * 4 + 3] = a;
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return framebufferData;
    }

    /**
     * Creates a Sandbox object from the provided sandbox file
     * @param filePath the absolute path of the sandbox file.
     * @return a Sandbox object.
     */
    @Override
    public Sandbox getSandbox(String filePath) {
        // Each getter below reads and parses the file on its own and falls back to its own default
        // on failure, so a bad field does not stop the others from loading.
        String name = getSandboxName(filePath);
        int width = getSandboxWidth(filePath);
        int height = getSandboxHeight(filePath);
        int orientation = getSandboxOrientation(filePath);
        int[] particles = loadSandboxParticleData(filePath);
        boolean[] fountains = loadSandboxFountainData(filePath);
        Color backgroundColor = getBackgroundColor(filePath);
        long dateCreated = getDateCreated(filePath);
        long dateModified = getDateModified(filePath);

        return new Sandbox(name, 0, width, height, orientation, particles, fountains, backgroundColor, null, dateCreated, dateModified);
    }

    @Override
    public String getSandboxName(String filePath) {
        return "";
    }
}
