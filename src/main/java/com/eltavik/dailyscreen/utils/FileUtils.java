/*
 * Static helpers on path strings and java.io.File, with no shared state. Success is reported as
 * the boolean that File.delete or mkdirs returns.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File names, folders and deletion.
 */
public class FileUtils {

    public static String getFileName(String path) {
        // With no '/' in the path, lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameNoEx(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The dot > 0 test keeps a leading dot: ".nomedia" stays ".nomedia", while "a.mp4" gives
        // "a".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The external cache folder when storage is mounted, else the internal one.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // The internal cache is also used when storage is mounted but getExternalCacheDir returned
        // null.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createFileCatalogue(String dir) {
        return new File(dir).mkdirs();
    }

    /**
     * Empties a folder, keeping the folder itself.
     */
    public static void deleteAllFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first, because File.delete fails on a folder that still
                // has entries.
                deleteAllFiles(file);
            }
            file.delete();
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
