/*
 * Builds the path of an Image folder under the app-specific external files directory; init creates
 * it and prints any IOException instead of throwing.
 */
package com.aldaza.teacheredition.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Config {
    public static final boolean isDebug = false;
    public static final String IMAGE_PATH_NAME = "Image";

    public static void init(Context context) {
        try {
            FileUtils.createDir(Config.getImagePath(context));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getImagePath(Context context) {
        String imagePath = context.getExternalFilesDir(null) + File.separator + IMAGE_PATH_NAME;
        return imagePath;
    }
}
