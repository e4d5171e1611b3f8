package com.eltavik.dailyscreen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app folder (<external>/DCIM/Camera, where the list tab looks) and the files in it.
 */
public class FileUtil {

    public interface OnCompleteListener {
        void onComplete(String savedFilePath);

        void onFailure(String errorMsg);
    }

    public static String getAppDir() {
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
    }

    /**
     * A folder named sub in the cache, created if needed.
     */
    public static String getDiskCacheDir(Context context, String sub) {
        File dir = new File(FileUtils.getDiskCacheDir(context), sub);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Copies srcPath into the app folder as fileName + ".mp4".
     */
    public static void copyFileToAppDir(Context context, String srcPath, String fileName, OnCompleteListener listener) {
        File dir = new File(getAppDir());
        dir.mkdirs();
        File target = new File(dir, fileName + ".mp4");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            target.delete();
            listener.onFailure("保存失败:" + e.getMessage());
            return;
        } finally {
            close(in);
            close(out);
        }
        listener.onComplete(target.getPath());
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Free bytes on external storage.
     */
    public static long getExternalStorageFreeSpace(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * The MediaStore content Uri of a video file, added to the store when it is not there yet.
     */
    public static Uri getImageContentUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean deleteAnFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Renames a video to newName + ".mp4" in its folder (a ".mp4" the user typed is not doubled):
     * -1 when that name is taken, 0 when the rename fails, 1 when it succeeds.
     */
    public static int reNameFile(String path, String newName) {
        File file = new File(path);
        String name = newName.endsWith(".mp4") ? newName.substring(0, newName.length() - 4) : newName;
        File target = new File(file.getParent(), name + ".mp4");
        if (target.exists()) {
            return -1;
        }
        return file.renameTo(target) ? 1 : 0;
    }
}
