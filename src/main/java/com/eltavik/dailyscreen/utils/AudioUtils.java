/*
 * Scans the audio entries of external storage in MediaStore, sorted by title key, and builds a
 * Music for each row whose DATA path still exists as a file. Both methods append to the list the
 * caller passes and return that same list; getmp3Musics also filters by file ending. Any exception
 * ends the scan, is printed, and leaves the entries added up to then; the cursor is closed in
 * finally on every path.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.eltavik.dailyscreen.bean.Music;

import java.io.File;
import java.util.List;

public class AudioUtils {
    /**
     * The list is not cleared, so earlier items stay and a second call with the same list adds
     * each track again.
     */
    public List<Music> getMusics(Context context, List<Music> bendidata) {

        Cursor cursor = null;
        try {
            // A null projection returns all columns; each one used below is looked up by name,
            // which throws if it is absent.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    File file = new File(path);
                    // Rows whose file is gone from disk are skipped.
                    if (file.exists()) {

                        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                        // MediaStore gives duration in milliseconds; it is read as an int.
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                        Music music = new Music(name, path, singer, duration, size);

                        bendidata.add(music);

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bendidata;
    }
    /**
     * Same scan as getMusics, keeping only paths whose ending matches the test below.
     */
    public List<Music> getmp3Musics(Context context, List<Music> bendidata) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    File file = new File(path);
                    if (file.exists()) {

                        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                        // The suffix test has no dot, so any path whose last three letters are mp3
                        // passes.
                        Music music = new Music(name, path, singer, duration, size);
                        // The extension check ignores case, so a path ending in ".MP3" is added
                        // too.
                        if(path.toLowerCase().endsWith("mp3")){

                            bendidata.add(music);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bendidata;
    }
}
