/*
 * Mutable holder for a pushed notification. Only title and message have getters, and they are the
 * two fields that ApplicationDatabase writes and reads back. The other fields have setters only.
 */
package com.security.supervpn.database.notification;

/**
 * A notification received from a push. The app database keeps its title and message.
 */
public class NotificationDetail {
    private int id, type;
    private String uuid, title, message, icon, appname, code;

    public void setId(int id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }
}
