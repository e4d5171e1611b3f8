/*
 * Stand-in for LitePal (org.litepal, an ORM over SQLite), which no registry serves: the members
 * the app calls. save() writes the bean's fields as a row of the app's SQLite database.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's database, a file named after the package ("<package>.db"). The application
 * calls initialize(Context) once at start.
 */
public class LitePal {

    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        helper = new SQLiteOpenHelper(app, app.getPackageName() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on demand, one per saved class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
