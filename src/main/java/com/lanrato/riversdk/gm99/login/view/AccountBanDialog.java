/*
 * Shows a notice that the current account is banned, filled from the AccountBanInfo passed to the
 * constructor. The constructor dims the background, then setupView inflates the layout, writes the
 * date and reason lines and wires two buttons. Confirm only closes the dialog. The support button
 * opens the FAQ page wrapped in a passport login URL from WebViewLauncher.buildPassportUrl,
 * through WebViewUtil.openUrl. Both taps are reported to RiverDataMonitor before the action runs.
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
import com.lanrato.riversdk.core.login.model.AccountBanInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.RiverDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;

public class AccountBanDialog extends RiverDialog {

    private TextView contentView;
    private TextView dateView;
    private TextView reasonView;
    private TextView confirmButton;
    private TextView connectServiceButton;


    public AccountBanDialog(Activity activity, AccountBanInfo banInfo) {
        super(activity);
        setBackgroundAlpha(0.4f);
        setupView(activity, banInfo);
    }

    /**
     * Layout and view ids are looked up by name at runtime through ResourceUtils, so they must
     * match the resource names exactly; activity is final because the support click listener
     * captures it.
     */
    private void setupView(final Activity activity, AccountBanInfo banInfo) {
        View content = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity,"a1_sdk_dialog_account_ban"),null);
        setContentView(content);
        setCanceledOnTouchOutside(false);

        contentView = content.findViewById(ResourceUtils.getResourceId(activity,"tv_content"));

        dateView = content.findViewById(ResourceUtils.getResourceId(activity,"tv_date"));
        reasonView = content.findViewById(ResourceUtils.getResourceId(activity,"tv_reason"));

        // Builds "label：date" with a full-width colon and colours only the date red; the span
        // starts where indexOf first finds the date, so with an 8-character label the date starts
        // at index 9 and the span ends at 9 plus the date length.
        String fullContentDate = ResourceUtils.getString(activity,"a1_sdk_account_ban_date")+"："+banInfo.getDate();
        int startIndexDate = fullContentDate.indexOf(banInfo.getDate());
        int endIndexDate = startIndexDate+banInfo.getDate().length();
        SpannableString spannableString = new SpannableString(fullContentDate);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),startIndexDate,endIndexDate, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateView.setText(spannableString);

        // The reason uses the same label and colon format but stays uncoloured.
        String fullContentReason = ResourceUtils.getString(activity,"a1_sdk_account_ban_reason")+"："+banInfo.getReason();
        reasonView.setText(fullContentReason);

        confirmButton = content.findViewById(ResourceUtils.getResourceId(activity,"btn_confirm"));
        connectServiceButton = content.findViewById(ResourceUtils.getResourceId(activity,"btn_connect_service"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap, passing the listener itself and the clicked view, before the
                // dialog is dismissed.
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                dismiss();
            }
        });
        connectServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                // With a null bundle the FAQ parameters come only from the activity, and that FAQ
                // address becomes the forward target of a passport URL that carries an encrypted
                // token.
                String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.FAQ,null);
                WebViewUtil.openUrl(activity,url);
            }
        });
    }
}
