package com.security.supervpn.request;

import android.net.Uri;
import android.util.Base64;

import de.blinkt.openvpn.core.VPNApplication;

import java.nio.charset.Charset;

/**
 * A link to the app server with the request's parameters: the device id and the app's details,
 * then any added with param. buildEncrypt sends them as the Base64 of the query in "data".
 */
public class RequestLink {
    private final String link;
    private final Uri.Builder query = new Uri.Builder();

    public RequestLink(String link) {
        this.link = link;
        param("device", VPNApplication.getInstance().getUserManager().getDeviceId());
        param("package", VPNApplication.getAppPackageName());
        param("version", String.valueOf(VPNApplication.getAppVersionCode()));
        param("uuid", VPNApplication.getUUID());
        param("detail", VPNApplication.getDeviceDetail());
    }

    public RequestLink param(String name, String value) {
        if (value != null) {
            query.appendQueryParameter(name, value);
        }
        return this;
    }

    public String buildEncrypt() {
        byte[] data = query.build().getEncodedQuery().getBytes(Charset.forName("UTF-8"));
        return link + "?data=" + Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
