/*
 * Shared base for the app's screens. onCreate builds the progress, image-picking and permission
 * helpers around this activity, so subclasses must call super.onCreate before using any of them.
 * The activity's permission results and activity results are passed on to permissionActivity and
 * imageSelectUtils, which each ignore request codes that are not theirs; a subclass that overrides
 * either callback must call super for the helpers to answer. findviewbyToolbar looks up the
 * toolbar ids in the content view, so it has to run after setContentView.
 */
package com.app.yadayada.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.app.yadayada.R;
import com.app.yadayada.permission.PermissionActivity;
import com.app.yadayada.utils.ImageSelectUtilsNew;
import com.app.yadayada.utils.ProgressUtils;

/**
 * Parent of the app's screens: the shared helpers, the common alert sheet, the toolbar and a
 * short form of startActivity.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The activity itself, set in onCreate; openAlertBottomDialog builds its sheet on it, so that
     * method needs onCreate to have run first.
     */
    protected Context mContext;
    /**
     * Holds only the sheet most recently built by openAlertBottomDialog; earlier sheets are not
     * tracked here.
     */
    protected BottomSheetDialog bottomSheetDialog;
    protected ProgressUtils progressUtils;
    protected ImageSelectUtilsNew imageSelectUtils;
    protected PermissionActivity permissionActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Each helper is bound to this activity; the image and permission helpers send their
        // requests through it and get the answers back from the overrides below.
        progressUtils = new ProgressUtils(this);
        imageSelectUtils = new ImageSelectUtilsNew(this);
        permissionActivity = new PermissionActivity(this);
    }

    /**
     * Shows a bottom sheet from dialog_bottomsheett_common. The OK button runs okListener and
     * closes the sheet; showCancel adds the cancel button, which only closes it.
     */
    protected void openAlertBottomDialog(String title, String message, boolean showCancel,
                                         final View.OnClickListener okListener) {
        View view = getLayoutInflater().inflate(R.layout.dialog_bottomsheett_common, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        bottomSheetDialog = dialog;
        dialog.setContentView(view);
        // Tapping outside closes the sheet without running okListener.
        dialog.setCanceledOnTouchOutside(true);

        ((TextView) view.findViewById(R.id.txt_alert_title)).setText(title);
        ((TextView) view.findViewById(R.id.txt_alert_message)).setText(message);

        view.findViewById(R.id.txt_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // okListener may be null, in which case the OK button only closes the sheet.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        View cancel = view.findViewById(R.id.txt_alert_cancel);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sets the toolbar title; its back and close buttons act as the back key.
     */
    protected void findviewbyToolbar(String title) {
        ((TextView) findViewById(R.id.txt_toolbar_name)).setText(title);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Starts activityClass with the given extras (null adds none); finishThis closes this screen
     * right after, so back does not return to it.
     */
    public void startActivity(Class<?> activityClass, Bundle extras, boolean finishThis) {
        Intent intent = new Intent(this, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finishThis) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, then the helper, which acts only on its own request code while a
        // request is pending.
        permissionActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Subclasses that call super here get the image picker's results handled.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageSelectUtils returns at once for request codes other than its gallery and camera
        // ones.
        imageSelectUtils.onActivityResult(requestCode, resultCode, data);
    }
}
