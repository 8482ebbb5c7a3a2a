package com.security.supervpn.database.referer;

/**
 * One referral as the app server keeps it: the friend's invite code and when (ISO-8601) the friend
 * entered the user's code. Parsed by Gson.
 */
public class RefererDetail {
    private String code;
    private String time;

    public String getCode() {
        return code;
    }

    public String getTime() {
        return time;
    }
}
