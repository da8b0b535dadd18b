package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the SDK's dialogs: no title, a clear window so the layout draws its own card.
 */
public class RiverDialog extends Dialog {

    public RiverDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Darkens the window behind the layout; alpha 0 is clear, 1 is black.
     */
    protected void setBackgroundAlpha(float alpha) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(Math.round(alpha * 255), 0, 0, 0)));
    }

    protected void fullScreen() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
