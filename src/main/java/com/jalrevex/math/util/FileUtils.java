package com.jalrevex.math.util;

import android.content.Context;

import com.jalrevex.math.JalrevexApplication;

import java.io.File;

public class FileUtils {

    /**
     * Where the camera's photos are kept; created when missing.
     */
    public static File getPhotoDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "photos");
        dir.mkdirs();
        return dir;
    }

    /**
     * @return the bytes of the photos in dir
     */
    public static long getUnCropImgSize(File dir) {
        long size = 0;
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
