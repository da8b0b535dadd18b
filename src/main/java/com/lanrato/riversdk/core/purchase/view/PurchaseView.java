/*
 * Hosts one purchase on an SDK screen. The constructor looks up the shared PurchaseAction by its
 * transaction id. purchase then registers this view on that action, builds a fresh Google Play
 * handler and a fixed list of steps, and hands them to an asynchronous chain that starts at step 0
 * with the Google Play platform info. The chain reports back through onPurchaseEnd, which drops
 * the action from the shared registry and closes the activity. The handler exists only between
 * purchase and onDestroy, where it is released.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.QueryAction;
import com.lanrato.riversdk.core.purchase.action.async.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.business.BasePurchaseBusinessImpl;
import com.lanrato.riversdk.core.purchase.chain.AsyncPurchaseActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseEndListener;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Google Play purchase screen: runs the purchase (taken by the transaction id in its bundle)
 * through its chain: store connection, product details, SDK order id, the store's purchase,
 * delivery, then consumption of the delivered purchase. Back cancels before the next step that
 * allows it; the screen closes when the purchase ends.
 */
public class PurchaseView extends IView implements PurchaseEndListener {

    private static final String TAG = "PurchaseView";

    protected final PurchaseAction purchaseAction;
    private PurchaseHandler purchaseHandler;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // This is null when no action is registered for the id, and purchase then closes the
        // screen at once.
        purchaseAction = PurchaseAction.get(bundle.getString(BasePurchaseBusinessImpl.EXTRA_TRANS_ID));
    }

    protected void showAnim(ImageView imageView) {
        // The pivot sits at half the view's width and half its height, so the image spins about
        // its own centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        // The rotation makes one full turn per second and repeats until the view is cleared. The
        // linear interpolator keeps the speed even through each turn.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    protected void purchase(Activity activity) {
        if (purchaseAction == null) {
            LogHelper.w(TAG, "no purchase to run");
            activity.finish();
            return;
        }
        // The view is set before the chain starts, so the action can reach this view by the time
        // any step ends.
        purchaseAction.setPurchaseView(this);
        purchaseHandler = new GooglePlayPurchaseHandler();
        // The list order is the run order, beginning at index 0 below. Copying into an ArrayList
        // gives a resizable list rather than the fixed-size view that Arrays.asList alone returns.
        List<Action> actions = new ArrayList<>(Arrays.asList(
                new InitAction(InitAction.ACTION_NAME),
                new QueryAction(QueryAction.ACTION_NAME),
                new GetOrderIdAction(GetOrderIdAction.ACTION_NAME),
                new InAppPurchaseAction(InAppPurchaseAction.ACTION_NAME),
                new DeliverAsyncAction(DeliverAsyncAction.ASYNC_ACTION_NAME),
                new ConsumeAction(ConsumeAction.CONSUME_ACTION)));
        new AsyncPurchaseActionChain(activity, actions, 0, purchaseHandler, purchaseAction)
                .proceed(PlatformInfo.getPlatform().get(PlatformInfo.Platform.GOOGLEPLAY));
    }

    @Override
    public void onPurchaseEnd() {
        // The action is removed before the screen finishes, so the registry holds no action for a
        // screen that is gone.
        PurchaseAction.remove(purchaseAction);
        mActivity.finish();
    }

    @Override
    public void onBackPressed() {
        if (purchaseAction != null) {
            purchaseAction.cancel();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // The handler is null when purchase returned early or never ran, because only purchase
        // creates it.
        if (purchaseHandler != null) {
            purchaseHandler.release();
        }
    }
}
