// Host part: starts the app inside Robolectric the way Android starts it (the Application from the manifest,
// then the launcher activity, or the activity of -Dlaunch=ACTION), with the Wi-Fi networks of stubs/networks.csv
// around the device and the server stand-in running. Then it plays -Dsteps, as a finger on the device would,
// separated by ';': tap:TEXT or tap:#id, long:TEXT, back, wait:MS. After the start and each step it prints the
// visible texts and writes target/screen-N.png. Run: mvn -B -q test -Dtest=AppHost -Dsteps="..."
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(nearby);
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

    private View find(View view, String what) {
        if (!view.isShown()) return null;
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
        if (!view.isShown()) return;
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
