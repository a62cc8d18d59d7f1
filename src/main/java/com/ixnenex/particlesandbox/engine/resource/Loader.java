package com.ixnenex.particlesandbox.engine.resource;

import android.content.Context;
import android.util.Log;

import com.ixnenex.particlesandbox.engine.HiveCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads text files from the application's assets.
 */
public class Loader {

	/**
	 * The whole asset, line breaks kept. Returns an empty string if the asset cannot be read.
	 */
	public static String readFile(Context context, String assetPath) {
		ArrayList<String> lines = listRawAsset(context, assetPath);
		return lines == null ? "" : String.join("\n", lines);
	}

	public static String readFile(String assetPath) {
		return readFile(HiveCore.getCore().getEngineActivity(), assetPath);
	}

	/**
	 * The lines of one asset file, or null if the asset cannot be read.
	 */
	public static ArrayList<String> listRawAsset(Context context, String assetPath) {
		try (InputStream in = context.getAssets().open(assetPath);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			ArrayList<String> lines = new ArrayList<>();
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			return lines;
		} catch (IOException e) {
			Log.e("Loader", "Cannot read asset " + assetPath, e);
			return null;
		}
	}
}
