package com.app.yadayada.permission;

import java.util.List;

/**
 * Answer to PermissionActivity.requestPermissions.
 */
public interface MultiplePermissionCallback {

    /**
     * Every asked permission is granted.
     */
    void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions);

    /**
     * At least one asked permission is denied; foreverDeniedPermissions are those the user
     * blocked from being asked again (only the settings page can grant them now).
     */
    void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions);
}
