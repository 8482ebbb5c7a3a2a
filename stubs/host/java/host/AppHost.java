/*
 * Stand-in for the Android host under Robolectric: starts the activities and services that the app
 * asks for and delivers activity results. main() prints the screen's texts and takes a screenshot.
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

public class AppHost {
	/** Intents for other apps that the app started: recorded, never started. */
	public static final List<Intent> external = new ArrayList<>();
	private static final List<ActivityController<?>> stack = new ArrayList<>();
	private static final Map<Activity, Intent> forResult = new HashMap<>();
	private static final Map<Class<? extends Service>, ServiceController<?>> services = new HashMap<>();
	private static int serviceStartId;

	public static void main(String[] args) {
		String flag = "robolectric.usePreinstrumentedJars";
		if (System.getProperty(flag) == null) System.setProperty(flag, "false");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) System.err.println(f.getTestHeader() + ": " + f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Start {
		@Test
		public void run() throws IOException {
			appserver.AppServer.start();
			try {
				Activity top = launch();
				for (String text : visibleTexts(top)) System.out.println(text);
				File png = new File("target/screen.png");
				screenshot(top, png);
				System.out.println("Screenshot: " + png.getAbsolutePath());
			} finally {
				appserver.AppServer.stop();
			}
		}
	}

	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return start(main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name));
	}

	public static Activity start(Intent intent) {
		push(intent, -1);
		return settle();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private static void pause(ActivityController<?> c) {
		if (c.get().isResumed()) c.pause().stop();
	}

	public static void reset() {
		for (ActivityController<?> c : stack) {
			try {
				pause(c);
				c.destroy();
			} catch (RuntimeException ignored) {
			}
		}
		stack.clear();
		forResult.clear();
		services.clear();
		external.clear();
		serviceStartId = 0;
	}

	/** Runs the app until nothing changes for 1.5 s (real time), at most 20 s; returns the top. */
	public static Activity settle() {
		ShadowLooper looper = shadowOf(getMainLooper());
		long begin = System.currentTimeMillis(), lastChange = begin;
		while (System.currentTimeMillis() - lastChange < 1500 && System.currentTimeMillis() - begin < 20000) {
			boolean changed = !looper.isIdle();
			looper.idle();
			Duration next = looper.getNextScheduledTaskTime();
			changed |= !next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + 100;
			looper.idleFor(Duration.ofMillis(100));
			if (changed | startRequested() | runServices() | finishActivities()) lastChange = System.currentTimeMillis();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return top();
	}

	private static boolean startRequested() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		Application app = RuntimeEnvironment.getApplication();
		// Activities, services, the application and PendingIntents all record their starts here.
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			changed = true;
			if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
				push(next.intent, next.requestCode);
			} else {
				external.add(next.intent);
			}
		}
		return changed;
	}

	private static void push(Intent intent, int requestCode) {
		if (!stack.isEmpty()) pause(stack.get(stack.size() - 1));
		// Every start builds and stacks a new activity: launch modes and intent flags such as
		// FLAG_ACTIVITY_CLEAR_TOP are not applied, unlike Android, which honours them.
		ActivityController<?> c = Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup();
		stack.add(c);
		if (requestCode >= 0) forResult.put(c.get(), intent);
	}

	private static <T> Class<? extends T> classOf(Intent intent, Class<T> kind) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean runServices() {
		int before = serviceStartId;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// A service is created once per class and then kept: a stopSelf() is never acted on,
			// unlike Android, which destroys a stopped service and creates it again on its next
			// start.
			services.computeIfAbsent(classOf(intent, Service.class), c -> Robolectric.buildService(c).create())
					.withIntent(intent).startCommand(0, ++serviceStartId);
		}
		return serviceStartId != before;
	}

	private static boolean finishActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<?> c = stack.get(i);
			Activity activity = c.get();
			if (!activity.isFinishing()) continue;
			changed = true;
			pause(c);
			c.destroy();
			stack.remove(i);
			Intent request = forResult.remove(activity);
			if (request != null && i > 0) {
				ShadowActivity done = shadowOf(activity);
				shadowOf(stack.get(i - 1).get()).receiveResult(request, done.getResultCode(), done.getResultIntent());
			}
		}
		Activity top = top();
		if (top != null && !top.isResumed() && !top.isFinishing()) {
			stack.get(stack.size() - 1).restart().resume();
			changed = true;
		}
		return changed;
	}

	public static List<String> visibleTexts(Activity a) {
		List<String> texts = new ArrayList<>();
		collect(a.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
		if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}

	public static void screenshot(Activity a, File png) throws IOException {
		View view = a.getWindow().getDecorView();
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 1080, 1920);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
