// Host part: starts the app inside Robolectric the way Android starts it (the Application from the manifest,
// then the launcher activity, or the activity of -Dlaunch=ACTION), with the Wi-Fi networks of stubs/networks.csv
// around the device and the server stand-in running. Then it plays -Dsteps, as a finger on the device would,
// separated by ';': tap:TEXT or tap:#id, long:TEXT, swipe (right to left), back, wait:MS, and allow or deny for
// the system's permission dialog. After the start and each step it prints the
// visible texts and writes target/screen-N.png. Run: mvn -B -q test -Dtest=AppHost -Dsteps="..."
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private int shot;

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
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            System.out.println("[system asks: allow or deny] " + String.join(", ",
                    intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("[leaves the app] " + intent);
            return;
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts what the app started and closes what it finished, as the system would. */
    private void follow() throws Exception {
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
            } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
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
            if (dialog != null && dialog.isShowing()) dialog.cancel();
            else stack.peek().get().onBackPressed();
        } else if (step.equals("allow") || step.equals("deny")) {
            Activity top = stack.peek().get();
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            if (step.equals("allow")) shadowOf(app).grantPermissions(request.requestedPermissions);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.equals("swipe")) {
            View root = root();
            float y = root.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, root.getWidth() * 0.9f, y, 0));
            for (int i = 1; i <= 8; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        root.getWidth() * (0.9f - 0.1f * i), y, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                    root.getWidth() * 0.1f, y, 0));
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
        } else {
            View view = find(root(), arg);
            if (view == null) throw new IllegalArgumentException("nothing shows " + arg);
            while (!view.isClickable() && !view.isLongClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (step.startsWith("long:")) view.performLongClick();
            else view.performClick();
        }
        follow();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return stack.peek().get().getWindow().getDecorView();
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private View find(View view, String what) {
        if (!visible(view)) return null;
        if (what.startsWith("#") ? view.getId() > 0 && what.substring(1).equals(idName(view))
                : view instanceof TextView && what.contentEquals(((TextView) view).getText())) {
            return view;
        }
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

    private void texts(View view, StringBuilder out) {
        if (!visible(view)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[the app is closed]");
            return;
        }
        View root = root();
        StringBuilder out = new StringBuilder("[" + stack.peek().get().getClass().getSimpleName() + "]\n");
        texts(root, out);
        System.out.print(out);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen-" + shot++ + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
