package de.blinkt.openvpn.core;

/**
 * One line of the VPN log, with the time it was logged.
 */
public class LogItem {
    private final long time;
    private final String message;

    public LogItem(String message) {
        this.time = System.currentTimeMillis();
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return time + " " + message;
    }
}
