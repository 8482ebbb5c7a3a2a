/*
 * Each getter joins the app_server_url string resource, read again on every call, with a fixed
 * path and no separator. That resource must therefore end where the paths can follow directly.
 */
package com.security.supervpn.request;

import com.security.supervpn.R;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * Addresses of the app server, all on the base address of the app_server_url setting.
 */
public class Links {

    private static String getLink(String path) {
        return VPNApplication.getInstance().getString(R.string.app_server_url) + path;
    }

    public static String getLinkUser() {
        return getLink("user");
    }

    public static String getLinkListLocation() {
        return getLink("locations");
    }

    public static String getLinkProfile() {
        return getLink("profile");
    }

    public static String getLinkCode() {
        return getLink("code");
    }

    public static String getLinkReward() {
        return getLink("reward");
    }

    public static String getLinkReferer() {
        return getLink("referer");
    }
}
