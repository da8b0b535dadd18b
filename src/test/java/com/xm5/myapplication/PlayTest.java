package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.ad.AdjustPlatform;
import com.lanrato.riversdk.ad.AppsFlyerPlatform;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import publisher.server.ServerRule;

/** In the game: the role report, Pay and the game's events. */
public class PlayTest extends GameCase {
    /**
     * Its role matches reportRole's r1 and s1, productId is the one added to StoreStandIn, and
     * doid is the order id later checked as cpOrderId on /google_play/submit.
     */
    private static final String PAY = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverId\":\"s1\","
            + "\"productId\":\"dssf_gem_60\",\"rechargeId\":\"60gems\",\"prop\":\"gem\",\"desc\":\"60 gems\","
            + "\"param\":\"\",\"doid\":\"cp-1\",\"dmoney\":60}";

    /**
     * A missing container counts as not shown rather than failing, so await can poll this before
     * the SDK has added the view.
     */
    private boolean floatViewShown() {
        ViewGroup content = game.getWindow().getDecorView()
                .findViewById(ResourceUtils.getResourceId(game, "a1_floatview_contentview_id"));
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theReportedRoleIsSentAndTheFloatViewShows() {
        init();
        login();
        reportRole();

        assertEquals("r1", rule.server.last("/addServer").param("roleId"));
        assertEquals("Hero", rule.server.last("/addServer").param("roleName"));
        ServerRule.await(this::floatViewShown);
    }

    @Test
    public void payAnswersAnErrorWhenTheStoreIsNotPaidAndTheProductWhenItIs() throws Exception {
        StoreStandIn.reset();
        StoreStandIn.addProduct("dssf_gem_60", BillingClient.ProductType.INAPP, 1990000, "USD");
        init();
        login();
        call("Pay", PAY);
        // The billing screen is started for the product, but with the store not set to pay, the
        // game gets an error answer.
        started(GooglePlayV3Activity.class);
        JSONObject error = answer("OnSDKPayError");
        assertEquals(0, error.getInt("statusCode"));
        assertEquals("-1", error.getString("code"));

        // the role's level opened the third-party payment: the player picks Google Play
        StoreStandIn.payNextPurchase();
        call("Pay", PAY);
        // The dialog is shown from the main looper, so await idles it until the latest dialog is
        // the payment picker.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof GM99ThirdPaymentDialog);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "layout_google_play").performClick();
        started(GooglePlayV3Activity.class);
        assertEquals("dssf_gem_60", answer("OnSDKPay").getString("productId"));
        assertEquals("cp-1", rule.server.last("/google_play/submit").param("cpOrderId"));
        // Exactly one callback request means the purchase was reported once.
        assertEquals(1, rule.server.received("/google_play/callback").size());
    }

    @Test
    public void aGameEventReachesEachTracker() {
        init();
        // Cleared after init, so index 0 below is the event this call sent, not one from the logo
        // or from init.
        synchronized (AppsFlyerPlatform.events) {
            AppsFlyerPlatform.events.clear();
        }
        call("SDKTrackGameEvent", "{\"eventName\":\"level_up\",\"eventKey\":\"hero_level\",\"eventValue\":\"10\"}");

        assertEquals("level_up", AppsFlyerPlatform.events.get(0)[0]);
        // The values arrive as a map printed as {key=value}, with eventKey as the key and
        // eventValue as the value.
        assertEquals("{hero_level=10}", String.valueOf(AppsFlyerPlatform.events.get(0)[1]));
        // Firebase and Adjust are checked only for the key, anywhere in their lists, since those
        // lists are not cleared.
        assertTrue(FirebaseAnalytics.events.contains("hero_level"));
        assertTrue(AdjustPlatform.events.stream().anyMatch(e -> "hero_level".equals(e[0])));
    }
}
