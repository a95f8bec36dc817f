/*
 * Gates entry to the app behind a subscription. onCreate picks a TV or phone layout and, when a
 * network is connected, starts a BillingClient. onBillingSetupFinished queries subscriptions, and
 * processPurchases stores them, acknowledges unacknowledged ones, and checks for an auto-renewing
 * monthly SKU. A match opens ArtcastHome; otherwise querySkuDetails runs, and its callback shows
 * the subscription view or an error. The subscribe button starts the billing flow, whose result
 * comes back through onPurchasesUpdated into processPurchases again.
 */
package com.tv.artcasttv;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tv.artcasttv.data.SubscriptionStatus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    private static final String TAG = "BillingLifecycle";

    private Application app;
    private BillingClient billingClient;
    /**
     * Latest purchase list given to processPurchases; null when the query returned nothing.
     */
    private List<Purchase> purchases;
    private List<SubscriptionStatus> subscriptions;

    TextView contentDescription;

    TextView title;

    TextView subtitle;


    Button SubscribeButton;
    ImageView splashScreen;
    LinearLayout container;
    Button exit;

    /**
     * Only ever set to true, so once a matching purchase is seen it stays true for this activity.
     */
    Boolean HasValidsubscription = false;
    // 1: phone/tablet, 2: TV
    Integer APP_MODE = 1;

    NetworkInfo ni = null;
    ConnectivityManager cm = null;
    /**
     * Filled by onSkuDetailsResponse; showSubscriptionView and launchBillingFlow dereference it,
     * so they must only run after it is set.
     */
    private SkuDetails artcastSkuDetails = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiModeManager uiModeManager = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);
        // TV mode loads a separate layout; both layouts must supply every id looked up below.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.e("full", "Running on a TV Device");
            APP_MODE = 2;
            setContentView(R.layout.activity_main_tv);
        } else {
            Log.e("full", "Running on a non-TV Device");
            APP_MODE = 1;
            setContentView(R.layout.activity_main);

        }


        SubscribeButton = (Button) findViewById(R.id.subscribe);
        splashScreen = (ImageView) findViewById(R.id.splashScreen);
        contentDescription = (TextView) findViewById(R.id.contentDescription);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        container = (LinearLayout) findViewById(R.id.container);
        // Hidden until either the subscription view or the error is shown.
        container.setVisibility(View.GONE);
        exit = (Button) findViewById(R.id.exit);

        cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        ni = cm.getActiveNetworkInfo();

        // Without a connection only a toast appears and billing never starts, so the screen stays
        // as laid out.
        if (checkConn(ni)) {
            SetHandlers();
        }


    }

    /**
     * getActiveNetworkInfo returns null when no network is active; that case counts as not
     * connected.
     */
    private boolean checkConn(NetworkInfo ni) {
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            Toast.makeText(this, "Not connected to Internet .", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void SetHandlers() {

        Log.e("full", "start billing client");
        // The listener set here receives onPurchasesUpdated for purchases made through this
        // client.
        billingClient = BillingClient
                .newBuilder(getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.e(TAG, "BillingClient: Start connection...");
            // The connection result arrives asynchronously in onBillingSetupFinished.
            billingClient.startConnection(this);
        }
    }


    private void StartAddSubscriptionFlow() {

        querySkuDetails();
    }

    /**
     * Called only after artcastSkuDetails has been found non-null.
     */
    private void showSubscriptionView() {

        // hide the splash screen
        splashScreen.setVisibility(View.GONE);

        container.setVisibility(View.VISIBLE);
        contentDescription.setText(getString(R.string.subscription_information));
        SubscribeButton.setVisibility(View.VISIBLE);
        Log.e("main", "price :" + artcastSkuDetails.getPrice());
        title.setText("Artcast Monthly Subscription $2.99/Month");
        subtitle.setText("with a 7-day free trial");
        SubscribeButton.requestFocus();

        exit.setVisibility(View.VISIBLE);

    }

    /**
     * Leaves the splash screen visible and hides the subscribe button.
     */
    private void showError() {

        container.setVisibility(View.VISIBLE);
        contentDescription.setText(getString(R.string.subscription_error));
        SubscribeButton.setVisibility(View.GONE);

    }


    private void checkForValidArtcastSubscription() {

        // Needs a non-null purchases list; only processPurchases calls this, and only after that
        // check.
        for (Purchase purchase : purchases) {
            if ("artcast.tv.monthlysubscription".equals(purchase.getSku())) {
                // A matching purchase counts only while it is auto-renewing.
                if (purchase.isAutoRenewing()) {
                    HasValidsubscription = true;
                }
            }
        }

        if (!HasValidsubscription) {
            StartAddSubscriptionFlow();
        } else {
            GoToHomeScreen();
        }

    }

    /**
     * finish closes this activity; System.exit then ends the whole process.
     */
    public void ExitButtonHandler(View v) {
        finish();

        System.exit(0);
    }


    /**
     * The response code returned by launchBillingFlow is ignored; the purchase outcome arrives in
     * onPurchasesUpdated.
     */
    public void SubscribeButtonHandler(View v) {
        launchBillingFlow();
    }

    /**
     * This activity is not finished, so it stays beneath the home screen on the back stack.
     */
    private void GoToHomeScreen() {
        // starts the home screen
        Intent main = new Intent(this, ArtcastHome.class);
        startActivity(main);

    }



    /*
     * Called by BillingClient when connected to Google Play
     * */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        final int responseCode = result.getResponseCode();
        Log.e(TAG, "onBillingSetupFinished: " + responseCode + " " + result.getDebugMessage());
        // Any other code is only logged; no retry or error view follows.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; nothing reconnects the client.
        Log.e(TAG, "onBillingServiceDisconnected");
    }


    /*
     * Called by BillingClient with the result of querySkuDetails()
     * */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuMap) {
        // Returns before the UI is touched, so the splash stays up.
        if (result == null) {
            Log.e(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        final int responseCode = result.getResponseCode();
        final String debugMessage = result.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                // Keeps the last entry whose SKU matches the requested one; other SKUs are
                // ignored.
                for (SkuDetails skuDetail : skuMap) {
                    if(skuDetail.getSku().equals("artcast.tv.monthlysubscription")) {
                        // setting the sku details
                        artcastSkuDetails = skuDetail;
                    }
                }

                Log.e(TAG, ",sku map :" + artcastSkuDetails);

                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // fall through
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                // fall through
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                // fall through
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                // fall through
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                // fall through
            case BillingClient.BillingResponseCode.ERROR:

                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }

        // Runs for every response code; the field persists, so details found by an earlier call
        // still show the subscription view.
        if (artcastSkuDetails == null) {
            showError();

        } else {
            showSubscriptionView();
        }
    }

    /**
     * Synchronous query; the readiness check only logs, and the query runs either way.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.e(TAG, "queryPurchases: SUBS");
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result == null) {
            Log.e(TAG, "queryPurchases: null purchase result");
            // A null result or list is treated as no purchases, which starts the subscription
            // flow.
            processPurchases(null);
        } else {
            if (result.getPurchasesList() == null) {
                Log.e(TAG, "queryPurchases: null purchase list");
                processPurchases(null);
            } else {
                processPurchases(result.getPurchasesList());
            }
        }
    }

    /*
     * Called by the Billing Library when new purchases are detected.
     * */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result == null) {
            Log.e(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        final int responseCode = result.getResponseCode();
        final String debugMessage = result.getDebugMessage();
        Log.e(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A successful purchase re-runs processPurchases, which can lead straight to the
                // home screen.
                if (purchases == null) {
                    Log.e(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            // Leaves the current screen unchanged so the user can try again.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.e(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.e(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: " +
                        "Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    /**
     * Stores the list for checkForValidArtcastSubscription, which reads the field rather than a
     * parameter.
     */
    private void processPurchases(List<Purchase> purchases) {

        this.purchases = purchases;
        if (purchases != null) {
            Log.e(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
            // Acknowledgement requests are sent before the subscription check but finish
            // asynchronously, so the check does not wait for them.
            logAcknowledgementStatus(purchases);
            checkForValidArtcastSubscription();
        } else {
            StartAddSubscriptionFlow();
            Log.e(TAG, "processPurchases: with no purchases");
        }
    }

    /*
     * Log the number of purchases that are acknowledged and not acknowledged,
     * and acknowledge the ones that are not yet acknowledged.
     * */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
                // Each unacknowledged purchase gets its own asynchronous request.
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
        Log.e(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /*
     * Query Google Play Billing for the details of the monthly subscription.
     * The result arrives in onSkuDetailsResponse().
     * */

    public void querySkuDetails() {
        Log.e(TAG, "querySkuDetails");

        List<String> skuList = new ArrayList<>();
        // Asks only for the monthly subscription SKU, the same one matched in
        // checkForValidArtcastSubscription.
        skuList.add("artcast.tv.monthlysubscription");


        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList)
                .build();
        Log.e(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params, this);
    }


    /**
     * Requires artcastSkuDetails to be non-null; returns the launch response code, where OK means
     * only that the purchase screen opened.
     */
    public int launchBillingFlow() {



        Log.e(TAG, ",sku map :" +artcastSkuDetails.toString());


        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(artcastSkuDetails)
                .build();
        Log.e(TAG, "launchBillingFlow: sku: " + billingFlowParams.getSku());

        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        final BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        Log.e(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    public void acknowledgePurchase(String purchaseToken) {
        Log.e(TAG, "acknowledgePurchase");
        final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // The response is only logged; failure is not retried here.
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                final String debugMessage = billingResult.getDebugMessage();
                Log.e(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);
            }
        });
    }

}
