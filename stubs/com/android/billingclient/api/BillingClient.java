// Stand-in for the Play billing client (1.x API as this app calls it). There is no store here:
// nothing can be bought, every purchase flow ends unpaid. Only a test may mark a SKU as owned
// (markOwnedForTest); then the flow answers ITEM_ALREADY_OWNED and the history lists it.
// Callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Set<String> ownedSkus = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: marks a SKU as owned, as if bought before. The app never calls this. */
    public static void markOwnedForTest(String sku) {
        synchronized (ownedSkus) {
            ownedSkus.add(sku);
        }
    }

    /** For tests only: forgets every SKU marked owned. */
    public static void clearOwnedForTest() {
        synchronized (ownedSkus) {
            ownedSkus.clear();
        }
    }

    private static List<String> owned() {
        synchronized (ownedSkus) {
            return new ArrayList<>(ownedSkus);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always reports OK at once here, unlike the Play client, which binds to the store
        // service and may fail.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    // An owned SKU is refused with ITEM_ALREADY_OWNED. Otherwise the purchase screen "opens" (OK)
    // and closes with nothing bought: the listener hears USER_CANCELED.
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (owned().contains(params.getSku())) {
            return BillingResponse.ITEM_ALREADY_OWNED;
        }
        // No purchase screen is shown, unlike the Play client: the listener always hears
        // USER_CANCELED with a null list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned()) {
            purchases.add(new Purchase(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(BillingResponse.OK, purchases);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }
}
