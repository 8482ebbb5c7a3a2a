// Stand-in for the mobile ads SDK (not rebuilt): an ad request carries nothing here.
package com.google.android.gms.ads;

/** An empty ad request, made by {@link Builder#build()}. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
