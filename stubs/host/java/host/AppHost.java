/*
 * A stand-in for the Android host: Robolectric plays the system here. It starts the app-server
 * stand-in and the app's launcher activity, then runs the app the way a device would: it starts
 * the activities and services that the app asks for, delivers activity results and lets the
 * main looper and its clock run. main() prints the texts of the screen on top and saves a
 * screenshot to target/screen.png. Tests reuse launch(), start(), settle(), top() and reset().
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AppHost {

    /** Intents for other apps that the app started: recorded, never started. */
    public static final List<Intent> external = new ArrayList<>();

    private static final List<Entry> stack = new ArrayList<>();
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private static int serviceStartId;

    /** One activity on the host's stack, with the intent and request code it was started with. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        boolean resumed = true;
    }

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void run() throws IOException {
            appserver.AppServer.start();
            try {
                Activity top = launch();
                for (String text : visibleTexts(top)) {
                    System.out.println(text);
                }
                File png = new File("target/screen.png");
                screenshot(top, png);
                System.out.println("Screenshot: " + png.getAbsolutePath());
            } finally {
                appserver.AppServer.stop();
            }
        }
    }

    /** Starts the app's launcher activity and settles; returns the activity on top. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        return start(main.setClassName(app, info.activityInfo.name));
    }

    /** Starts the activity that the explicit intent names, with that intent; settles; returns the top. */
    public static Activity start(Intent intent) {
        push(intent, -1);
        return settle();
    }

    /** The activity on top of the host's stack, or null. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Forgets every activity, service and recorded intent; call it between tests. */
    public static void reset() {
        stack.clear();
        services.clear();
        external.clear();
        serviceStartId = 0;
    }

    /**
     * The host loop: runs the main looper and its clock, starts what the app asked for and
     * finishes what it finished, until nothing changed for 1.5 s (real time) or 20 s passed.
     */
    public static Activity settle() {
        ShadowLooper looper = shadowOf(getMainLooper());
        long begin = System.currentTimeMillis();
        long lastChange = begin;
        while (System.currentTimeMillis() - lastChange < 1500 && System.currentTimeMillis() - begin < 20000) {
            boolean changed = !looper.isIdle();
            looper.idle();
            Duration next = looper.getNextScheduledTaskTime();
            changed |= !next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + 100;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            changed |= startRequested() | runServices() | finishActivities();
            if (changed) lastChange = System.currentTimeMillis();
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
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            changed = true;
            Intent intent = next.intent;
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            if (intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
                push(intent, next.requestCode);
            } else {
                external.add(intent);
            }
        }
        return changed;
    }

    private static void push(Intent intent, int requestCode) {
        if (!stack.isEmpty() && stack.get(stack.size() - 1).resumed) {
            stack.get(stack.size() - 1).controller.pause().stop();
            stack.get(stack.size() - 1).resumed = false;
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup();
        stack.add(entry);
    }

    private static <T> Class<? extends T> classOf(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean runServices() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            Class<? extends Service> cls = classOf(intent, Service.class);
            ServiceController<?> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls).create();
                services.put(cls, controller);
            }
            controller.withIntent(intent).startCommand(0, ++serviceStartId);
        }
        return changed;
    }

    private static boolean finishActivities() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) continue;
            changed = true;
            if (entry.resumed) {
                entry.controller.pause().stop();
            }
            entry.controller.destroy();
            stack.remove(i);
            if (entry.requestCode >= 0 && i > 0) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(stack.get(i - 1).controller.get())
                        .receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
            }
        }
        Entry last = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (last != null && !last.resumed && !last.controller.get().isFinishing()) {
            last.controller.restart().resume();
            last.resumed = true;
            changed = true;
        }
        return changed;
    }

    /** The non-empty texts of the visible TextViews on the activity and on a showing dialog. */
    public static List<String> visibleTexts(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's decor view into a PNG file. */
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
