/*
 * Helpers for saved videos: a folder path picked by device brand, a MediaStore entry for a video
 * file, and a file copy off the main thread. insertVideoToMediaStore takes the name, dates, path
 * and size from initCommonContentValues, adds video columns and a MIME type from the file ending,
 * inserts the row and broadcasts a scan for its uri. copyFile reports through the caller's
 * Handler. The folder paths are fixed once, when the class loads.
 */
package com.eltavik.dailyscreen.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FenUtils {

    /**
     * Built from external storage paths at class initialisation; the default folder sits under
     * DCIM.
     */
    public static final String SAVEPATH_ALL = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Reversify";
    private static final String SAVEPATH_vIVO = Environment.getExternalStorageDirectory() + File.separator + "相机";
    private static final String SAVEPATH_VIVO = Environment.getExternalStorageDirectory() + File.separator + "相册";
    private static final String SAVEPATH_OPPO = Environment.getExternalStorageDirectory() + File.separator + "相册";
    private static final String SAVEPATH_MEIZU = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Video";
    private static final String SAVEPATH_OTHER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";

    public FenUtils() {
    }

    /**
     * Build.BRAND is matched exactly, case included, so the two spellings that differ only in case
     * pick different folders. Any brand not listed uses SAVEPATH_ALL, so "a.mp4" becomes
     * SAVEPATH_ALL, a separator, then "a.mp4".
     */
    public static String getVideoPath(String name) {
        String phoneVendor = Build.BRAND;
        String resPath;
        switch(phoneVendor) {
            case "Oppo":
                resPath = SAVEPATH_OPPO + File.separator + name;
                break;
            case "vivo":
                resPath = SAVEPATH_vIVO + File.separator + name;
                break;
            case "Meizu":
                resPath = SAVEPATH_MEIZU + File.separator + name;
                break;
            case"Vivo":
                resPath=SAVEPATH_VIVO+File.separator+name;
                break;
            default:
                resPath = SAVEPATH_ALL + File.separator + name;
        }
        return resPath;
    }


    /**
     * A createTime of zero or less means now. Duration, width and height are stored only when
     * positive, and width and height only above JELLY_BEAN.
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long createTime, long duration, long width, long height) {
        long timeWrap = getTimeWrap(createTime);
        ContentValues values = initCommonContentValues(filePath, timeWrap);
        // DATE_TAKEN is stored in milliseconds.
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, timeWrap);
        if(duration > 0L) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if(width > 0L) {
                values.put(MediaStore.Video.VideoColumns.WIDTH, width);
            }

            if(height > 0L) {
                values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
            }
        }

        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, getVideoMimeType(filePath));
        // The inserted row's uri becomes the scan intent's data.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    private static ContentValues initCommonContentValues(String filePath, long time) {
        ContentValues values = new ContentValues();
        File saveFile = new File(filePath);
        // The caller already passes a wrapped time, so this second wrap keeps it unchanged.
        long timeMillis = getTimeWrap(time);
        values.put(MediaStore.MediaColumns.TITLE, saveFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.getName());
        // Both dates are in seconds, unlike DATE_TAKEN.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeMillis / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, timeMillis / 1000);
        values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
        // File.length gives 0 for a missing file, so SIZE is the file's size at call time or 0.
        values.put(MediaStore.MediaColumns.SIZE, saveFile.length());
        return values;
    }

    private static String getVideoMimeType(String filePath) {
        String lowerPath = filePath.toLowerCase();
        // The check ignores case. mp4 and mpeg4 give video/mp4, 3gp gives video/3gp, and mov gives
        // video/quicktime. Any other ending also falls back to video/mp4.
        return !lowerPath.endsWith("mp4") && !lowerPath.endsWith("mpeg4")?(lowerPath.endsWith("3gp")?"video/3gp":(lowerPath.endsWith("mov")?"video/quicktime":"video/mp4")):"video/mp4";
    }

    /**
     * -1 becomes the current time in milliseconds; 1500 stays 1500.
     */
    private static long getTimeWrap(long time) {
        return time <= 0L?System.currentTimeMillis():time;
    }


    /**
     * The copy runs on a new thread. The handler gets 110 after the whole file is written and 120
     * after any exception, while a missing source sends nothing. An existing file at newPath is
     * overwritten.
     */
    public static void copyFile(final String oldPath, final String newPath, final Handler handler){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int bytesum = 0;
                    int byteread = 0;
                    File oldfile = new File(oldPath);
                    if (oldfile.exists()) {
                        // Both streams close on every path, a failed read or write included.
                        try (InputStream inStream = new FileInputStream(oldPath);
                             FileOutputStream fs = new FileOutputStream(newPath)) {
                            byte[] buffer = new byte[1444];
                            while ((byteread = inStream.read(buffer)) != -1) {
                                // Running total of bytes copied, printed after each chunk.
                                bytesum += byteread;
                                System.out.println(bytesum);
                                fs.write(buffer, 0, byteread);
                            }
                        }
                        handler.sendEmptyMessage(110);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(120);
                }
            }
        }).start();
    }
}
