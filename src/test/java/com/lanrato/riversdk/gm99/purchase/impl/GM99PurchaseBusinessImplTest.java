/*
 * Runs GM99PurchaseBusinessImpl's purchase flow against the rule's server and the StoreStandIn
 * billing store. setUp stores a signed-in normal user, starts the resupply manager and puts one
 * product in the store; pay builds the Bundle the game passes and keeps the game's answer as
 * {status, params}. A purchase starts GooglePlayV3Activity, which runPurchaseScreen builds before
 * waiting for the answer and checking that the screen finished. The cases are a paid purchase, an
 * unpaid one, a failed delivery recovered by resupply on the next server report, third-party
 * payment once the server opens it, and a guest sent to upgrade.
 */
package com.lanrato.riversdk.gm99.purchase.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreStandIn;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.resupply.ui.ResupplyManager;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import publisher.server.PublisherServer;
import publisher.server.PurchaseRoutes;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class GM99PurchaseBusinessImplTest {
    private static final String PRODUCT = "dssf_gem_60";

    @Rule
    public ServerRule rule = new ServerRule();

    private Activity game;
    /** The game's Pay answer: {status, params}. */
    private Object[] answer;

    @Before
    public void setUp() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        SdkInfo.getInstance().init(RuntimeEnvironment.getApplication(), "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation user = UserInformation.getInstance();
        user.init(RuntimeEnvironment.getApplication());
        user.setUserId("10000001");
        user.setLoginAccount("player_one");
        user.setUserType(UserType.NORMAL_TYPE);
        ResupplyManager.getInstance().init(RuntimeEnvironment.getApplication());
        // reset runs before addProduct so store state from another test cannot change the owned
        // and consumed counts asserted here.
        StoreStandIn.reset();
        StoreStandIn.addProduct(PRODUCT, BillingClient.ProductType.INAPP, 1990000, "USD");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing answer makes the wait in runPurchaseScreen end only on this test's own
        // callback.
        answer = null;
    }

    /** The game's Pay, as MainActivity hands it to the SDK. */
    private void pay(GM99PurchaseBusinessImpl business) {
        pay(business, "5");
    }

    private void pay(GM99PurchaseBusinessImpl business, String roleLevel) {
        Bundle bundle = new Bundle();
        bundle.putInt("purchaseType", 1);
        bundle.putString("roleId", "r9");
        bundle.putString("roleName", "Knight");
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("serverId", "s1");
        bundle.putString("productId", PRODUCT);
        bundle.putString("cpOrderId", "cp-77");
        bundle.putString("cpProductId", "60gems");
        bundle.putString("tagCurrency", "gem");
        bundle.putString("tagMoney", "60.0");
        bundle.putString("productDesc", "60 gems");
        bundle.putString("remark", "");
        // The lambda only stores the status and params; tests learn the outcome by waiting for
        // answer to become non-null.
        business.startPurchase(game, bundle, (status, params) -> answer = new Object[]{status, params});
    }

    /** Opens the purchase screen the purchase started and waits for the game's answer. */
    @SuppressWarnings("unchecked")
    private Map<String, String> runPurchaseScreen(int status) {
        // getNextStartedActivity takes the intent recorded when the purchase started; setup() then
        // runs the screen's lifecycle, after which the game's answer arrives.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GooglePlayV3Activity.class.getName(), intent.getComponent().getClassName());
        GooglePlayV3Activity screen = Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup().get();
        ServerRule.await(() -> answer != null);
        Map<String, String> params = (Map<String, String>) answer[1];
        // Putting the params in the failure message shows the error code whenever the status is
        // not the expected one.
        assertEquals(String.valueOf(params), status, answer[0]);
        // The screen must have finished itself once it answered the game, whatever the status.
        assertTrue(screen.isFinishing());
        return params;
    }

    private PublisherServer server() {
        return rule.server;
    }

    @Test
    public void paidPurchaseGetsTheServersOrderIsDeliveredAndConsumed() {
        // payNextPurchase makes the store pay the next purchase; the unpaid test leaves it out and
        // its purchase fails.
        StoreStandIn.payNextPurchase();
        pay(new GM99PurchaseBusinessImpl());
        Map<String, String> params = runPurchaseScreen(1);

        assertEquals(PRODUCT, params.get("productId"));
        String orderId = params.get("orderId");
        // The orderId handed to the game is the server's order, starting GM1001, while the store's
        // own id comes back separately as storeOrderId.
        assertTrue(orderId, orderId.startsWith("GM1001"));
        PublisherServer.Received deliver = server().last("/google_play/callback");
        assertEquals(orderId, deliver.param("orderId"));
        // The product price given to addProduct, 1990000, reaches the delivery callback unchanged
        // as localMoney.
        assertEquals("1990000", deliver.param("localMoney"));
        // The server's delivery record maps the store order id to the server order id, so the
        // right order was delivered.
        assertEquals(orderId, PurchaseRoutes.of(server()).deliveries().get(params.get("storeOrderId")));
        // After delivery the purchase is consumed: nothing stays owned and exactly one consume was
        // made.
        assertTrue(StoreStandIn.owned().isEmpty());
        assertEquals(1, StoreStandIn.consumed().size());
    }

    @Test
    public void unpaidPurchaseFailsWithTheChainsCodeAndNothingIsDelivered() {
        pay(new GM99PurchaseBusinessImpl());
        Map<String, String> params = runPurchaseScreen(0);

        // With no payment the game gets status 0 and error code -1; the order was submitted once
        // but never delivered.
        assertEquals("-1", params.get("errorCode"));
        assertEquals(1, server().received("/google_play/submit").size());
        assertTrue(server().received("/google_play/callback").isEmpty());
    }

    @Test
    public void failedDeliverIsLeftForResupplyWhichDeliversItOnItsNextRun() {
        PurchaseRoutes routes = PurchaseRoutes.of(server());
        // With delivery down the store still takes the payment, so the game gets status 0 with
        // error code 20050 and the paid purchase stays owned and unconsumed.
        routes.setDeliverDown(true);
        StoreStandIn.payNextPurchase();
        GM99PurchaseBusinessImpl business = new GM99PurchaseBusinessImpl();
        pay(business);
        assertEquals("20050", runPurchaseScreen(0).get("errorCode"));
        assertEquals(1, StoreStandIn.owned().size());
        assertTrue(routes.deliveries().isEmpty());

        routes.setDeliverDown(false);
        // Reporting the server starts resupply here: the owned purchase is delivered and consumed,
        // and a ResupplyDialog shows the resupply tips text.
        business.reportServerInfo(game, "s1", "r9", "Knight", new GM99PurchaseBusinessImpl());
        ServerRule.await(() -> StoreStandIn.owned().isEmpty() && ShadowDialog.getLatestDialog() instanceof ResupplyDialog);
        assertEquals(1, routes.deliveries().size());
        // The report itself also reached /report_server with the server id that was passed in.
        assertEquals("s1", server().last("/report_server").param("serverId"));
        TextView content = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(game, "tvResupplyContent"));
        assertEquals(ResourceUtils.getString(game, "r1_sdk_purchase_resupply_tips"), content.getText().toString());

        // delivered purchases are not kept: a later run sends nothing
        int sent = server().received("/google_play/callback").size();
        business.reportServerInfo(game, "s1", "r9", "Knight", new GM99PurchaseBusinessImpl());
        // Waiting for the second /report_server request makes sure this run has finished before
        // the callback count is compared.
        ServerRule.await(() -> server().received("/report_server").size() == 2);
        assertEquals(sent, server().received("/google_play/callback").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openThirdPaymentOffersTheChoiceAndThePaymentPageMakesNoOrder() {
        GM99PurchaseBusinessImpl business = new GM99PurchaseBusinessImpl();
        pay(business, "12");
        runPurchaseScreen(0);
        // The second purchase decides from this stored flag, so the test waits until the flag is
        // set before paying again.
        ServerRule.await(() -> UserInformation.getInstance().getPurchaseDao().isThirdPaymentOpen(game));
        // the payment server opened third-party payment for the role: the next purchase asks
        answer = null;
        pay(business, "12");
        // With the flag set, pay shows GM99ThirdPaymentDialog at once instead of starting the
        // purchase screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GM99ThirdPaymentDialog);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(game, "layout_third_payment")).performClick();

        // Choosing third-party payment answers status 2 with error code 20070 and opens a
        // WebViewActivity; the submit count stays at the one from the first purchase, so no new
        // order was made.
        assertEquals(2, answer[0]);
        assertEquals("20070", ((Map<String, String>) answer[1]).get("errorCode"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server().received("/google_play/submit").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unboundGuestIsSentToTheAccountUpgradeAndNoOrderIsMade() {
        // An anonymous user who is not auto-logged-on is stopped before any order, and pay shows
        // an UpdateDialog instead.
        UserInformation.getInstance().setUserType(UserType.ANYNOMOUS_TYPE);
        UserInformation.getInstance().setAutoLogon(false);
        pay(new GM99PurchaseBusinessImpl());
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog checks the binding with the server, answers status 2 with error
        // code -1 and opens a WebViewActivity, while /google_play/submit is never called.
        dialog.findViewById(ResourceUtils.getResourceId(game, "btn_confirm")).performClick();
        assertNotNull(server().last("/check_bind"));
        assertEquals(2, answer[0]);
        assertEquals("-1", ((Map<String, String>) answer[1]).get("errorCode"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server().received("/google_play/submit").isEmpty());
    }
}
