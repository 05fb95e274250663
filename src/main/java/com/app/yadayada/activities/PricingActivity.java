/*
 * Shows the two-edition pricing screen and drives Google Play Billing for the in-app SKUs
 * com.personal and com.business. initView builds and connects the billing client, and the
 * connection callbacks keep isConnected, which gates only the SKU details query. A tap on either
 * edition launches the billing flow. The purchase result comes back through onPurchasesUpdated,
 * which stores unlock flags in Pref, opens MainActivity and logs a Facebook app event. The restore
 * links and an already-owned response unlock the edition from purchase history or at once:
 * com.personal sets unlimited_edition, and com.business also sets removeLogo.
 */
package com.app.yadayada.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

public class PricingActivity extends BaseActivity implements PurchasesUpdatedListener, BillingClientStateListener, View.OnClickListener {
    private static String TAG = "PricingActivity";
    public static final String LOG_TAG = "InAppPurchase: ";
    /**
     * Set only by the billing connection callbacks: true after a setup that reports OK, false
     * after a disconnect. getAvailItems skips its query while it is false.
     */
    private boolean isConnected = false;
    private BillingClient mBillingClient;
    /**
     * These are the product ids passed to the store. onClick maps one pair of views to sku1 and
     * the other pair to sku2, and the unlock code compares SKUs against these same literals,
     * ignoring case.
     */
    String sku1 = "com.personal";
    String sku2 = "com.business";
    /**
     * Both SKUs are one-time in-app products, so this type is passed for every flow launched here.
     */
    String skuType = BillingClient.SkuType.INAPP;
    private Button mBtnTryForFree;
    private LinearLayout linearLayout;
    private Button mBanFourNineDollar;
    private Button mBtnNineNineDollar;
    private LinearLayout mLinearFourNineDollar;
    private LinearLayout mLinearNineNineDollar;
    private TextView mTxtPriceTag;
    private TextView mTxtRestoreFourNine;
    private TextView mTxtRestoreNineNine;
    private TextView mTxtPriceOneTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        initView();

    }

    private void
    initView() {
        // The client is created before the click listeners below are set, so each click handler
        // finds it non-null. startConnection returns at once and reports back to
        // onBillingSetupFinished or onBillingServiceDisconnected on this activity.
        mBillingClient = BillingClient.newBuilder(PricingActivity.this).setListener(this).build();
        mBillingClient.startConnection(this);
        mBanFourNineDollar = (Button) findViewById(R.id.btnFourNineDoller);
        mBtnNineNineDollar = (Button) findViewById(R.id.btnNineNineDoller);
        mLinearFourNineDollar = (LinearLayout) findViewById(R.id.linerTwo);
        mLinearNineNineDollar = (LinearLayout) findViewById(R.id.linerThree);
        mTxtRestoreFourNine = (TextView) findViewById(R.id.txtRestoreFourNine);
        mTxtRestoreNineNine = (TextView) findViewById(R.id.txtRestoreNineNine);
        mTxtPriceOneTime = (TextView) findViewById(R.id.txtPriceOneTime);
        // The same HTML string colours the word Restore red on both restore links.
        String source1 = "<font color='red'>" + "Restore" + "</font>" + " from \nprevious download";
        mTxtRestoreFourNine.setText(Html.fromHtml(source1));
        mTxtRestoreNineNine.setText(Html.fromHtml(source1));
        linearLayout = (LinearLayout) findViewById(R.id.linerOne);

        // The card layouts and the buttons share the activity's onClick, which picks the SKU from
        // the view id.
        mBanFourNineDollar.setOnClickListener(this);
        mBtnNineNineDollar.setOnClickListener(this);
        mLinearFourNineDollar.setOnClickListener(this);
        mLinearNineNineDollar.setOnClickListener(this);

        mTxtPriceTag = (TextView) findViewById(R.id.txtPriceTag);

        mBtnTryForFree = (Button) findViewById(R.id.btnFreeTry);

        // Free trial: opens MainActivity, and finishAffinity closes this activity and those below
        // it with the same affinity, so back does not return to pricing.
        mBtnTryForFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MainActivity.class, null, true);
                finishAffinity();
            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(YadaYadaMediaFullActivity.class, null, true);
            }
        });
        // The restore links look the SKU up in purchase history instead of launching a new
        // purchase flow.
        mTxtRestoreFourNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkpurchase("com.personal");
            }
        });
        mTxtRestoreNineNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkpurchase("com.business");
            }
        });

        // is_first_run defaults to false when it was never stored, so a fresh preference file
        // shows the purchase layout; when it is true the trial button is offered instead.
        // INVISIBLE keeps the trial button's space in the layout, while GONE removes the one-time
        // price text entirely.
        Boolean isFirstRun = Pref.getValueboolean(mContext, "is_first_run", false);

        Log.i("SD:", "First Time:-" + isFirstRun);

        if (isFirstRun) {
            mTxtPriceTag.setText(getResources().getString(R.string.price_tag_price));
            mBtnTryForFree.setVisibility(View.VISIBLE);
        } else {
            mTxtPriceTag.setText(getResources().getString(R.string.price_tag_Purchase));
            linearLayout.setVisibility(View.VISIBLE);
            mBtnTryForFree.setVisibility(View.INVISIBLE);
            mTxtPriceOneTime.setVisibility(View.GONE);
        }


    }

    // Restores a previous purchase of the given SKU from the purchase history
    private void checkpurchase(final String sku) {

        // The query is asynchronous. The listener walks every purchase in the history and unlocks
        // only when an entry's SKU equals the requested one, ignoring case. For com.personal only
        // unlimited_edition is set; for com.business removeLogo is set as well. When nothing
        // matches, or the response is not OK, the screen gives no feedback.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                            for (Purchase purchase : purchases) {

                                Log.v(LOG_TAG, "new purchased item" + purchase.getSku());
                                if (sku.equalsIgnoreCase("com.personal")) {
                                    if (purchase.getSku().equalsIgnoreCase("com.personal")) {
                                        Pref.setValueboolean(mContext, "unlimited_edition", true);

                                        startActivity(MainActivity.class, null, true);
                                        Toast.makeText(getApplicationContext(), "Thank you for purchasing YADA YADA! " +
                                                "Tag #goYadaYada on your social posts for a chance to be featured.", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (sku.equalsIgnoreCase("com.business")) {
                                    if (purchase.getSku().equalsIgnoreCase("com.business")) {
                                        Pref.setValueboolean(mContext, "unlimited_edition", true);
                                        Pref.setValueboolean(mContext, "removeLogo", true);
                                        startActivity(MainActivity.class, null, true);
                                        Toast.makeText(getApplicationContext(), "Thank you for purchasing YADA YADA! " +
                                                "Tag #goYadaYada on your social posts for a chance to be featured.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }

                });
    }

    private void getAvailItems() {
        // Sends a details request for both SKUs only while the billing connection is up. The call
        // returns at once, and onClick launches the purchase right after it without waiting for
        // the reply.
        if (isConnected) {
            final List<String> skuList = new ArrayList<>();
            skuList.add(sku1);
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

    @Override
    public void onClick(View v) {
        // Each pair of views stands for one SKU: linerTwo and btnFourNineDoller buy sku1, and
        // linerThree and btnNineNineDoller buy sku2. Any other id does nothing.
        switch (v.getId()) {
            case R.id.linerTwo:
                getAvailItems();
                purchase(sku1, skuType);
                break;
            case R.id.linerThree:
                getAvailItems();
                purchase(sku2, skuType);
                break;

            case R.id.btnFourNineDoller:
                getAvailItems();
                purchase(sku1, skuType);
                break;
            case R.id.btnNineNineDoller:
                getAvailItems();
                purchase(sku2, skuType);
                break;

        }
    }

    private void purchase(final String sku, String skuType) {
        // launchBillingFlow returns a code synchronously. OK only means the store's purchase
        // screen was shown; the final outcome of the purchase is delivered later to
        // onPurchasesUpdated.
        final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        final int responseCode = mBillingClient.launchBillingFlow(PricingActivity.this, flowParams);
        if (responseCode == BillingClient.BillingResponse.OK) {
            // This only logs the purchase history; unlocking after a fresh purchase happens in
            // onPurchasesUpdated.
            checkPurchased();
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // Already owned: unlock the matching edition right away
            if (sku.equalsIgnoreCase("com.personal")) {
                Pref.setValueboolean(mContext, "unlimited_edition", true);
                startActivity(MainActivity.class, null, true);
                Toast.makeText(getApplicationContext(), "Thank you for purchasing YADA YADA! " +
                        "Tag #goYadaYada on your social posts for a chance to be featured.", Toast.LENGTH_SHORT).show();
            } else if (sku.equalsIgnoreCase("com.business")) {
                Pref.setValueboolean(mContext, "unlimited_edition", true);
                Pref.setValueboolean(mContext, "removeLogo", true);
                startActivity(MainActivity.class, null, true);
                Toast.makeText(getApplicationContext(), "Thank you for purchasing YADA YADA! " +
                        "Tag #goYadaYada on your social posts for a chance to be featured.", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(PricingActivity.this, "Cannot Purchase Item. Please Try Again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {

        // Any non-OK setup code leaves isConnected unchanged, so it stays at its initial false
        // until an OK setup arrives.
        if (billingResponseCode == BillingClient.BillingResponse.OK) {
            isConnected = true;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Clearing the flag makes getAvailItems skip its query until onBillingSetupFinished
        // reports OK again.
        isConnected = false;
        Toast.makeText(this, "Connection could not Established. Please Try Again Later..", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

        // There are three outcomes. OK with a list unlocks per SKU, and OK with a null list means
        // nothing was bought. USER_CANCELED and every other code only show a toast. Within the
        // list, each matching purchase sets its flags, starts MainActivity and logs its event, so
        // a list holding both SKUs does this twice. SKUs other than the two known ones are only
        // logged.
        if (responseCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {

                for (int i = 0; i < purchases.size(); i++) {
                    Log.v(LOG_TAG, i + ": " + String.valueOf(purchases.get(i)));
                    if (purchases.get(i).getSku().equalsIgnoreCase("com.personal")) {
                        Pref.setValueboolean(PricingActivity.this, "unlimited_edition", true);
                        startActivity(MainActivity.class, null, true);
                        onFacebookEventSubscribe("com.personal");
                    } else if (purchases.get(i).getSku().equalsIgnoreCase("com.business")) {
                        Pref.setValueboolean(PricingActivity.this, "unlimited_edition", true);
                        Pref.setValueboolean(PricingActivity.this, "removeLogo", true);
                        startActivity(MainActivity.class, null, true);
                        onFacebookEventSubscribe("com.business");
                    }
                }
            } else {
                Toast.makeText(PricingActivity.this, "You have not purchased any thing yet.", Toast.LENGTH_SHORT).show();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(PricingActivity.this, "You have cancelled retrieving list.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(PricingActivity.this, "Something went wrong. Please Try Again Later..", Toast.LENGTH_SHORT).show();
        }
    }

    // Logs a Facebook "Subscribe" app event with the edition's price
    private void onFacebookEventSubscribe(String s) {
        // Debug mode and APP_EVENTS logging are switched on at each call, before a new logger is
        // made. The event carries currency USD and content type social. Its value is 4.99 when s
        // is com.personal and 9.99 for any other string, so com.business logs 9.99.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger mLogger = AppEventsLogger.newLogger(this);
        Bundle yourPixelsParams = new Bundle();
        yourPixelsParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        yourPixelsParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "social");
        if (s.equalsIgnoreCase("com.personal")) {
            mLogger.logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, 4.99, yourPixelsParams);
        } else {
            mLogger.logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, 9.99, yourPixelsParams);
        }
    }

    private void checkPurchased() {
        // Reads the in-app purchase history and only writes each SKU to the verbose log; no
        // preference or screen changes here.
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
