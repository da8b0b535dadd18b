/*
 * Dialog offering a choice between Google Play payment and a third-party payment, plus a close
 * icon. Neither the back key nor an outside touch cancels it, so it closes only through one of its
 * three clickable views. Each tap is tracked, closes the dialog and then reports onCancel,
 * onGooglePlayPayment or onThridPayment to the listener.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.ThirdPaymentDialogListener;
import com.lanrato.riversdk.core.view.RiverDialog;

public class GM99ThirdPaymentDialog extends RiverDialog implements View.OnClickListener {

    private Context context;
    private ImageView closeIcon;
    private View googlePlayLayout;
    private View thirdPaymentLayout;

    private ThirdPaymentDialogListener purchaseAction;

    public GM99ThirdPaymentDialog(Context context, ThirdPaymentDialogListener purchaseAction) {
        super(context);
        this.context = context;
        this.purchaseAction = purchaseAction;
        initView();
        // Both flags are set after initView, leaving the close icon and the two payment layouts as
        // the only ways to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        View view =
                LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_payment"),
                        null);
        setContentView(view);

        closeIcon = view.findViewById(ResourceUtils.getResourceId(context, "ivClose"));
        googlePlayLayout = view.findViewById(ResourceUtils.getResourceId(context, "layout_google_play"));
        thirdPaymentLayout = view.findViewById(ResourceUtils.getResourceId(context, "layout_third_payment"));

        closeIcon.setOnClickListener(this);
        googlePlayLayout.setOnClickListener(this);
        thirdPaymentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses before calling the listener. A null listener only closes the
        // dialog, and a tap on any other view does nothing.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(closeIcon)) {
            dismiss();
            if (purchaseAction != null) {
                purchaseAction.onCancel();
            }
        } else if (v.equals(googlePlayLayout)) {
            dismiss();
            if (purchaseAction != null) {
                purchaseAction.onGooglePlayPayment();
            }
        } else if (v.equals(thirdPaymentLayout)) {
            dismiss();
            if (purchaseAction != null) {
                purchaseAction.onThridPayment();
            }
        }
    }
}
