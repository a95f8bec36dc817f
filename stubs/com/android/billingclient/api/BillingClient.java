// Stand-in for Google Play Billing: no Play Store here, so it answers unpaid and sells nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final String PRICE = "$2.99";

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This stub always reports OK on the main looper and never calls onBillingServiceDisconnected,
     * whereas Play Billing's connection to the Play Store can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        handler.post(() -> {
            ready = true;
            Log.i(TAG, "onBillingSetupFinished: OK");
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "Billing set up"));
        });
    }

    /**
     * This stub always returns an empty list, where Play Billing returns the account's purchases.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "queryPurchases " + skuType + ": no store here, no purchases");
        return new Purchase.PurchasesResult(new ArrayList<>());
    }

    /**
     * This stub makes up details at a fixed price for every requested SKU, where Play Billing
     * returns only the SKUs the store knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            try {
                details.add(new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", params.getSkuType()).put("price", PRICE).toString()));
            } catch (JSONException e) {
                Log.e(TAG, "querySkuDetailsAsync: " + sku, e);
            }
        }
        Log.i(TAG, "querySkuDetailsAsync " + params.getSkuType() + ": " + details);
        handler.post(() -> responseListener.onSkuDetailsResponse(
                result(BillingResponseCode.OK, "SKU details found"), details));
    }

    /**
     * This stub returns OK but shows no purchase screen and always reports USER_CANCELED, unlike
     * Play Billing, which opens the store's purchase flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.getSku() + ": no store here, the user backs out");
        handler.post(() -> listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "No store here to buy from"), null));
        return result(BillingResponseCode.OK, "Billing flow started");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        Log.i(TAG, "acknowledgePurchase " + params.getPurchaseToken());
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(
                result(BillingResponseCode.OK, "Purchase acknowledged")));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
