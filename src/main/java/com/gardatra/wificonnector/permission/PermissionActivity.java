/*
 * Blank activity that runs one runtime permission request and reports back to PermissionRequester.
 * onCreate reads the permission list and a show-settings flag from the launching intent and
 * finishes at once when the list is empty. It reports immediately when everything is already
 * granted; otherwise it records rationale state and asks the system. onRequestPermissionsResult
 * either sends the user to the app's system settings page, after which onActivityResult re-checks
 * the permissions, or reports directly. Each of these paths ends in deliverResult, which publishes
 * and then finishes.
 */
package com.gardatra.wificonnector.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionActivity extends AppCompatActivity {
    private String[] permissions;
    // permissions that already needed a rationale before the request was made
    private ArrayList<String> rationalePermissions = new ArrayList<>();
    /**
     * Whether a permanently denied permission should lead to the settings screen; defaults to true
     * when the extra is absent.
     */
    private boolean showAppSettings;

    public PermissionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(new FrameLayout(this));
        this.overridePendingTransition(0, 0);
        this.permissions = this.getIntent().getStringArrayExtra("EXTRA_PERMISSIONS");
        this.showAppSettings = this.getIntent().getBooleanExtra("EXTRA_SHOW_APP_SETTINGS", true);
        if (this.permissions == null || this.permissions.length == 0) {
            this.finish();
            return;
        }

        if (hasAllPermissions(this, this.permissions)) {
            int[] grantResults = new int[this.permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            this.deliverResult(this.permissions, grantResults);
        } else {
            int count = permissions.length;

            // Snapshot taken before the request. The rationale flag is false both for a first-time
            // request and for a permission the user has blocked, so the result handler compares
            // before and after to tell the two apart.
            for(int i = 0; i < count; ++i) {
                String permission = permissions[i];
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    this.rationalePermissions.add(permission);
                }
            }

            // Skipped when the activity is recreated, so the same request is not issued twice.
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, this.permissions, 0);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            int len = grantResults.length;

            for(int i = 0; i < len; ++i) {
                String permission = permissions[i];
                // denied without any rationale now: the user chose not to be asked again, so open the app settings
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && !this.rationalePermissions.contains(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && this.showAppSettings) {
                    // Request code 1 routes the return from settings to onActivityResult.
                    // Returning here leaves the remaining results unreported until then.
                    this.startActivityForResult(createAppSettingsIntent(this), 1);
                    return;
                }
            }

            this.deliverResult(permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Grant states are read again because the user may have changed them in settings.
            this.deliverResult(this.permissions, checkPermissionResults(this, this.permissions));
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array yields true.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        int count = permissions.length;

        for(int i = 0; i < count; ++i) {
            String permission = permissions[i];
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns one PermissionChecker status per permission, in the same order as the input.
     */
    public static int[] checkPermissionResults(Context context, String[] permissions) {
        int[] grantResult = new int[permissions.length];
        int i = 0;

        for(int len = permissions.length; i < len; ++i) {
            grantResult[i] = PermissionChecker.checkSelfPermission(context, permissions[i]);
        }

        return grantResult;
    }

    /**
     * Only the permission names are published; subscribers of PermissionRequester.checkPermissions
     * re-check each grant state themselves.
     */
    private void deliverResult(String[] permissions, int[] grantResults) {
        PermissionRequester.getInstance().publishResult(permissions);
        this.supportFinishAfterTransition();
    }

    /**
     * Opens this package's details page in system settings, in a new task kept out of recents and
     * out of history.
     */
    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }
}
