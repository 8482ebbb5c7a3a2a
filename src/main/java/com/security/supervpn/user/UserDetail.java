package com.security.supervpn.user;

/**
 * The user's data as the app server keeps it, parsed by Gson.
 */
public class UserDetail {
    private int error;
    private String message;
    /** The user's own invite code. */
    private String scode;
    /** The friend code that the user entered, or null. */
    private String sreferer;
    private boolean rewardedVideo;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getScode() {
        return scode;
    }

    public String getSreferer() {
        return sreferer;
    }

    public boolean isRewardedVideo() {
        return rewardedVideo;
    }
}
