/*
 * The four runtime permissions the app requests, each tied to its Android manifest string, which
 * PermissionActivity passes to the system and maps back from when the results arrive.
 */
package com.app.yadayada.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks for, each with its manifest name.
 */
public enum Permission {
    CAMERA(Manifest.permission.CAMERA),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    private final String manifestPermission;

    Permission(String manifestPermission) {
        this.manifestPermission = manifestPermission;
    }

    public String getManifestPermission() {
        return manifestPermission;
    }

    /**
     * Reverse lookup by linear scan; it returns null for any string outside the four, and
     * PermissionActivity skips those.
     */
    static Permission fromManifestPermission(String manifestPermission) {
        for (Permission permission : values()) {
            if (permission.manifestPermission.equals(manifestPermission)) {
                return permission;
            }
        }
        return null;
    }
}
