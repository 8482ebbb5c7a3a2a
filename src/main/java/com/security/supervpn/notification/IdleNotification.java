/*
 * Runs an idle reminder as a started service driven only by intent actions that onStartCommand
 * dispatches. A stop-connect action schedules a daily repeating alarm that sends the show action
 * back to this service. Each show bumps a counter in the user manager and posts a custom-layout
 * notification whose protect button sends the protect action. Start-connect, cancel and protect
 * all remove the notification and the alarm, and protect then opens the app's loading screen. The
 * isAlarming flag and the cached NotificationManager are the only state shared between calls.
 */
package com.security.supervpn.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.loading.LoadingActivity;
import com.security.supervpn.loadingfree.LoadingFreeActivity;

import de.blinkt.openvpn.core.VPNApplication;

import java.text.DateFormat;
import java.util.Date;

public class IdleNotification extends Service {
	public static final String ACTION_SHOW_NOTIFICATION = "vn.app.vpnpro.notification.action.shownotification";
	public static final String ACTION_PROTECT_NOTIFICATION = "vn.app.vpnpro.notification.action.protectnotification";
	public static final String ACTION_CANCEL_NOTIFICATION = "vn.app.vpnpro.notification.action.cancelnotification";
	public static final String ACTION_STOP_CONNECT_VPN = "vn.app.vpnpro.notification.action.stopconnect";
	public static final String ACTION_START_CONNECT_VPN = "vn.app.vpnpro.notification.action.startconnect";
	public static final int NOTIFICATION_ID = 3365;
	/**
	 * 86,400,000 ms, used both as the first delay and as the repeat interval, so the first
	 * reminder fires a full day after the stop action and then once a day.
	 */
	private static final long DURATION_ONE_DAY = 24 * 60 * 60 * 1000;
	NotificationManager notificationManager;
	NotificationCompat.Builder notifiBuilder;
	RemoteViews remoteviews;
	/**
	 * Set when an alarm is scheduled and cleared in cancelNotification; it lives only in this
	 * instance, so a service recreated by START_STICKY starts with it false.
	 */
	private boolean isAlarming = false;

	public IdleNotification() {
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts the service with a null intent after its process is killed; such a
		// start, or one without an action, does nothing but keep the service sticky.
		if (intent == null) {
			return START_STICKY;
		}
		String action = intent.getAction();
		if (action == null) {
			return START_STICKY;
		}
		AppTracker.log(this, "Idle Notification Action : " + action);
		// Unknown actions fall through silently; start-connect and cancel take the same path.
		switch (action) {
			case ACTION_STOP_CONNECT_VPN:
				idleConnect();
				break;
			case ACTION_START_CONNECT_VPN:
				cancelNotification();
				break;
			case ACTION_SHOW_NOTIFICATION:
				showNotification();
				break;
			case ACTION_PROTECT_NOTIFICATION:
				protectNotification();
				break;
			case ACTION_CANCEL_NOTIFICATION:
				cancelNotification();
				break;
		}
		return START_STICKY;
	}

	private void idleConnect() {
		if (isAlarming) {
			return;
		}
		AppTracker.log(this, "idle Connect");
		isAlarming = true;
		Intent intent = new Intent(getApplicationContext(), IdleNotification.class);
		intent.setAction(ACTION_SHOW_NOTIFICATION);
		// Request code 0, the same component and the same action make this equal to the
		// PendingIntent that cancelNotification builds, and setRepeating with an equal
		// PendingIntent replaces an earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME counts time since boot, sleep included, but does not wake the device; a
		// due alarm is delivered when the device next wakes.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DURATION_ONE_DAY, DURATION_ONE_DAY, pendingIntent);
	}

	private void showNotification() {
		// The counter is bumped before the preference check, so it still grows when the user has
		// turned these reminders off.
		int countFreeVPN = VPNApplication.getInstance().getUserManager().addIdleTimeConnectVPN();

		SharedPreferences preferences = VPNApplication.getInstance().getPreferences();
		// Reminders stay on unless the preference has been stored as false.
		if (!preferences.getBoolean("notification_idle", true)) {
			return;
		}
		AppTracker.log(this, "show Notification at time : " + DateFormat.getTimeInstance().format(new Date()));
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Intent i;
		if ("eagle".equals("eagle")) {
			i = new Intent(getApplicationContext(), LoadingFreeActivity.class);
		} else {
			i = new Intent(getApplicationContext(), LoadingActivity.class);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// A new layout and builder are made on every show; the fixed NOTIFICATION_ID makes each
		// post replace the previous notification rather than stack.
		remoteviews = new RemoteViews(getPackageName(), R.layout.layout_notification);
		notifiBuilder = new NotificationCompat.Builder(this);
		notifiBuilder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setContent(remoteviews);
		Intent intent = new Intent(this, IdleNotification.class);
		intent.setAction(ACTION_PROTECT_NOTIFICATION);
		PendingIntent servicePendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		remoteviews.setOnClickPendingIntent(R.id.notification_protect, servicePendingIntent);
		// The count returned by addIdleTimeConnectVPN fills the description's format argument, so
		// a count of 3 puts 3 into the shown text.
		remoteviews.setTextViewText(R.id.notification_text, getString(R.string.notification_idle_description, countFreeVPN));
		notificationManager.notify(NOTIFICATION_ID, notifiBuilder.build());
	}

	private void cancelNotification() {
		// Calls the user manager's remove counterpart of the add made in showNotification.
		VPNApplication.getInstance().getUserManager().removeIdleTimeConnectVPN();
		// Clearing the flag lets the next stop action schedule a new alarm.
		isAlarming = false;
		// A restarted instance has not run showNotification, so the manager is fetched here too.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if (notificationManager != null) {
			AppTracker.log(this, "cancel Notification");
			notificationManager.cancel(NOTIFICATION_ID);
		}
		Intent intent = new Intent(getApplicationContext(), IdleNotification.class);
		intent.setAction(ACTION_SHOW_NOTIFICATION);
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// AlarmManager.cancel matches alarms by Intent.filterEquals, so this removes the repeating
		// alarm set in idleConnect even though FLAG_CANCEL_CURRENT replaced the PendingIntent
		// object.
		alarm.cancel(pendingIntent);
	}

	private void protectNotification() {
		// Cancelling first stops the daily alarm and clears the notification before the app is
		// opened.
		cancelNotification();
		AppTracker.log(this, "protect Notification");
		Intent i;
		if ("eagle".equals("eagle")) {
			i = new Intent(getApplicationContext(), LoadingFreeActivity.class);
		} else {
			i = new Intent(getApplicationContext(), LoadingActivity.class);
		}
		// Carries DIRECT_MAIN_AUTO_CONNECT under the DIRECT key for the launched screen to read.
		i.putExtra(LoadingFreeActivity.DIRECT, LoadingFreeActivity.DIRECT_MAIN_AUTO_CONNECT);
		// A Service is not an activity context, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
