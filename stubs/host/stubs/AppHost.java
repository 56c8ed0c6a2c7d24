// Host part: starts the app inside Robolectric the way Android starts it (the Application from the manifest,
// then the launcher activity, or the activity of -Dlaunch=ACTION), with the Wi-Fi networks of stubs/networks.csv
// around the device and the server stand-in running. It does what Android, the status bar, the launcher and other
// apps do: runs the services that the app starts, follows launch flags and modes, shows notifications and toasts,
// and has one other app for web, store and share intents. Then it plays -Dsteps, as a finger on the device would,
// separated by ';': tap:TEXT or tap:#id, long:TEXT, type:#id=TEXT, swipe (right to left), swipe:up, swipe:down,
// back, wait:MS, notify:TEXT, portal:on/off, and allow or deny for the system's permission dialog. After the
// start and each step it prints what the screen shows and writes target/screen-N.png.
// Run: mvn -B -q test -Dtest=AppHost -Dsteps="..."
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private int shot;
    private int startId;
    private int toasts;
    private int events;

    @Test
    public void run() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        List<ScanResult> nearby = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/networks.csv"))) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split(",");
            ScanResult r = new ScanResult();
            r.SSID = f[0];
            r.BSSID = f[1];
            r.level = Integer.parseInt(f[2]);
            r.capabilities = ("open".equals(f[3]) ? "" : "[" + f[3] + "-CCMP]") + "[ESS]";
            r.frequency = 2412;
            nearby.add(r);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(nearby);
        // One other app on the device: a browser, an app store and a place to share to.
        ComponentName other = new ComponentName("com.example.apps", "com.example.apps.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addAction(Intent.ACTION_SEND_MULTIPLE);
        share.addDataType("*/*");
        // Only http, https and market views and sends resolve to the other app; any other outside
        // intent finds no activity and is reported as leaving the app.
        for (String scheme : new String[] {"http", "https", "market"}) web.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        for (IntentFilter filter : new IntentFilter[] {web, share}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        }
        app.registerReceiver(new BroadcastReceiver() { // the launcher
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only prints the shortcut's name; nothing is added to a home screen as a launcher
                // would.
                System.out.println("[launcher] shortcut " + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"));
        wifi.startScan(); // the device's own scan, which broadcasts its results
        String launch = System.getProperty("launch", "");
        start(launch.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(launch).setPackage(app.getPackageName()));
        follow();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) play(step.trim());
        }
    }

    private void start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Android shows its permission dialog here; this only prints the request, and a later
        // allow or deny step answers it.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            System.out.println("[system asks: allow or deny] " + String.join(", ",
                    intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        // An intent that resolves to another app is only printed; on a device that app's activity
        // would start and cover this stack.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("[leaves the app] " + intent);
            return;
        }
        ActivityController<? extends Activity> existing = null;
        // Only singleTask and CLEAR_TOP reuse an activity; singleTop is not followed, and a
        // standard activity reached through CLEAR_TOP without FLAG_ACTIVITY_SINGLE_TOP gets
        // onNewIntent here, where Android would finish and recreate it.
        if (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            existing = stack.stream().filter(c -> c.get().getClass().getName().equals(info.activityInfo.name))
                    .findFirst().orElse(null);
        }
        boolean clearTask = existing == null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean top = true;
        while (!stack.isEmpty() && (clearTask || existing != null && stack.peek() != existing)) {
            ActivityController<? extends Activity> gone = stack.pop();
            (top ? gone.pause().stop() : gone).destroy();
            top = false;
        }
        if (existing != null) {
            existing.newIntent(intent);
            if (!top) existing.restart().resume();
            return;
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a service that the app started: one instance, created once, that gets each start. */
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        // One startId counter serves every service here, so a second service's first start does
        // not get 1 as it would on a device, where each service counts its own; flags are always
        // 0.
        services.get(name).withIntent(intent).startCommand(0, ++startId);
    }

    /** Destroys the service that the app stopped, or one that stopped itself; tells whether there was one. */
    private boolean stopService(Intent stopped) {
        for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
            if (stopped != null && stopped.getComponent().getClassName().equals(e.getKey())
                    || shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey()).destroy();
                return true;
            }
        }
        return false;
    }

    /** Starts what the app started and closes what it finished, as the system would. */
    private void follow() throws Exception {
        // The 20-round cap has no counterpart on a device; whatever is still pending after it is
        // taken up by the next step's follow.
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            Intent service = next == null ? shadowOf(app).getNextStartedService() : null;
            if (next != null) {
                start(next);
            } else if (service != null) {
                startService(service);
            } else if (stopService(shadowOf(app).getNextStoppedService())) {
                continue;
            } else if (stack.stream().anyMatch(c -> c.get().isFinishing())) {
                ActivityController<? extends Activity> top = stack.peek();
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    if (!c.get().isFinishing()) continue;
                    stack.remove(c);
                    (c == top ? c.pause().stop() : c).destroy();
                }
                if (!stack.isEmpty() && stack.peek() != top) stack.peek().restart().resume();
            } else {
                break;
            }
        }
        show();
    }

    private void play(String step) throws Exception {
        System.out.println("> " + step);
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Any showing dialog is cancelled, even one made non-cancelable, which ignores back on
            // a device.
            if (dialog != null && dialog.isShowing()) dialog.cancel();
            else stack.peek().get().onBackPressed();
        } else if (step.equals("allow") || step.equals("deny")) {
            Activity top = stack.peek().get();
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            // On allow, results stays all zeros, which is PERMISSION_GRANTED; on deny, every entry
            // is PERMISSION_DENIED, so no step grants some permissions and denies others.
            if (step.equals("allow")) shadowOf(app).grantPermissions(request.requestedPermissions);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.startsWith("swipe")) {
            // From (x, y) to (x, y), as parts of the screen's width and height.
            float[] path = step.equals("swipe:up") ? new float[] {0.5f, 0.8f, 0.5f, 0.3f}
                    : step.equals("swipe:down") ? new float[] {0.5f, 0.4f, 0.5f, 0.9f} : new float[] {0.9f, 0.5f, 0.1f, 0.5f};
            View root = root();
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i <= 9; i++) {
                float x = root.getWidth() * (path[0] + (path[2] - path[0]) * i / 9);
                float y = root.getHeight() * (path[1] + (path[3] - path[1]) * i / 9);
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 60; i++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                root.draw(frame);
            }
        } else if (step.startsWith("wait:")) {
            for (long t = 0; t < Long.parseLong(arg); t += 50) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        } else if (step.startsWith("type:")) {
            String[] field = arg.split("=", 2);
            ((TextView) shown(root(), field[0])).setText(field[1]);
        } else if (step.startsWith("portal:")) {
            StubServer.setCaptivePortal(arg.equals("on"));
            View page = find(root(), v -> v instanceof WebView);
            if (page != null && arg.equals("off")) ((WebView) page).reload(); // logged in: the page loads again
        } else if (step.startsWith("notify:")) {
            tapNotification(arg);
        } else {
            View view = shown(root(), arg);
            while (!(view.getParent() instanceof AdapterView) && !view.isClickable() && !view.isLongClickable()
                    && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view.getParent() instanceof AdapterView) { // an item of a dialog's list
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int at = list.getPositionForView(view);
                list.performItemClick(view, at, list.getItemIdAtPosition(at));
            } else if (step.startsWith("long:")) {
                // A long press goes through even on a disabled view, which ignores it on a device.
                view.performLongClick();
            } else if (view.isEnabled()) { // a disabled control takes no tap
                view.performClick();
            }
        }
        follow();
    }

    /** Taps the notification that shows TEXT, or the button of its layout that does, as the status bar would. */
    private void tapNotification(String text) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            View shows = n.contentView == null ? null : find(n.contentView.apply(app, new FrameLayout(app)), v -> shows(v, text));
            if (shows == null) continue;
            while (shows != null && !shows.isClickable()) shows = shows.getParent() instanceof View ? (View) shows.getParent() : null;
            if (shows != null) {
                shows.performClick();
            } else {
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getTag(), posted.getId());
            }
            return;
        }
        throw new IllegalArgumentException("no notification shows " + text);
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return stack.peek().get().getWindow().getDecorView();
    }

    /** On screen; a notification's layout, which no window holds, shows what is not gone or hidden. */
    private static boolean visible(View view) {
        if (!view.isAttachedToWindow()) return view.getVisibility() == View.VISIBLE;
        return view.isShown() && (view.getGlobalVisibleRect(new Rect()) || view instanceof WebView); // no engine: no size
    }

    private static boolean shows(View view, String what) {
        return what.startsWith("#") ? view.getId() > 0 && what.substring(1).equals(idName(view))
                : view instanceof TextView && what.contentEquals(((TextView) view).getText());
    }

    private View shown(View root, String what) {
        View view = find(root, v -> shows(v, what));
        if (view == null) throw new IllegalArgumentException("nothing shows " + what);
        return view;
    }

    private View find(View view, Predicate<View> what) {
        if (!visible(view)) return null;
        if (what.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The texts that the view shows, with a switch's state, a disabled control and a web view's page. */
    private void texts(View view, List<String> out) {
        if (!visible(view)) return;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof CompoundButton) text = (text + (((CompoundButton) view).isChecked() ? " [on]" : " [off]")).trim();
        if (!text.isEmpty() && !view.isEnabled()) text += " [disabled]";
        if (view instanceof WebView) {
            String title = ((WebView) view).getTitle();
            text = "[web] " + ((WebView) view).getUrl() + (title == null ? "" : " · " + title);
        }
        if (!text.isEmpty()) out.add(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void show() throws Exception {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            List<String> shown = new ArrayList<>();
            if (n.contentView != null) texts(n.contentView.apply(app, new FrameLayout(app)), shown);
            else shown.add(n.extras.getString(Notification.EXTRA_TITLE) + " · " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            System.out.println("[notification] " + String.join(" · ", shown));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            List<String> said = new ArrayList<>();
            Toast toast = ShadowToast.getLatestToast();
            if (toast.getView() != null) texts(toast.getView(), said); // a toast with a layout of its own
            else said.add(ShadowToast.getTextOfLatestToast());
            System.out.println("[toast] " + String.join(" · ", said));
        }
        toasts = ShadowToast.shownToastCount();
        List<String> logged = FirebaseAnalytics.loggedEvents();
        for (; events < logged.size(); events++) System.out.println("[analytics] " + logged.get(events));
        if (stack.isEmpty()) {
            System.out.println("[the app is closed]");
            return;
        }
        View root = root();
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("[" + stack.peek().get().getClass().getSimpleName() + "]");
        shown.forEach(text -> System.out.println("  " + text));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen-" + shot++ + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
