/*
 * Static access to the apps table through the application's shared ApplicationDatabase. Reads go
 * through query, which appends a clause to a fixed SELECT and maps each row to an
 * ApplicationObject. addApp inserts a row and returns its id, which getApp can later look up.
 */
package com.security.supervpn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.blinkt.openvpn.core.VPNApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and adds the apps of the main screen's grid, stored in the app database.
 */
public class ApplicationHelper {

    public static List<ApplicationObject> getListApp(Context context) {
        // Ascending _id keeps the apps in the order they were added.
        return query("ORDER BY _id");
    }

    public static ApplicationObject getApp(Context context, long id) {
        // Returns null when no row has that id.
        List<ApplicationObject> apps = query("WHERE _id = ?", String.valueOf(id));
        return apps.isEmpty() ? null : apps.get(0);
    }

    public static long addApp(Context context, String packageName, String label) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("label", label);
        // insert returns the new row id, or -1 if the insert failed.
        return VPNApplication.getInstance().getDatabase().getWritableDatabase().insert("apps", null, values);
    }

    private static List<ApplicationObject> query(String clause, String... args) {
        List<ApplicationObject> apps = new ArrayList<>();
        try (Cursor cursor = VPNApplication.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT package_name, label FROM apps " + clause, args)) {
            while (cursor.moveToNext()) {
                apps.add(new ApplicationObject(cursor.getString(0), cursor.getString(1)));
            }
        }
        return apps;
    }
}
