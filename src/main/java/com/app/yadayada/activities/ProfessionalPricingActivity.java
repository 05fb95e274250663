/*
 * Offers the single com.business product and returns the outcome to the activity that started it,
 * instead of opening another screen. onCreate builds and connects the billing client before wiring
 * the button. A tap requests SKU details while connected and then launches the billing flow. A
 * purchase reported to onPurchasesUpdated, or an already-owned response, writes unlimited_edition
 * and removeLogo to Pref, sets RESULT_OK and finishes; RemoveMarkActivity passes that result on to
 * its own caller.
 */
package com.app.yadayada.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.yadayada.R;
import com.app.yadayada.utils.Pref;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalPricingActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener {

    private static String TAG = "ProfessionalPricingActivity";

    public static final String LOG_TAG = "InAppPurchase: ";
    /**
     * True only between an OK setup and a disconnect; only getAvailItems reads it.
     */
    private boolean isConnected = false;
    private BillingClient mBillingClient;
    String sku2 = "com.business";
    String skuType = BillingClient.SkuType.INAPP;
    private Button mBtnProfessionalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professional_pricing);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // initView runs before the button listener is set, so the billing client exists for the
        // first tap.
        initView();
        mBtnProfessionalPrice = (Button) findViewById(R.id.btnProfessionalNineNineDollar);

        mBtnProfessionalPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAvailItems();
                purchase(sku2, skuType);
            }
        });
    }

    private void initView() {
        mBillingClient = BillingClient.newBuilder(ProfessionalPricingActivity.this).setListener(this).build();
        mBillingClient.startConnection(this);
    }

    private void getAvailItems() {
        // Sends a details request for sku2 only while connected. The click handler launches the
        // purchase immediately afterwards without waiting for the reply.
        if (isConnected) {
            final List<String> skuList = new ArrayList<>();

            skuList.add(sku2);

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                }
            });
        }
    }

    private void purchase(final String sku, String skuType) {

        final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        // A non-OK code here means the store screen did not open. ITEM_ALREADY_OWNED unlocks at
        // once and returns RESULT_OK, so the caller sees the same result as for a fresh purchase.
        // Other failures keep this screen open with a toast.
        final int responseCode = mBillingClient.launchBillingFlow(ProfessionalPricingActivity.this, flowParams);
        if (responseCode == BillingClient.BillingResponse.OK)
            checkPurchased();
        else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            Toast.makeText(ProfessionalPricingActivity.this, "You have already purchased this item.", Toast.LENGTH_SHORT).show();
            Pref.setValueboolean(ProfessionalPricingActivity.this, "unlimited_edition", true);
            Pref.setValueboolean(ProfessionalPricingActivity.this, "removeLogo", true);
            Intent mIntent = new Intent();
            setResult(RESULT_OK, mIntent);
            finish();
        } else
            Toast.makeText(ProfessionalPricingActivity.this, "Cannot Purchase Item. Please Try Again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {

        // Non-OK setup codes leave isConnected false.
        if (billingResponseCode == BillingClient.BillingResponse.OK) {
            isConnected = true;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        isConnected = false;
        Toast.makeText(this, "Connection could not Established. Please Try Again Later..", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

        // For OK with a list, each purchase whose SKU equals sku2 (ignoring case) sets both flags.
        // Then the activity returns RESULT_OK with an empty intent and finishes. A null list, a
        // cancel or any other code shows a toast and keeps the screen open, so the caller receives
        // no result yet.
        if (responseCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {

                for (int i = 0; i < purchases.size(); i++) {
                    Log.v(LOG_TAG, i + ": " + String.valueOf(purchases.get(i)));
                    if (purchases.get(i).getSku().equalsIgnoreCase(sku2)) {
                        Pref.setValueboolean(ProfessionalPricingActivity.this, "unlimited_edition", true);
                        Pref.setValueboolean(ProfessionalPricingActivity.this, "removeLogo", true);
                    }
                }

                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            } else {
                Toast.makeText(ProfessionalPricingActivity.this, "You have not purchased any thing yet.", Toast.LENGTH_SHORT).show();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(ProfessionalPricingActivity.this, "You have cancelled retrieving list.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ProfessionalPricingActivity.this, "Something went wrong. Please Try Again Later..", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkPurchased() {
        // Logs each SKU from the in-app purchase history only; nothing is unlocked here.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        Log.v(LOG_TAG, "new purchased item" + purchase.getSku());

                    }
                }
            }
        });
    }
}
