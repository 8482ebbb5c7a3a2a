// Stand-in for the mobile ads SDK (not rebuilt): a banner that shows a blank placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A light-grey box with "Ad" centered in dark text. {@link #setAdSize} sets its layout size in dp;
 * {@link #loadAd} reports onAdLoaded on the main looper. Nothing is fetched from the network.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(size.getWidth() * density);
        int height = Math.round(size.getHeight() * density);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** A load already under way absorbs a repeated call, so each load reports once. */
    public void loadAd(AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
