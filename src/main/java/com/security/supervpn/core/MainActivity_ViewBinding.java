/*
 * The one-argument constructor searches the whole window through its decor view, so the activity's
 * layout must already be set when it runs. A binding can be unbound once: unbind nulls its target,
 * and a second call throws.
 */
package com.security.supervpn.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.security.supervpn.R;

/**
 * Butter Knife binding for MainActivity: finds the three annotated views and assigns the fields;
 * unbind clears them.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.numberNewNotifications = Utils.findRequiredViewAsType(source, R.id.main_notification_number, "field 'numberNewNotifications'", TextView.class);
        target.userVipDetailTextView = Utils.findRequiredViewAsType(source, R.id.main_upgrade_vip, "field 'userVipDetailTextView'", TextView.class);
        // Bound as a plain View, with no type check.
        target.rewardedVideoButton = Utils.findRequiredView(source, R.id.main_rewarded_video_layout, "field 'rewardedVideoButton'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the binding no longer refers to the activity.
        this.target = null;

        target.numberNewNotifications = null;
        target.userVipDetailTextView = null;
        target.rewardedVideoButton = null;
    }
}
