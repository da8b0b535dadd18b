/*
 * Payment screen view that, once created, inflates its layout into itself, starts the loading
 * animation on the layout's loading image and then starts the purchase.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;

public class GM99PurchaseView extends PurchaseView {
    public static final String TAG = "GM99PurchaseView";

    public GM99PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    private void initView(Activity activity) {
        FrameLayout.inflate(activity, ResourceUtils.getLayoutId(activity, "a1_sdk_activity_googlepay"), this);
        // 显示加载动画
        showAnim((ImageView) findViewById(ResourceUtils.getResourceId(activity, "pay_loading_image")));
    }

    /**
     * The parent's onCreate runs first. The layout is inflated before purchase, so the loading
     * image already exists and is animating when the purchase starts.
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        initView(activity);
        purchase(activity);
    }
}
