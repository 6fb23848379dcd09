/*
 * Manages a photos folder inside the app's internal files directory: locating it, summing its
 * files' sizes and emptying it.
 */
package com.jalrevex.math.util;

import android.content.Context;

import com.jalrevex.math.JalrevexApplication;

import java.io.File;

public class FileUtils {

    public static File getPhotoDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "photos");
        // Creates the folder on first use; when it already exists this does nothing.
        dir.mkdirs();
        return dir;
    }

    public static long getUnCropImgSize(File dir) {
        long size = 0;
        // Only direct entries count; a subfolder adds its own entry length, not the size of its
        // contents.
        for (File f : dir.listFiles()) {
            size += f.length();
        }
        return size;
    }

    public static void clearImgcache() {
        for (File f : getPhotoDirectory(JalrevexApplication.getInstance()).listFiles()) {
            f.delete();
        }
    }
}
