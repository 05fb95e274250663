// Plain stand-in for the Facebook share dialog: show() hands the video to the Facebook app
// (com.facebook.katana) with ACTION_SEND; without that app it logs and toasts.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.model.ShareMediaContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareMediaContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.katana");
        intent.setType("video/*");
        // Only the first medium is sent and the mode is ignored; empty content throws here.
        intent.putExtra(Intent.EXTRA_STREAM, content.getMedia().get(0).getLocalUrl());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "Facebook app not found", e);
            Toast.makeText(activity, "Facebook app not found.", Toast.LENGTH_SHORT).show();
        }
    }
}
