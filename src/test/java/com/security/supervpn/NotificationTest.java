/*
 * Tests for push-notification taps, the unread badge and the idle reminder service. A tapped push
 * reaches the app as a LoadingFreeActivity intent with id, type, title and message extras. The
 * tests expect it to end in NotificationActivity showing that title and message, even when id or
 * type is not a number. The badge test stores two notifications before the main screen opens. The
 * reminder test drives IdleNotification directly through a ServiceController with its actions in a
 * fixed order: stop, show twice, protect, then show with the preference off. It reads the alarms
 * and posted notifications from Robolectric's shadows.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.security.supervpn.core.MainActivity;
import com.security.supervpn.database.notification.NotificationDetail;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.notification.IdleNotification;
import com.security.supervpn.notification.NotificationActivity;

import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;
import host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppTestBase {

    /**
     * Turns the tutorial off first, so the splash routes on instead of stopping at the tutorial
     * the way a first launch does in StartTest.
     */
    static Activity pushed(String id, String type) {
        user().disableShowTutorial();
        return AppHost.start(new Intent(VPNApplication.getInstance(), LoadingFreeActivity.class)
                .putExtra("id", id).putExtra("type", type).putExtra("title", "Hello").putExtra("message", "Sale today"));
    }

    @Test
    public void aTappedNotificationEndsInTheCentreListingIt() {
        Activity centre = pushed("5", "1");
        assertTrue(centre instanceof NotificationActivity);
        assertTrue(AppHost.visibleTexts(centre).contains("Hello"));
        assertTrue(AppHost.visibleTexts(centre).contains("Sale today"));
    }

    @Test
    public void aNonNumberIdOrTypeIsLoggedAndStillRoutes() {
        assertTrue(pushed("x", "1") instanceof NotificationActivity);
        // Clears the activity stack, so the second push starts from nothing, like a new tap.
        AppHost.reset();
        assertTrue(pushed("6", "y") instanceof NotificationActivity);
    }

    @Test
    public void theBadgeCountsUnreadNotificationsUntilTheCentreIsOpened() {
        NotificationDetail detail = new NotificationDetail();
        detail.setTitle("One");
        // The same detail object is added twice, and the badge is expected to read "2", so each
        // add must count as its own unread entry.
        VPNApplication.getInstance().getDatabase().addNotification(detail);
        VPNApplication.getInstance().getDatabase().addNotification(detail);
        MainActivity main = main();
        assertEquals("2", text(main, R.id.main_notification_number));
        assertTrue(click(main, R.id.main_notification_layout) instanceof NotificationActivity);
        // Finishing the centre and settling should bring MainActivity back on top, resumed;
        // opening the centre is expected to have marked all entries read and hidden the badge.
        AppHost.top().finish();
        assertTrue(AppHost.settle() instanceof MainActivity);
        assertFalse(shown(main, R.id.main_notification_number));
    }

    @Test
    public void theIdleReminderRepeatsDailyCountsAndProtectReopensTheApp() {
        Context app = VPNApplication.getInstance();
        ServiceController<IdleNotification> service = Robolectric.buildService(IdleNotification.class).create();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        ShadowNotificationManager shadowNotifications = shadowOf(notifications);

        // Stopping the VPN is expected to schedule a repeating alarm with a one-day interval; each
        // startCommand gets its own start id (1 to 4).
        service.withIntent(new Intent(IdleNotification.ACTION_STOP_CONNECT_VPN)).startCommand(0, 1);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowAlarms.getNextScheduledAlarm().getIntervalMs());
        // The idle text is formatted with the number of shows so far: 1 on the first pass and 2 on
        // the second.
        for (int times = 1; times <= 2; times++) {
            service.withIntent(new Intent(IdleNotification.ACTION_SHOW_NOTIFICATION)).startCommand(0, 2);
            Notification posted = shadowNotifications.getNotification(IdleNotification.NOTIFICATION_ID);
            // The notification uses a custom RemoteViews layout, so its text is read by inflating
            // contentView into a throwaway FrameLayout.
            TextView text = (TextView) posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_text);
            assertEquals(app.getString(R.string.notification_idle_description, times), text.getText().toString());
        }

        // Protect is expected to cancel both the alarm and the notification and to request an app
        // start. That start is not yet on AppHost's stack, so top() is null. settle() then runs
        // it, and with the tutorial off it lands in MainActivity with the VPN active.
        service.withIntent(new Intent(IdleNotification.ACTION_PROTECT_NOTIFICATION)).startCommand(0, 3);
        assertNull(shadowAlarms.getNextScheduledAlarm());
        assertNull(shadowNotifications.getNotification(IdleNotification.NOTIFICATION_ID));
        assertNull(AppHost.top());
        user().disableShowTutorial();
        assertTrue(AppHost.settle() instanceof MainActivity);
        assertTrue(VpnStatus.isVPNActive());

        // With the notification_idle preference off, a further show must post nothing.
        VPNApplication.getInstance().getPreferences().edit().putBoolean("notification_idle", false).apply();
        service.withIntent(new Intent(IdleNotification.ACTION_SHOW_NOTIFICATION)).startCommand(0, 4);
        assertNull(shadowNotifications.getNotification(IdleNotification.NOTIFICATION_ID));
    }
}
