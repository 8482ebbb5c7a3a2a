package com.security.supervpn.database.referer;

import java.util.List;

/**
 * The app server's reply listing the user's referrals, parsed by Gson.
 */
public class RefererObject {
    private List<RefererData> data;

    public List<RefererData> getData() {
        return data;
    }
}
