/*
 * Shows a full-screen account warning that can't be dismissed by back press or by touching
 * outside, with a date shown in red. The layout depends on the GAMECODE entry in SdkInfo: the
 * "mus" code gets its own layout and every other value, including a missing one, gets the default
 * warning layout. Both layouts must provide the same three view ids. Confirm closes the dialog and
 * the support button opens the passport-wrapped FAQ page; each tap is reported to RiverDataMonitor
 * first.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.RiverDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;

public class AccountWarnDialog extends RiverDialog {

    /**
     * Game code compared against the GAMECODE entry to choose the alternative layout.
     */
    public static final String MUS = "mus";

    private TextView contentView;
    private TextView confirmButton;
    private TextView connectServiceButton;

    /**
     * Confirm is the only way out, because cancel and touch-outside are both turned off after the
     * view is set up.
     */
    public AccountWarnDialog(Activity activity, String date) {
        super(activity);
        setBackgroundAlpha(0.4f);
        setupView(activity, date);
        fullScreen();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void setupView(final Activity activity, String date) {
        View content = null;
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");

        // Calling equals on the constant gives false for a null game code, so a missing entry
        // falls through to the default layout.
        if(MUS.equals(gameCode)){
            content = LayoutInflater.from(activity).inflate(
                    ResourceUtils.getLayoutId(activity,"a1_mus_dialog"),null);
        }else{
            content = LayoutInflater.from(activity).inflate(
                    ResourceUtils.getLayoutId(activity,"a1_sdk_dialog_account_warn"),null);
        }

        setContentView(content);
        contentView = content.findViewById(ResourceUtils.getResourceId(activity,"tv_content"));
        confirmButton = content.findViewById(ResourceUtils.getResourceId(activity,"btn_confirm"));
        connectServiceButton = content.findViewById(ResourceUtils.getResourceId(activity,"btn_connect_service"));

        // The date is formatted into the string resource and then found again with indexOf, so the
        // formatted text must contain the date exactly; a 10-character date found at index 14
        // gives a red span from 14 to 24.
        String fullContent = ResourceUtils.getString(getContext(),"a1_sdk_account_warn_content",date);
        int startIndex = fullContent.indexOf(date);
        int endIndex = startIndex + date.length();
        SpannableString spannableString = new SpannableString(fullContent);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                dismiss();
            }
        });
        connectServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.FAQ,null);
                WebViewUtil.openUrl(activity,url);
            }
        });
    }
}
