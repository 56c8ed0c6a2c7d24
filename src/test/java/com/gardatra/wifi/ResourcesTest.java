/*
 * Checks the app's resources against the code that uses them. It scans the main sources for
 * resource references, inflates layouts and checks each id's view type, builds the generated view
 * bindings, resolves the icon themes, mirrors the notification's speed-icon arithmetic, and checks
 * manifest entries, the FileProvider path, preference defaults and assets. inflate and check are
 * shared helpers: every layout is inflated under AppTheme with no parent.
 */
package com.gardatra.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import com.gardatra.wificonnector.ui.connect.ConnectFragment;
import com.gardatra.wificonnector.ui.connect.ConnectFragment_ViewBinding;
import com.gardatra.wificonnector.ui.onboarding.OnboardingActivity;
import com.gardatra.wificonnector.ui.onboarding.OnboardingActivity_ViewBinding;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestFragment;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestFragment_ViewBinding;
import com.gardatra.wificonnector.ui.widget.NestedWebView;
import com.gardatra.wificonnector.ui.widget.PreferenceSwitch;
import com.gardatra.wificonnector.ui.widget.WifiSwitch;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Every R.type.name of the sources is in the generated R, and its drawables load. */
    @Test
    public void everyResourceTheSourcesNameExists() throws Exception {
        // The lookbehind skips qualified forms such as android.R.x or other.R.x, so only bare
        // R.type.name references count. Group 1 is the type and group 2 is the name.
        Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        List<String> missing = new ArrayList<>();
        int seen = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // The cast to Iterable lets the for-each loop run over the stream's iterator while
            // try-with-resources still closes the walk.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                for (String line : Files.readAllLines(file)) {
                    Matcher m = ref.matcher(line);
                    while (m.find()) {
                        seen++;
                        try {
                            // A missing type class or field throws a ReflectiveOperationException,
                            // which is recorded instead of ending the scan. The reported list
                            // therefore names every missing reference.
                            int id = Class.forName("com.gardatra.wifi.R$" + m.group(1)).getField(m.group(2)).getInt(null);
                            // Only drawable and mipmap ids are loaded, so a broken image file
                            // fails the test too.
                            if (m.group(1).equals("drawable") || m.group(1).equals("mipmap")) {
                                assertNotNull(m.group(), app.getDrawable(id));
                            }
                        } catch (ReflectiveOperationException e) {
                            missing.add(file.getFileName() + ": " + m.group());
                        }
                    }
                }
            }
        }
        // The source path is relative, so a wrong working directory would find no files. The lower
        // bound stops such a run from passing with nothing checked.
        assertTrue(seen > 300);
        // Comparing with an empty list prints every missing reference in the failure message.
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    public void layoutsInflateWithTheBoundViews() {
        check(R.layout.activity_main, R.id.content, FrameLayout.class,
                R.id.navigation_connect, ViewGroup.class, R.id.navigation_tools, ViewGroup.class,
                R.id.navigation_item_connect, CheckedTextView.class, R.id.navigation_item_tools, CheckedTextView.class);
        check(R.layout.activity_add_wifi, R.id.coordinator, CoordinatorLayout.class,
                R.id.edit_ssid, EditText.class, R.id.input_ssid, TextInputLayout.class,
                R.id.edit_password, EditText.class, R.id.input_password, TextInputLayout.class,
                R.id.btn_done, Button.class, R.id.frame_content, LinearLayout.class, R.id.text_title, TextView.class,
                R.id.spinner_security, Spinner.class, R.id.checkbox_share, CheckBox.class);
        check(R.layout.activity_wifi_detail, R.id.toolbar, Toolbar.class, R.id.rv, RecyclerView.class,
                R.id.button_connect, Button.class);
        check(R.layout.list_item_wifi_detail, R.id.wifi_detail_name, TextView.class, R.id.wifi_detail_value, TextView.class);
        check(R.layout.activity_speed_test, R.id.content, ViewGroup.class);
        check(R.layout.activity_settings, R.id.toolbar, Toolbar.class, R.id.content, ViewGroup.class);
        check(R.layout.list_item_wifi, R.id.wifi_title, TextView.class, R.id.wifi_subtitle, TextView.class,
                R.id.wifi_icon, ImageView.class, R.id.wifi_progress, MaterialProgressBar.class,
                R.id.wifi_more_icon, ImageView.class, R.id.wifi_divider, View.class,
                R.id.wifi_button, AppCompatButton.class, R.id.wifi_background, View.class);
        check(R.layout.list_item_wifi_state, R.id.wifi_state_button, Button.class, R.id.wifi_state_title, TextView.class,
                R.id.wifi_state_subtitle, TextView.class, R.id.wifi_state_image, LottieAnimationView.class);
        // Besides its ids, the root of this layout must be a ViewGroup.
        assertTrue(inflate(R.layout.list_item_wifi_state) instanceof ViewGroup);
        check(R.layout.list_item_wifi_section, R.id.section_wifi, TextView.class);
        // With no ids, check only proves that the layout inflates.
        check(R.layout.list_item_gap);
        check(R.layout.list_item_site, R.id.site_icon, ImageView.class, R.id.site_name, TextView.class);
        check(R.layout.list_item_connected_header, R.id.connected_title, TextView.class,
                R.id.connected_message, TextView.class, R.id.disconnect, Button.class, R.id.speed_test, Button.class,
                R.id.drop_down, View.class, R.id.text_share, TextView.class);
        check(R.layout.list_item_connected_state, R.id.connected_state_image, ImageView.class);
        // The whole layout is a single TextView, so its root is checked directly.
        assertTrue(inflate(R.layout.list_item_connect_header_subtitle) instanceof TextView);
        check(R.layout.list_item_onboarding_screen, R.id.page_image, ImageView.class, R.id.page_title, TextView.class);
        check(R.layout.list_item_onboarding_agreement, R.id.page_view_agreement, TextView.class,
                R.id.page_checkbox, CheckBox.class, R.id.page_button, Button.class, R.id.page_icon, ImageView.class);
        check(R.layout.fragment_tools, R.id.swipe_refresh_layout, SwipeRefreshLayout.class, R.id.toolbar, Toolbar.class,
                R.id.appbar, AppBarLayout.class, R.id.toolbar_container, ViewGroup.class, R.id.rv, RecyclerView.class,
                R.id.text_header_title, TickerView.class);
        check(R.layout.list_item_tools_tool, R.id.title, TextView.class, R.id.summary, TextView.class,
                R.id.icon, ImageView.class, R.id.tool_divider, View.class);
        check(R.layout.list_item_tools_sites, R.id.section_sites, TextView.class,
                R.id.section_sites_more, TextView.class, R.id.sites_list, RecyclerView.class);
        check(R.layout.notification_wifi_monitor, R.id.title, TextView.class, R.id.text, TextView.class,
                R.id.icon, ImageView.class, R.id.text_speed_test, TextView.class, R.id.text_hotspot, TextView.class,
                R.id.split_test_speed, View.class, R.id.split_hotspot, View.class);
        check(R.layout.notification_wifi_found, R.id.title, TextView.class, R.id.text, TextView.class);

        // The security spinner gets its entries from the layout. Four items, with the EAP choice
        // at index 3, is what the add-Wi-Fi screen's position handling meets.
        Spinner security = inflate(R.layout.activity_add_wifi).findViewById(R.id.spinner_security);
        assertEquals(4, security.getCount());
        assertEquals("802.1x EAP", security.getItemAtPosition(3));
    }

    /** The screens' own layouts inflate too, and their ButterKnife bindings find every view, of its type. */
    @Test
    public void screenLayoutsBindTheirViews() {
        // Building each generated binding is itself the assertion: it throws if a bound view is
        // missing or of another type. The fragments and the activity are only constructed to
        // receive the fields, not started.
        new ConnectFragment_ViewBinding(new ConnectFragment(), inflate(R.layout.fragment_connect));
        new SpeedTestFragment_ViewBinding(new SpeedTestFragment(), inflate(R.layout.fragment_speed_test));
        new OnboardingActivity_ViewBinding(new OnboardingActivity(), inflate(R.layout.activity_onboarding));
        // Both web layouts must carry the same three ids, so code that binds one can bind the
        // other.
        for (int layout : new int[] {R.layout.activity_webview, R.layout.activity_captive_portal}) {
            check(layout, R.id.toolbar, Toolbar.class, R.id.webview, NestedWebView.class,
                    R.id.swipe_refresh_layout, SwipeRefreshLayout.class);
        }
        check(R.layout.action_switch_wifi, R.id.switch_wifi, WifiSwitch.class);
        check(R.layout.preference_widget_wifi_monitor, R.id.switchWidget, PreferenceSwitch.class);
    }

    /** The themes that the signal, lock and key icons are drawn in keep the three states apart. */
    @Test
    public void iconThemesGiveEachStateItsColour() {
        // Each style must resolve wifiIconColor to its own state's colour, in matching array
        // order.
        Resources res = app.getResources();
        int[] styles = {R.style.Theme_Wifi_IconConnected, R.style.Theme_Wifi_IconUnlocked, R.style.Theme_Wifi_IconLocked};
        int[] colours = {R.color.colorWifiConnectedButton, R.color.colorWifiUnLockedButton, R.color.colorWifiLockedButton};
        for (int i = 0; i < 3; i++) {
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(styles[i], true);
            TypedValue value = new TypedValue();
            // With resolveRefs true, a colour reference is followed, so value.data holds the final
            // colour int that is compared with getColor.
            assertTrue(theme.resolveAttribute(R.attr.wifiIconColor, value, true));
            assertEquals(res.getColor(colours[i], null), value.data);
            // Building the vector icon under each theme checks that the drawable inflates with
            // that theme's attributes.
            assertNotNull(VectorDrawableCompat.create(res, R.drawable.ic_wifi_signal_1_24dp, theme));
        }
    }

    /**
     * The monitor notification picks its small icon by adding to tk01, tk11_90 and tm01_90 (the
     * sums of WifiNotificationManager): each sum lands on the icon named for that speed.
     */
    @Test
    public void speedIconArithmeticLandsOnTheIconOfThatSpeed() {
        // A nonzero speed under 1024 bytes, such as 1000, gives 0 KB. tk01 minus 1 then lands on
        // tk000, the id just before it.
        assertEquals("tk000", speedIcon(0));
        assertEquals("tk000", speedIcon(1000));
        assertEquals("tk01", speedIcon(1024));
        assertEquals("tk01_050", speedIcon(50 * 1024));
        assertEquals("tk01_109", speedIcon(109 * 1024 + 1023));
        // For 110 KB the offset from tk11_90 is (1 − 1) × 10 + 1 = 1, which gives the first icon
        // after tk11_90. For 350 KB it is 20 + 5 = 25.
        assertEquals("tk11_90_0110", speedIcon(110 * 1024));
        assertEquals("tk11_90_0350", speedIcon(350 * 1024));
        assertEquals("tk11_90_1020", speedIcon(1023 * 1024));
        assertEquals("tm010", speedIcon(1100 * 1024));
        // For 1126 KB, 1126 / 1024 × 10 is 10.99, cut to 10, so the offset is 0 and the icon is
        // tm01_90 itself.
        assertEquals("tm01_90", speedIcon(1126 * 1024));
        assertEquals("tm01_90_20", speedIcon(2 * 1024 * 1024));
        assertEquals("tm01_90_99", speedIcon(10239 * 1024));
        assertEquals("tm100", speedIcon(20 * 1024 * 1024));
        for (int kb = 1; kb < 110; kb++) {
            assertEquals(kb == 1 ? "tk01" : String.format("tk01_%03d", kb), speedIcon(kb * 1024L));
        }
        for (int kb = 110; kb < 1024; kb++) {
            assertEquals(String.format("tk11_90_%04d", kb / 10 * 10), speedIcon(kb * 1024L));
        }
        for (int tenths = 11; tenths < 100; tenths++) {
            // The extra 1024 bytes keep the float from falling a tenth short. For tenths = 11, the
            // speed without it is 1126 KB, which gives tm01_90. With it, the speed is 1127 KB,
            // which gives offset 1, tm01_90_11.
            assertEquals("tm01_90_" + tenths, speedIcon(tenths * 1024L * 1024 / 10 + 1024));
        }
    }

    /**
     * Copies the notification's sums, which only hold if each run of icons has consecutive
     * generated ids in name order. Turning the id back into its entry name checks exactly that.
     */
    private String speedIcon(long speed) {
        int smallIcon;
        if (speed == 0) {
            smallIcon = R.drawable.tk000;
        } else {
            // Integer division drops the remainder, so 109 × 1024 + 1023 still counts as 109 KB.
            int speedInKiloByte = (int) (speed / 1024L);
            if (speedInKiloByte < 110) {
                smallIcon = R.drawable.tk01 + (speedInKiloByte - 1);
            } else if (speedInKiloByte < 1024) {
                smallIcon = R.drawable.tk11_90 + (speedInKiloByte / 100 - 1) * 10 + speedInKiloByte % 100 / 10;
            } else if (speedInKiloByte < 1126) {
                smallIcon = R.drawable.tm010;
            } else if (speedInKiloByte < 10240) {
                smallIcon = R.drawable.tm01_90 + (int) (speedInKiloByte / 1024.f * 10) - 10;
            } else {
                smallIcon = R.drawable.tm100;
            }
        }
        // A sum that falls outside the icon runs could hit another resource, so the id must load
        // as a drawable.
        assertNotNull(app.getDrawable(smallIcon));
        return app.getResources().getResourceEntryName(smallIcon);
    }

    @Test
    public void manifestSettingsAndAssetsServeTheCode() throws Exception {
        PackageManager pm = app.getPackageManager();
        String ui = "com.gardatra.wificonnector.ui.";
        assertEquals(ui + "MainActivity", pm.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        for (String action : new String[]{"ACTION_LAUNCH_MAIN", "ACTION_LAUNCH_SPEED_TEST"}) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            // Both custom actions, limited to this package, must resolve to the same activity.
            assertEquals(ui + "LaunchResolverActivity", pm.resolveActivity(intent, 0).activityInfo.name);
        }

        // The file sits in a releases folder under the external files directory. The provider must
        // map it to the releases path under its authority.
        File apk = new File(new File(app.getExternalFilesDir(null), "releases"), "app.apk");
        assertEquals("content://com.gardatra.wifi.shareprovider/releases/app.apk",
                FileProvider.getUriForFile(app, "com.gardatra.wifi.shareprovider", apk).toString());

        // readAgain false writes the XML defaults only where none were written, so the monitor
        // switch reads true unless it was stored as false.
        PreferenceManager.setDefaultValues(app, R.xml.preference, false);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("pref_key_wifi_monitor", false));
        PreferenceManager manager = new PreferenceManager(app);
        assertTrue(manager.inflateFromResource(app, R.xml.preference, null)
                .findPreference("pref_key_wifi_monitor") instanceof SwitchPreferenceCompat);

        // The tower animation must parse and have exactly one layer.
        assertEquals(1, LottieCompositionFactory.fromAssetSync(app, "animations/tower.json").getValue().getLayers().size());
        for (String image : new String[]{"page1", "page2", "page3", "top"}) {
            // open throws if an onboarding image is missing; closing only releases the stream.
            app.getAssets().open("images/il_onboarding_" + image + ".png").close();
        }
    }

    private View inflate(int layout) {
        // Support and AppCompat widgets need theme attributes, hence the AppTheme wrapper. A null
        // parent means the returned view is the layout's own root.
        return LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(layout, null);
    }

    /** Inflates the layout and checks that each id is there with the given type. */
    private void check(int layout, Object... idsAndTypes) {
        // Arguments alternate between an id and a class. A wrong order fails at a cast rather than
        // at an assertion.
        View root = inflate(layout);
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            View view = root.findViewById((Integer) idsAndTypes[i]);
            // The entry name is looked up before the null check, so both failure messages name the
            // id.
            String name = app.getResources().getResourceEntryName((Integer) idsAndTypes[i]);
            assertNotNull(name, view);
            assertTrue(name + " is " + view.getClass(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
        }
    }
}
