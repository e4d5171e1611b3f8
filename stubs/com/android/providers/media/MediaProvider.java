/*
 * Stand-in for the host's media provider (authority "media"), which Robolectric lacks: the video
 * and audio tables of MediaStore in an in-memory SQLite database. Tests register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media"); the app never does.
 * Like the device's provider, an insert fills the display name, size and dates from the file.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class MediaProvider extends ContentProvider {

    private static final int VIDEO = 1;
    private static final int VIDEO_ID = 2;
    private static final int AUDIO = 3;
    private static final int AUDIO_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only video and audio Uris match here; the device's media provider also serves images,
        // files and more, which in this class throw IllegalArgumentException from table().
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so entries last only as long as this
        // provider, whereas the device's media provider keeps them in storage.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String columns = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT, _size INTEGER,"
                        + " duration INTEGER, mime_type TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER)";
                db.execSQL("CREATE TABLE video " + columns);
                db.execSQL("CREATE TABLE audio " + columns);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == VIDEO || match == VIDEO_ID) {
            return "video";
        }
        if (match == AUDIO || match == AUDIO_ID) {
            return "audio";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** Narrows the selection to the row id that an item Uri names. */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match != VIDEO_ID && match != AUDIO_ID) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            File file = new File(path);
            if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            }
            if (!row.containsKey(MediaStore.MediaColumns.SIZE)) {
                row.put(MediaStore.MediaColumns.SIZE, file.length());
            }
            if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            }
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every Uri, where the platform's media provider answers with the MIME type
        // of its video and audio Uris.
        return null;
    }
}
