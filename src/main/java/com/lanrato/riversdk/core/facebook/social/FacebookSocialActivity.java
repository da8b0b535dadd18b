/*
 * Runs the Facebook social center screen for one game role. onCreate checks the role and server
 * settings from the Intent, wires the buttons and starts a signed request for the role's social
 * data. showSocialInfo fills the notice, invite texts, fans link and award id from the reply and
 * decides whether sharing is allowed. Sharing and inviting hand off to the share managers, whose
 * results come back through onActivityResult, and a successful share reloads the data so the
 * button follows the new award state.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareBase;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.social.constants.FacebookAppKeys;
import com.lanrato.riversdk.core.social.constants.ShareConstants;
import com.lanrato.riversdk.core.social.facebook.FacebookShareManager;
import com.lanrato.riversdk.core.social.web.WebRequestUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Facebook social center of one role: the notice, the share with award, friend invites and the
 * fans page. The role (serverId, roleId, roleName, appId) comes in PARAMS_BUNDLE, the social
 * server's host and key in REQUEST_BUNDLE.
 */
public class FacebookSocialActivity extends Activity {
    private static final String TAG = "FacebookSocialActivity";
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";

    /**
     * Role values sent with the info request and used to build the share award; kept for the life
     * of the screen.
     */
    private Bundle roleParams;
    /**
     * Social server host and key, also given to FacebookShareManager.init before any share can
     * start.
     */
    private Bundle requestParams;
    /**
     * These four stay null until the first successful reply and become "" for keys the reply
     * lacks, so an invite before that passes null texts.
     */
    private String awardId;
    private String inviteTitle;
    private String inviteMessage;
    private String fansPage;
    private TextView titleView;
    private TextView noticeView;
    private TextView acceptView;
    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roleParams = getIntent().getBundleExtra(PARAMS_BUNDLE);
        requestParams = getIntent().getBundleExtra(REQUEST_BUNDLE);
        // The screen closes without showing anything when either bundle is absent or the role id,
        // host or key is empty, since the request and the share both need them.
        if (roleParams == null || requestParams == null || StringUtils.isEmpty(roleParams.getString("roleId"))
                || StringUtils.isEmpty(requestParams.getString(FacebookAppKeys.FB_APP_HOST_KEY))
                || StringUtils.isEmpty(requestParams.getString(FacebookAppKeys.SECRET_KEY_NAME))) {
            LogHelper.e(TAG, "the role or the social server settings are missing");
            finish();
            return;
        }
        setContentView(ResourceUtils.getLayoutId(this, "r1_fb_social_center"));
        titleView = findViewById(ResourceUtils.getResourceId(this, "r1_fb_social_title"));
        noticeView = findViewById(ResourceUtils.getResourceId(this, "r1_fb_social_notice"));
        acceptView = findViewById(ResourceUtils.getResourceId(this, "r1_fb_social_accept"));
        shareButton = findViewById(ResourceUtils.getResourceId(this, "r1_fb_social_share"));
        // Stays disabled until showSocialInfo reads a share status of 1, so a share cannot start
        // before an award id has been loaded.
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(ResourceUtils.getResourceId(this, "r1_fb_social_invite")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
        findViewById(ResourceUtils.getResourceId(this, "r1_fb_social_fans")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fansPage is null before the reply and "" when the reply lacks it; both skip the
                // click instead of opening an empty link.
                if (StringUtils.isNotEmpty(fansPage)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fansPage)));
                }
            }
        });
        findViewById(ResourceUtils.getResourceId(this, "r1_fb_social_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Given the same settings before the first load, so the manager holds them before share()
        // can run.
        FacebookShareManager.getInstance().init(requestParams);
        loadSocialInfo();
    }

    private void loadSocialInfo() {
        // A copy of the role bundle is sent, so roleParams itself is never handed to the request
        // code.
        new SocialInfoRequest().load(this, requestParams, new Bundle(roleParams), new RequestResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                showSocialInfo(data);
            }

            @Override
            public void onError(int code, String msg) {
                // Both error paths only toast the message; fields set by an earlier reply stay
                // unchanged.
                ToastUtil.toastByData(FacebookSocialActivity.this, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData(FacebookSocialActivity.this, msg);
            }
        });
    }

    private void showSocialInfo(JSONObject data) {
        // optString and optInt never throw here: a missing key gives "" or 0, so an empty reply
        // shows blank texts, a total of 0 and leaves sharing disabled.
        titleView.setText(data.optString(ShareConstants.NOTICE_TITLE));
        noticeView.setText(data.optString(ShareConstants.NOTICE_MESSAGE));
        acceptView.setText(ResourceUtils.getString(this, "r1_fb_social_accept_total") + data.optInt(ShareConstants.ACCEPT_TOTAL));
        awardId = data.optString(ShareConstants.ID);
        inviteTitle = data.optString(ShareConstants.INVITE_TITLE);
        inviteMessage = data.optString(ShareConstants.INVITE_MESSAGE);
        fansPage = data.optString(ShareConstants.FANS_PAGE);
        // 1: the share award of this role can still be claimed
        shareButton.setEnabled(data.optInt(ShareConstants.FACEBOOK_SHARE_STATUS) == 1);
    }

    private void share() {
        // The award pairs the role from the Intent with the award id of the latest reply.
        ShareAwardInfo info = new ShareAwardInfo(roleParams.getString("serverId"), roleParams.getString("roleId"),
                roleParams.getString("roleName"), awardId);
        FacebookShareManager.getInstance().share(this, info, null, new SocialShareBase.ShareResultCallback() {
            @Override
            public void onFinished(int resultCode, String msg) {
                ToastUtil.toastByData(FacebookSocialActivity.this, msg);
                // Only result code 1 reloads; the reload reads the share status again and enables
                // or disables the button from it.
                if (resultCode == 1) {
                    loadSocialInfo();
                }
            }
        });
    }

    private void invite() {
        SocialShareManager.getInstance().inviteFacebookFriends(this, inviteTitle, inviteMessage, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                // Shows whatever the invite manager put under "msg"; result must not be null, as
                // it is read without a check.
                ToastUtil.toastByData(FacebookSocialActivity.this, result.get("msg"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both managers, since either the share or the invite may have
        // started the activity that returned.
        FacebookShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        SocialShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Signed request for the role's social center data.
     */
    private static class SocialInfoRequest extends WebRequestUtil {
        /**
         * The path is appended to the host with no separator, so the host must end with "/"; the
         * body comes from the key and the role bundle through the inherited buildRequestEntity.
         */
        void load(Activity activity, Bundle settings, Bundle role, final RequestResultCallback<JSONObject> callback) {
            String url = settings.getString(FacebookAppKeys.FB_APP_HOST_KEY) + "ingame/get_social_info";
            HttpRequestManager.getInstance().doPostRequest(activity, url,
                    buildRequestEntity(settings.getString(FacebookAppKeys.SECRET_KEY_NAME), role), true,
                    new JsonCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject result) {
                            // Only a reply accepted by checkResult reaches onSuccess, with code 1;
                            // a missing data object becomes an empty one, so showSocialInfo never
                            // gets null.
                            if (checkResult(result, callback)) {
                                JSONObject data = result.optJSONObject(ShareConstants.DATA);
                                callback.onSuccess(1, data != null ? data : new JSONObject());
                            }
                        }

                        @Override
                        public void callbackError(String errorMsg) {
                            // Transport errors are reported as code 10001 through onError.
                            callback.onError(10001, errorMsg);
                        }
                    });
        }
    }
}
