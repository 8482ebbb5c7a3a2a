package com.security.supervpn.database;

/**
 * Where a location stands on the app's maps: its point and the index of the map that shows it.
 */
public class VirtualLocation {
    private final int x;
    private final int y;
    private final int mapindex;

    public VirtualLocation(int x, int y, int mapindex) {
        this.x = x;
        this.y = y;
        this.mapindex = mapindex;
    }

    public int getMapindex() {
        return mapindex;
    }
}
