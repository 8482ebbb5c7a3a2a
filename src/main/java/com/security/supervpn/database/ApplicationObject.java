package com.security.supervpn.database;

/**
 * An app the user added to the main screen's grid: its row id, package name and label.
 */
public class ApplicationObject {
    private final long id;
    private final String packageName;
    private final String label;

    public ApplicationObject(long id, String packageName, String label) {
        this.id = id;
        this.packageName = packageName;
        this.label = label;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }
}
