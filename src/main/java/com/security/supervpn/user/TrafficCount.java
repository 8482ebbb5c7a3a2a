package com.security.supervpn.user;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * The bytes that the VPN has carried so far, kept across starts.
 */
public class TrafficCount {
    private static final String KEY_TRAFFIC = "traffic_count";

    public static long getTraffic() {
        return VPNApplication.getInstance().getPreferences().getLong(KEY_TRAFFIC, 0);
    }

    public static synchronized void addTraffic(long bytes) {
        VPNApplication.getInstance().getPreferences().edit().putLong(KEY_TRAFFIC, getTraffic() + bytes).apply();
    }
}
