package com.ixnenex.particlesandbox.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonLoader {

    /**
     * Method for loading a json file and returning
     * the text data as a string
     * @param filepath string to file
     * @return text from file
     */

    public static String getJsonStringFromFile(String filepath) {
        // Any IOException yields this empty string.
        String result = "";

        try {
            FileInputStream fileInputStream = new FileInputStream(filepath);
            // No charset is given, so the platform default is used.
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String receiveString;

            // Lines are joined without separators, so line breaks are dropped.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();

            result = stringBuilder.toString();
        } catch (IOException ignored) {

        }

        return result;
    }

}
