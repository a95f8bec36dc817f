/*
 * Checks MainActivity, the subscription gate in front of ArtcastHome, and ArtcastHome's crash
 * handler under Robolectric. gate() builds the activity and runs the main looper until the
 * container shows. Tests then call the billing callbacks onSkuDetailsResponse and
 * onPurchasesUpdated directly with built results, and read the billing calls back from the log
 * entries that billingLog() collects. Network and TV mode are set through Robolectric shadows
 * before the activity is built.
 */
package com.tv.artcasttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tv.artcasttv.data.CustomExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GateTest {
    private static final String SKU = "artcast.tv.monthlysubscription";
    private Context ctx;

    @Before
    public void setUp() {
        Host.startFeeds();
        ctx = RuntimeEnvironment.getApplication();
    }

    private MainActivity gate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait runs the looper, for up to ten seconds, until the container is visible, so
        // replies posted to the main thread are handled first.
        assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.container).getVisibility() == View.VISIBLE));
        return activity;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static Purchase purchase(String sku, boolean renewing, boolean acked, String token) throws Exception {
        // Purchase parses this JSON, which carries the product id, the renewal and acknowledged
        // flags and the token the gate is tested on. The signature is a fixed string, and the JSON
        // parse is why this method throws.
        return new Purchase("{\"productId\":\"" + sku + "\",\"autoRenewing\":" + renewing + ",\"acknowledged\":"
                + acked + ",\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> billingLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingStandIn")) {
            out.add(item.msg);
        }
        return out;
    }

    private void assertSubscriptionView(MainActivity a) {
        assertEquals(View.GONE, a.findViewById(R.id.splashScreen).getVisibility());
        assertEquals("Artcast Monthly Subscription $2.99/Month", text(a, R.id.title));
        assertEquals("with a 7-day free trial", text(a, R.id.subtitle));
        assertEquals(a.getString(R.string.subscription_information), text(a, R.id.contentDescription));
        assertTrue(a.findViewById(R.id.subscribe).isFocused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exit).getVisibility());
        // No started activity means the gate kept the user on this screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** With network and no purchase, the SKU is queried and the phone subscription view shows. */
    @Test
    public void noPurchaseShowsSubscriptionView() {
        MainActivity a = gate();
        assertSubscriptionView(a);
        assertTrue(billingLog().contains("queryPurchases subs: no store here, no purchases"));
    }

    /** The TV layout shows the same subscription view with Subscribe focused. */
    @Test
    public void tvShowsSubscriptionView() {
        // Television mode is set before the gate is built, so it inflates the TV layout.
        shadowOf((UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertSubscriptionView(gate());
    }

    /** Without network only the toast shows; billing is never contacted. */
    @Test
    public void noNetworkToastOnly() {
        // A null active network reads as offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single idle runs the start-up work. gate() cannot be used here, as the container never
        // turns visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not connected to Internet .", ShadowToast.getTextOfLatestToast());
        // Exactly one toast and an empty billing log show the gate stopped at the network check.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.splashScreen).getVisibility());
        assertTrue(billingLog().isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The SKU not offered shows the error text and no Subscribe button. */
    @Test
    public void skuNotOfferedShowsError() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // The SKU reply is passed in by hand: an OK result with no details means the monthly SKU
        // is not offered.
        a.onSkuDetailsResponse(ok(), Collections.emptyList());
        assertEquals(View.VISIBLE, a.findViewById(R.id.container).getVisibility());
        assertEquals(a.getString(R.string.subscription_error), text(a, R.id.contentDescription));
        assertEquals(View.GONE, a.findViewById(R.id.subscribe).getVisibility());
    }

    /** A valid subscription opens ArtcastHome and its unacknowledged purchase is acknowledged. */
    @Test
    public void validSubscriptionOpensHome() throws Exception {
        MainActivity a = gate();
        // An auto-renewing, unacknowledged purchase of the monthly SKU is both a valid
        // subscription and acknowledged by its token.
        a.onPurchasesUpdated(ok(), Collections.singletonList(purchase(SKU, true, false, "tok")));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArtcastHome.class.getName(), next.getComponent().getClassName());
        assertTrue(billingLog().contains("acknowledgePurchase tok"));
    }

    /** Another SKU or a monthly purchase not auto-renewing is no subscription; only unacknowledged ones are acknowledged. */
    @Test
    public void purchaseCheck() throws Exception {
        MainActivity a = gate();
        // Neither purchase counts: the first is another SKU, and the second is the right one but
        // not auto-renewing.
        a.onPurchasesUpdated(ok(), Arrays.asList(purchase("artcast.tv.other", true, true, "other"),
                purchase(SKU, false, false, "lapsed")));
        shadowOf(Looper.getMainLooper()).idle();
        assertSubscriptionView(a);
        List<String> log = billingLog();
        // The lapsed purchase is still acknowledged because it was not yet, while the other one
        // was already acknowledged and is left alone.
        assertTrue(log.contains("acknowledgePurchase lapsed"));
        assertFalse(log.contains("acknowledgePurchase other"));
    }

    /** Subscribe starts the billing flow for the monthly SKU; nothing is sold. */
    @Test
    public void subscribeStartsBillingFlow() {
        MainActivity a = gate();
        a.findViewById(R.id.subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The log line shows launchBillingFlow ran for the monthly SKU; the user backing out
        // leaves the gate open and unchanged.
        assertTrue(billingLog().contains("launchBillingFlow " + SKU + ": no store here, the user backs out"));
        assertFalse(a.isFinishing());
        assertSubscriptionView(a);
    }

    /** Exit finishes the activity and ends the process with status 0. */
    @Test
    public void exitEndsProcess() {
        MainActivity a = gate();
        SecurityManager previous = System.getSecurityManager();
        Integer[] status = {null};
        // This SecurityManager allows every permission but notes the code of System.exit and turns
        // the exit into a SecurityException, so the JVM running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            a.findViewById(R.id.exit).performClick();
        } catch (RuntimeException expected) {
            // the blocked System.exit surfaces through the onClick reflection
        } finally {
            // Restored in finally, so later tests run without the hook.
            System.setSecurityManager(previous);
        }
        // Status 0 shows a normal exit, and isFinishing shows the activity was finished too.
        assertEquals(Integer.valueOf(0), status[0]);
        assertTrue(a.isFinishing());
    }

    /** ArtcastHome installs CustomExceptionHandler once; it hands a crash on to the previous handler. */
    @Test
    public void crashHandlerInstalledOnce() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] got = {null};
        // A recording handler is made the default first, so CustomExceptionHandler captures it as
        // the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
        ArtcastHome.ArtCastContent = new LinkedHashMap<>();
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            ActivityController<ArtcastHome> first = Robolectric.buildActivity(ArtcastHome.class).setup();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(installed instanceof CustomExceptionHandler);
            ActivityController<ArtcastHome> second = Robolectric.buildActivity(ArtcastHome.class).setup();
            // Still the same object after a second home, so a crash goes through one
            // CustomExceptionHandler and not a chain of them.
            assertEquals(installed, Thread.getDefaultUncaughtExceptionHandler());
            first.pause().stop().destroy();
            second.pause().stop().destroy();
            RuntimeException crash = new RuntimeException("crash");
            // Calling the handler by hand checks the hand-off without crashing the test thread.
            installed.uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, got[0]);
        } finally {
            // The saved default comes back in finally, so other tests keep their own crash
            // handling.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
