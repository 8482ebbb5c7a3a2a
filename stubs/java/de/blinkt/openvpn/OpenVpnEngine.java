// Stand-in for the OpenVPN engine and the system's VPN device (not rebuilt): reports a connection, carries no traffic.
package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * {@link #start} reports WAIT, then "Connected to host:port" from the profile's remote line and
 * CONNECTED, through {@link VpnStatus}; a profile without a remote line ends in NOPROCESS.
 */
public final class OpenVpnEngine {
    private static final String DEFAULT_PORT = "1194";

    private OpenVpnEngine() {
    }

    public static void start(Context context, String profile) {
        VpnStatus.updateStateString("WAIT", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        String[] remote = findRemote(profile);
        if (remote == null) {
            VpnStatus.updateStateString("NOPROCESS", "No remote in profile", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        VpnStatus.logInfo("Connected to " + remote[0] + ":" + remote[1]);
        VpnStatus.updateStateString("CONNECTED", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
    }

    public static void stop() {
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    /** Host and port of the first "remote host [port]" line, or null if there is none. */
    private static String[] findRemote(String profile) {
        if (profile == null) {
            return null;
        }
        for (String line : profile.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length >= 2 && words[0].equals("remote")) {
                return new String[]{words[1], words.length >= 3 ? words[2] : DEFAULT_PORT};
            }
        }
        return null;
    }
}
