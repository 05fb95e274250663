/*
 * Keeps one non-cancellable ProgressDialog for an Activity. The dialog is built on the first show
 * and then reused, so a repeated show only changes the message, and a dismiss when nothing is
 * showing does nothing.
 */
package com.app.yadayada.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One "please wait" dialog per screen; showing or dismissing it twice does no harm.
 */
public class ProgressUtils {

    private final Activity activity;
    private ProgressDialog progressDialog;

    public ProgressUtils(Activity activity) {
        this.activity = activity;
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            // Back presses and outside taps cannot close it, so only dismissProgressDialog removes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
