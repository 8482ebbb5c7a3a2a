package com.security.supervpn.database.referer;

import java.util.List;

/**
 * The referrals of the user, parsed by Gson.
 */
public class RefererData {
    private List<RefererDetail> data;

    public List<RefererDetail> getData() {
        return data;
    }
}
