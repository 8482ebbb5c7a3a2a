// Stand-in for the showtipsview tips overlay library (no registry serves it): a full-window tip overlay.
package net.frederico.showtipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Translucent black overlay over the whole window with a bold title, a description and a "Got it"
 * button. The overlay takes all touches. The button removes the overlay and tells the callback.
 */
public class ShowTipsView extends LinearLayout {
    private final int delay;
    private ShowTipsViewInterface callback;

    ShowTipsView(Context context, String title, String description, int delay, int backgroundAlpha,
                 int closeButtonColor, int closeButtonTextColor) {
        super(context);
        this.delay = delay;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(32);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
        // Touches on the overlay must not reach the screen below.
        setClickable(true);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descriptionView.setGravity(Gravity.CENTER);
        LayoutParams descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descriptionParams.topMargin = dp(8);
        addView(descriptionView, descriptionParams);

        Button button = new Button(context);
        button.setText("Got it");
        button.setBackgroundColor(closeButtonColor);
        button.setTextColor(closeButtonTextColor);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(24);
        addView(button, buttonParams);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(ShowTipsView.this);
                }
                if (callback != null) {
                    callback.gotItClicked();
                }
            }
        });
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    /** Adds the overlay over the activity's window after the delay, unless the activity is closing. */
    public void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() == null && !activity.isFinishing() && !activity.isDestroyed()) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(ShowTipsView.this,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
