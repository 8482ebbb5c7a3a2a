package com.security.supervpn.database;

/**
 * An app the user added to the main screen's grid.
 */
public class ApplicationObject {
    private final String packageName;
    private final String label;

    public ApplicationObject(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }
}
