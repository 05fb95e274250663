package com.app.yadayada.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper that BaseActivity holds as permissionActivity (not an Activity
 * itself). It asks the host activity for the permissions and reports back through
 * MultiplePermissionCallback once the host passes the user's answer on.
 */
public class PermissionActivity {

    // Kept apart from the activities' own request codes (101, 200, 1003, 1010).
    private static final int REQUEST_CODE_PERMISSIONS = 7001;

    private final Activity activity;
    /**
     * Only one request is tracked at a time. A second request before the answer replaces the first
     * callback.
     */
    private MultiplePermissionCallback pendingCallback;
    private List<Permission> pendingGranted;

    public PermissionActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only permissions not yet granted are put to the user. Those already granted are carried into
     * the final granted list.
     */
    public void requestPermissions(Permission[] permissions, MultiplePermissionCallback callback) {
        List<Permission> granted = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (Permission permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission.getManifestPermission())
                    == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                toAsk.add(permission.getManifestPermission());
            }
        }

        // Everything already granted: answer at once without asking the user.
        if (toAsk.isEmpty()) {
            callback.onPermissionGranted(true, granted);
            return;
        }

        pendingCallback = callback;
        pendingGranted = granted;
        ActivityCompat.requestPermissions(activity, toAsk.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * The host's answer, passed on from Activity.onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes, or arriving when nothing is pending, are ignored.
        if (requestCode != REQUEST_CODE_PERMISSIONS || pendingCallback == null) {
            return;
        }
        // The pending state is cleared before calling back, so a callback that starts a new
        // request is not wiped out.
        MultiplePermissionCallback callback = pendingCallback;
        List<Permission> granted = pendingGranted;
        pendingCallback = null;
        pendingGranted = null;

        List<Permission> denied = new ArrayList<>();
        List<Permission> foreverDenied = new ArrayList<>();
        // An interrupted request comes back with empty arrays; nothing is granted then.
        for (int i = 0; i < permissions.length; i++) {
            Permission permission = Permission.fromManifestPermission(permissions[i]);
            if (permission == null) {
                continue;
            }
            // A missing grant result counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // Denied without a rationale to show means "don't ask again" was chosen.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    foreverDenied.add(permission);
                }
            }
        }

        // An empty answer reports denied with empty lists, never granted.
        if (denied.isEmpty() && permissions.length > 0) {
            callback.onPermissionGranted(true, granted);
        } else {
            callback.onPermissionDenied(denied, foreverDenied);
        }
    }
}
