// Stand-in for the showtipsview tips overlay library (no registry serves it): builds a tip overlay.
package net.frederico.showtipsview;

import android.app.Activity;
import android.view.View;

/** The tip's texts, delay and colours; the overlay does not point at the target. */
public class ShowTipsBuilder {
    final Activity activity;
    String title;
    String description;
    int delay;
    int backgroundAlpha;
    int closeButtonColor;
    int closeButtonTextColor;

    public ShowTipsBuilder(Activity activity) {
        this.activity = activity;
    }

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

    public ShowTipsBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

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
        return new ShowTipsView(this);
    }
}
