/*
 * Process-wide entry point for runtime permissions. Requests start PermissionActivity, which calls
 * publishResult when it finishes. checkPermissions turns each published batch into current grant
 * states for its subscribers. The PublishSubject is the shared channel between the two sides.
 */
package com.gardatra.wificonnector.permission;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.PermissionChecker;
import android.util.Pair;

import com.gardatra.wificonnector.WifiApplication;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    public static final PermissionRequester INSTANCE = new PermissionRequester();
    /**
     * Captured once, when INSTANCE is created on first use of the class.
     */
    private Context context = WifiApplication.getInstance();
    private PublishSubject<String[]> resultSubject = PublishSubject.create();

    private PermissionRequester() {
    }

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public Observable<List<Pair<String, Integer>>> checkPermissions(final String... permissions) {
        // startWith gives each subscriber the requested permissions' current states at once, then
        // a fresh list each time a result is published. Each later list covers the published
        // array, which need not match the requested one. distinctUntilChanged drops a list equal
        // to the previous one, so subscribers see only changes.
        return resultSubject.startWith(permissions).map(permissionRequestResult -> {
            List<Pair<String, Integer>> res = new ArrayList<>(permissions.length);
            int i = 0;

            for(int len = permissionRequestResult.length; i < len; ++i) {
                String permission = permissionRequestResult[i];
                // treated as denied when the check itself fails
                int result = PermissionChecker.PERMISSION_DENIED;

                try {
                    result = PermissionChecker.checkSelfPermission(context, permission);
                } catch (RuntimeException ignored) {
                }

                res.add(Pair.create(permission, result));
            }

            return res;
        }).distinctUntilChanged();
    }

    public void requestPermissions(String... permissions) {
        // Always allows the app-settings fallback for permanently denied permissions.
        this.startPermissionActivity(true, permissions);
    }

    public void startPermissionActivity(boolean showAppSettings, String... permissions) {
        Intent intent = new Intent(this.context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("EXTRA_PERMISSIONS", permissions);
        intent.putExtra("EXTRA_SHOW_APP_SETTINGS", showAppSettings);
        this.context.startActivity(intent);
    }

    public void publishResult(String... permissions) {
        resultSubject.onNext(permissions);
    }
}
