/*
 * Static builders for support-library AlertDialogs, each shown at once on the given activity: a
 * one-button OK alert with or without a title and listener, a Yes/No confirm, and a prompt that
 * sends the user to the app's system settings page. None of them keeps a reference to its dialog,
 * so callers react only through the listeners they pass in.
 */
package com.app.yadayada.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Plain alert dialogs shared by the screens.
 */
public class AlertUtils {

    public static void showSimpleAlert(Activity activity, String title, String message,
                                       DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .show();
    }

    /**
     * A null listener still lets OK close the dialog, since AlertDialog buttons dismiss by
     * default.
     */
    public static void showSimpleAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * For permissions denied with "don't ask again": only the app's settings page can grant them.
     */
    public static void displayNeverAskAgainDialog(final Activity activity) {
        // Not cancelable, so only the two buttons close it; Cancel has no listener and only
        // dismisses.
        new AlertDialog.Builder(activity)
                .setMessage("We need these permissions to continue. Please allow them on the "
                        + "settings screen.\n\nSelect Permissions -> Enable permission")
                .setCancelable(false)
                .setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package uri points the details screen at this app rather than at the
                        // list of all apps.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void showConfirmAlertYesNo(Activity activity, String message,
                                             DialogInterface.OnClickListener yesListener,
                                             DialogInterface.OnClickListener noListener) {
        // Not cancelable, so back or an outside tap cannot close it; it ends only through Yes or
        // No.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", noListener)
                .show();
    }
}
