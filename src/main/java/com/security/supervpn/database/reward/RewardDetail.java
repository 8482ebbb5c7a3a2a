package com.security.supervpn.database.reward;

/**
 * A reward that the app server gave for a watched video, parsed by Gson: type 1 is free traffic
 * (in bytes), type 2 a sale code.
 */
public class RewardDetail {
    private int type;
    private String desc;
    private String code;
    private long traffic;

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }

    public long getTraffic() {
        return traffic;
    }
}
