/*
 * Holds the VPN's process-wide status in static fields and passes each change on to registered
 * listeners. A state update records the state under the class lock, clears the byte totals and
 * connected location when the level drops to not connected, logs the change, then notifies state
 * listeners. Byte reports turn running totals into deltas that feed the traffic counter and the
 * byte listeners. Log lines are appended to a cache file once initLogCache has named it, then
 * handed to log listeners.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.user.TrafficCount;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VPN's state as the tunnel reports it: its connection level, byte counts and log lines, handed
 * on to the listeners. It also keeps the loaded list of locations and the connected one.
 */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_NOTCONNECTED
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    /**
     * Copy-on-write lists let listeners be added or removed from any thread, even during a
     * notification loop, without a ConcurrentModificationException; each loop walks a snapshot.
     */
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    /**
     * The last reported state, replayed to each new state listener; it starts as not connected.
     */
    private static String lastState = "NOPROCESS";
    private static String lastStateMessage = "";
    private static int lastStateResId = 0;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;
    private static File logFile;

    private static LocationObject locationObject;
    private static LocationObject.LocationDetail currentVPNConnected;

    /**
     * Until this runs, logFile is null and logInfo writes no file, only notifying listeners.
     */
    public static synchronized void initLogCache(File cacheDir) {
        logFile = new File(cacheDir, "vpnlog.txt");
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    /**
     * A new listener is told the current state at once.
     */
    public static void addStateListener(StateListener listener) {
        // The contains check keeps a listener from being registered twice and told the state
        // twice.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastStateMessage, lastStateResId, lastLevel);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        // The four state fields and the resets change together under the class lock, so a
        // synchronized reader such as isVPNActive sees one whole update.
        synchronized (VpnStatus.class) {
            lastState = state;
            lastStateMessage = msg;
            lastStateResId = resId;
            lastLevel = level;
            // Dropping to not connected clears the location and zeroes lastIn and lastOut, so the
            // next connection's first byte report counts from zero.
            if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                currentVPNConnected = null;
                lastIn = 0;
                lastOut = 0;
            }
        }
        // Logging and notification run after the lock is released, so listener code never runs
        // while the class lock is held.
        logInfo(state + " " + msg);
        for (StateListener listener : stateListeners) {
            listener.updateState(state, msg, resId, level);
        }
    }

    /**
     * Takes the totals of the current connection; the traffic count grows by what is new since the
     * last report.
     */
    public static void updateByteCount(long in, long out) {
        long diffIn;
        long diffOut;
        synchronized (VpnStatus.class) {
            // Example: from zero totals, reports of (10, 5) then (30, 5) give deltas of 10 and 5,
            // then 20 and 0, so the traffic count grows by 35 in all.
            diffIn = in - lastIn;
            diffOut = out - lastOut;
            lastIn = in;
            lastOut = out;
        }
        TrafficCount.addTraffic(diffIn + diffOut);
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    public static void logInfo(String message) {
        LogItem item = new LogItem(message);
        // The file write runs under the class lock so lines from concurrent calls do not
        // interleave. A failed write goes to AppTracker.error, and the listeners still get the
        // item.
        synchronized (VpnStatus.class) {
            if (logFile != null) {
                // Opened in append mode and closed after each line, so the file grows with every
                // call.
                try (FileWriter writer = new FileWriter(logFile, true)) {
                    writer.write(item + "\n");
                } catch (IOException e) {
                    AppTracker.error("VpnStatus", e);
                }
            }
        }
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }

    public static synchronized boolean isVPNActive() {
        // Any level other than not connected counts as active, including both connecting levels.
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static synchronized void setCurrentVPNConnected(LocationObject.LocationDetail location) {
        currentVPNConnected = location;
    }

    /**
     * The location of the active connection, or null when the VPN is not active.
     */
    public static synchronized LocationObject.LocationDetail getCurrentVPNConnected(Context context) {
        // Gives null once the level is not connected, even if a location was set earlier.
        return isVPNActive() ? currentVPNConnected : null;
    }

    public static synchronized void setLocation(LocationObject location) {
        locationObject = location;
    }

    public static synchronized LocationObject getLocationObject() {
        return locationObject;
    }
}
