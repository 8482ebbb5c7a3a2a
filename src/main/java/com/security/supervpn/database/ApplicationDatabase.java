package com.security.supervpn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.security.supervpn.database.notification.NotificationDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: the apps added to the main screen's grid (read and written by
 * ApplicationHelper) and the notifications received from pushes.
 */
public class ApplicationDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "application.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_APPS = "apps";
    static final String COLUMN_ROW_ID = "_id";
    static final String COLUMN_PACKAGE_NAME = "package_name";
    static final String COLUMN_LABEL = "label";
    private static final String TABLE_NOTIFICATIONS = "notifications";

    public ApplicationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_APPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, label TEXT)");
        // A push's id may repeat or be 0, so the row id is the key.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, uuid TEXT, title TEXT,"
                + " message TEXT, icon TEXT, appname TEXT, code TEXT, type INTEGER, read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    /**
     * Stores the notification as unread.
     */
    public void addNotification(NotificationDetail notification) {
        ContentValues values = new ContentValues();
        values.put("id", notification.getId());
        values.put("uuid", notification.getUuid());
        values.put("title", notification.getTitle());
        values.put("message", notification.getMessage());
        values.put("icon", notification.getIcon());
        values.put("appname", notification.getAppname());
        values.put("code", notification.getCode());
        values.put("type", notification.getType());
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    /**
     * All stored notifications, newest first.
     */
    public List<NotificationDetail> getNotifications() {
        List<NotificationDetail> notifications = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS, null, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                NotificationDetail notification = new NotificationDetail();
                notification.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                notification.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                notification.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                notification.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                notification.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
                notification.setAppname(cursor.getString(cursor.getColumnIndexOrThrow("appname")));
                notification.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
                notification.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                notifications.add(notification);
            }
        }
        return notifications;
    }

    public void markNotificationsRead() {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        getWritableDatabase().update(TABLE_NOTIFICATIONS, values, "read = ?", new String[]{"0"});
    }

    public int countUnreadNotifications() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NOTIFICATIONS, "read = ?", new String[]{"0"});
    }
}
