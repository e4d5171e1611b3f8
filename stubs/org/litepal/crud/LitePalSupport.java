/*
 * Stand-in for LitePal (org.litepal, an ORM over SQLite), which no registry serves: the members
 * the app calls. save() writes the bean's fields as a row of the app's SQLite database.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of a saved bean. The table is named after the class and has a column per field (of the
 * class and its superclasses below this one, static and transient ones left out); a field named
 * "id" is the row's key, given by the database when it is 0.
 */
public class LitePalSupport {

    /**
     * Inserts the bean as a new row, making its table first if needed, and closes the database
     * again. False when the row could not be written.
     */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        try {
            String table = getClass().getSimpleName();
            StringBuilder columns = new StringBuilder();
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : fields()) {
                String name = field.getName();
                Class<?> type = field.getType();
                Object value = field.get(this);
                if (name.equalsIgnoreCase("id") && (type == int.class || type == long.class)) {
                    idField = field;
                    columns.append(", \"").append(name).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
                    if (((Number) value).longValue() != 0) {
                        values.put(name, ((Number) value).longValue());
                    }
                    continue;
                }
                String sqlType = sqlType(type);
                if (sqlType == null) {
                    continue;
                }
                columns.append(", \"").append(name).append("\" ").append(sqlType);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Character) {
                    values.put(name, value.toString());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + columns.substring(2) + ")");
            long rowId = db.insert("\"" + table + "\"", null, values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null && idField.getType() == int.class) {
                idField.setInt(this, (int) rowId);
            } else if (idField != null) {
                idField.setLong(this, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        } finally {
            db.close();
        }
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }
}
