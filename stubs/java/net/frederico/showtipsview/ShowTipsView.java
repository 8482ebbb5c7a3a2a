// Stand-in for the showtipsview tips overlay library (no registry serves it): a full-window tip overlay.
package net.frederico.showtipsview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A translucent overlay with a bold title, a description and a "Got it" button that removes it and
 * tells the callback. It takes all touches.
 */
public class ShowTipsView extends LinearLayout {
    private final int delay;
    private ShowTipsViewInterface callback;

    ShowTipsView(ShowTipsBuilder builder) {
        super(builder.activity);
        delay = builder.delay;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(64, 64, 64, 64);
        setBackgroundColor(Color.argb(builder.backgroundAlpha, 0, 0, 0));
        setClickable(true);
        addText(builder.title).setTypeface(Typeface.DEFAULT_BOLD);
        addText(builder.description);
        Button button = new Button(getContext());
        button.setText("Got it");
        button.setBackgroundColor(builder.closeButtonColor);
        button.setTextColor(builder.closeButtonTextColor);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ShowTipsView.this);
                callback.gotItClicked();
            }
        });
        addView(button);
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        addView(view);
        return view;
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.addView(ShowTipsView.this);
            }
        }, delay);
    }
}
