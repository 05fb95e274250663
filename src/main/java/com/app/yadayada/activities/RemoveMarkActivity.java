/*
 * Asks whether to remove the logo and reports the answer to its caller as an activity result.
 * Choosing removal starts ProfessionalPricingActivity for a result, and its RESULT_OK is passed
 * straight on. Keep-logo and back both return RESULT_CANCELED.
 */
package com.app.yadayada.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.app.yadayada.R;

public class RemoveMarkActivity extends BaseActivity {

    Activity activity;
    /**
     * Request code that ties the result in onActivityResult to the pricing screen started here.
     */
    private static final int PROFESSIONAL_PRICING_ACTIVITY = 101;
    private TextView tvRemoveLogo, tvKeepLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_mark);
        activity = RemoveMarkActivity.this;
        initView();
    }

    private void initView() {
        tvRemoveLogo = findViewById(R.id.txt_remove_logo);
        tvKeepLogo = findViewById(R.id.txt_keep_logo);
        clickListeners();
    }

    private void clickListeners() {
        tvRemoveLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(activity, ProfessionalPricingActivity.class), PROFESSIONAL_PRICING_ACTIVITY);
            }
        });
        tvKeepLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent();
                setResult(RESULT_CANCELED, mIntent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROFESSIONAL_PRICING_ACTIVITY) {
            // Any other result leaves this screen open, so the user can choose again.
            if (resultCode == RESULT_OK) {
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is overridden so the caller gets an explicit RESULT_CANCELED, the same as the
        // keep-logo choice.
        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
    }
}
