package com.tellano.linjie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes the image file at path; null when it is missing or not an image.
     */
    public static Bitmap convertToBitmap(String path) {
        // Decodes at full size, so a large image takes matching memory.
        return BitmapFactory.decodeFile(path);
    }
}
