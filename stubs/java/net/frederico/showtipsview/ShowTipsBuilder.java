// Stand-in for the showtipsview tips overlay library (no registry serves it): builds a tip overlay.
package net.frederico.showtipsview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** Collects the tip's texts, delay and colours; {@link #build()} makes the overlay. */
public class ShowTipsBuilder {
    private final Activity activity;
    private String title = "";
    private String description = "";
    private int delay;
    private int backgroundAlpha = 180;
    private int closeButtonColor = Color.DKGRAY;
    private int closeButtonTextColor = Color.WHITE;

    public ShowTipsBuilder(Activity activity) {
        this.activity = activity;
    }

    /** Accepted; the overlay centers its texts and does not point at the target. */
    public ShowTipsBuilder setTarget(View target) {
        return this;
    }

    public ShowTipsBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShowTipsBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /** Delay in ms before {@link ShowTipsView#show} puts the overlay on screen. */
    public ShowTipsBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    /** Alpha (0-255) of the black background. */
    public ShowTipsBuilder setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
        return this;
    }

    public ShowTipsBuilder setCloseButtonColor(int color) {
        this.closeButtonColor = color;
        return this;
    }

    public ShowTipsBuilder setCloseButtonTextColor(int color) {
        this.closeButtonTextColor = color;
        return this;
    }

    public ShowTipsView build() {
        return new ShowTipsView(activity, title, description, delay, backgroundAlpha, closeButtonColor, closeButtonTextColor);
    }
}
