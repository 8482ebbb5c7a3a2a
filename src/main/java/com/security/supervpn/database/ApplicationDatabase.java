/*
 * SQLiteOpenHelper for "application.db" at schema version 1. onCreate runs only when the database
 * is first created and makes both tables; onUpgrade is empty. Notifications are inserted unread,
 * listed newest first, marked read all at once, and counted by read = 0.
 */
package com.security.supervpn.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.security.supervpn.database.notification.NotificationDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: the apps of the main screen's grid (see ApplicationHelper) and the
 * notifications received from pushes.
 */
public class ApplicationDatabase extends SQLiteOpenHelper {

    public ApplicationDatabase(Context context) {
        super(context, "application.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the row id that addApp returns and getApp looks up.
        db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, label TEXT)");
        // read is a 0/1 flag; its default of 0 makes every inserted notification unread.
        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addNotification(NotificationDetail notification) {
        // Values go in as bound arguments, not spliced into the SQL text.
        getWritableDatabase().execSQL("INSERT INTO notifications (title, message) VALUES (?, ?)",
                new Object[]{notification.getTitle(), notification.getMessage()});
    }

    public List<NotificationDetail> getNotifications() {
        List<NotificationDetail> notifications = new ArrayList<>();
        // Autoincrement ids grow with each insert, so _id DESC lists the newest first.
        // Try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT title, message FROM notifications ORDER BY _id DESC", null)) {
            while (cursor.moveToNext()) {
                NotificationDetail notification = new NotificationDetail();
                // Only title and message are read back; the other fields keep their defaults.
                notification.setTitle(cursor.getString(0));
                notification.setMessage(cursor.getString(1));
                notifications.add(notification);
            }
        }
        return notifications;
    }

    public void markNotificationsRead() {
        // No WHERE clause, so every row is marked read.
        getWritableDatabase().execSQL("UPDATE notifications SET read = 1");
    }

    public int countUnreadNotifications() {
        // Counts rows with read = 0; the long result is cast to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "notifications", "read = 0");
    }
}
