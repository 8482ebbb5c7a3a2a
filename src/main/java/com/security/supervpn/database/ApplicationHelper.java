package com.security.supervpn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.blinkt.openvpn.core.VPNApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and adds the apps of the main screen's grid, stored in the app database.
 */
public class ApplicationHelper {

    /**
     * The added apps, in the order they were added.
     */
    public static List<ApplicationObject> getListApp(Context context) {
        List<ApplicationObject> apps = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(ApplicationDatabase.TABLE_APPS, null, null, null, null, null,
                ApplicationDatabase.COLUMN_ROW_ID + " ASC")) {
            while (cursor.moveToNext()) {
                apps.add(read(cursor));
            }
        }
        return apps;
    }

    /**
     * Returns null when no row has that id.
     */
    public static ApplicationObject getApp(Context context, long id) {
        try (Cursor cursor = getDatabase().query(ApplicationDatabase.TABLE_APPS, null, ApplicationDatabase.COLUMN_ROW_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    public static long addApp(Context context, String packageName, String label) {
        ContentValues values = new ContentValues();
        values.put(ApplicationDatabase.COLUMN_PACKAGE_NAME, packageName);
        values.put(ApplicationDatabase.COLUMN_LABEL, label);
        return getDatabase().insert(ApplicationDatabase.TABLE_APPS, null, values);
    }

    private static SQLiteDatabase getDatabase() {
        return VPNApplication.getInstance().getDatabase().getWritableDatabase();
    }

    private static ApplicationObject read(Cursor cursor) {
        return new ApplicationObject(cursor.getLong(cursor.getColumnIndexOrThrow(ApplicationDatabase.COLUMN_ROW_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(ApplicationDatabase.COLUMN_PACKAGE_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(ApplicationDatabase.COLUMN_LABEL)));
    }
}
