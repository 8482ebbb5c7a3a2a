/*
 * Fields are filled by Gson from JSON keys of the same names, so a missing key leaves its list
 * null. The reply's data is a list of groups, and each group's data is a list of LocationDetail.
 * LocationDetail is also built directly with its constructor to record the location currently
 * connected.
 */
package com.security.supervpn.database;

import java.util.ArrayList;

/**
 * The app server's list of VPN locations, parsed by Gson: an error code and groups of locations.
 */
public class LocationObject {
    private int error;
    private ArrayList<LocationGroup> data;

    public int getError() {
        return error;
    }

    public ArrayList<LocationGroup> getData() {
        return data;
    }

    public static class LocationGroup {
        private ArrayList<LocationDetail> data;

        public ArrayList<LocationDetail> getData() {
            return data;
        }
    }

    public static class LocationDetail {
        private String countryShort;
        private String countryLong;

        /**
         * Lets a location be made without Gson, as when marking the current connection.
         */
        public LocationDetail(String countryShort, String countryLong) {
            this.countryShort = countryShort;
            this.countryLong = countryLong;
        }

        public String getCountryShort() {
            return countryShort;
        }

        public String getCountryLong() {
            return countryLong;
        }
    }
}
