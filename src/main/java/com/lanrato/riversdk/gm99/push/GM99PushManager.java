/*
 * Platform push handling built on the shared Firebase manager and held as a lazily created
 * singleton. A fetched token is hashed, and the hash is uploaded only when it differs from the
 * stored one; the hash is stored only after the server accepts it. Each notification click is
 * tracked at once and queued by send id, and the queued ids are reported to the server once the
 * user is logged in. Opening a notification routes on its bundle to an in-app page, a browser, a
 * Facebook share followed by a reward request, or the Facebook social screen, using the role held
 * by the float view manager.
 */
package com.lanrato.riversdk.gm99.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.permission.PermissionUtil;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.view.RiverDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99Endpoints;
import com.lanrato.riversdk.gm99.constant.GM99Settings;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;
import com.lanrato.riversdk.gm99.floatmanager.FloatViewManager;
import com.lanrato.riversdk.gm99.request.BusinessCallUtil;
import com.lanrato.riversdk.gm99.request.FloatViewRequestUtil;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * firebase 推送管理类
 */

public class GM99PushManager extends FirebaseManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile GM99PushManager INSTANCE;

    /**
     * Send ids of clicked notifications not yet reported to the server. It lives as long as the
     * singleton, so ids clicked before login wait here until reportPendingClicks drains them.
     */
    private List<String> pendingSendIds = new ArrayList<>();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private GM99PushManager() {
        super();
    }

    @Override
    public void showNoticePermissionDialog(final Activity activity) {
        // The dialog text comes from string resources looked up by name, so all three names must
        // exist in the app's resources.
        NoticePermissionDialog.Builder builder = new NoticePermissionDialog.Builder();
        builder.title = activity.getString(
                ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_title"));
        builder.content = activity.getString(
                ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_content"));
        builder.buttonText = activity.getString(
                ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_btn_text"));
        RiverDialog noticePermissionDialog = new NoticePermissionDialog(activity, builder);
        // Confirming requests the system notification permission; cancelling does nothing.
        builder.dialogCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                PermissionUtil.requestNotificationPermission(activity);
            }

            @Override
            public void onCancel() {

            }
        };
        noticePermissionDialog.show();
    }

    @Override
    public void fetchFirebaseToken(final Activity activity) {
        // The token arrives asynchronously. A failure is only logged, and nothing here retries it.
        FirebaseWrapper.getInstance().getInstanceId(activity, new FirebaseWrapper.InstanceIdCallback<String>() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogHelper.d("FirebaseManager", errorMsg);
            }

            @Override
            public void onSuccess(String token) {
                // The raw token is hashed before it is compared or uploaded, so only the hash is
                // stored or sent from here.
                String sha256Token = EncryptUtil.hashBytes(token.getBytes());
                String savedToken = tokenStore.getToken(activity.getApplicationContext());
                // Uploads only when the hash differs from the saved one, so an unchanged token
                // costs no request. Because the hash is saved only after a successful upload, a
                // failed upload is tried again on the next fetch.
                if (!savedToken.equals(sha256Token)) {
                    uploadFirebaseToken(activity.getApplicationContext(), sha256Token);
                }
            }
        });
    }

    /**
     * Needs a role already reported through the float view manager; without one it shows a toast
     * and stops. Otherwise it dismisses the float view, then starts the social activity with two
     * bundles: role fields and app id under PARAMS_BUNDLE, and the host and secret key under
     * REQUEST_BUNDLE.
     */
    public void openFacebookSocial(Activity activity) {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleInfo = floatViewManager.getRoleData();
        if (roleInfo == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }
        floatViewManager.dismissFloatView(activity);

        Bundle roleBundle = new Bundle();
        roleBundle.putString("serverId", roleInfo.getServerId());
        roleBundle.putString("roleId", roleInfo.getRoleId());
        roleBundle.putString("roleName", roleInfo.getRoleName());
        String facebookAppId = SdkInfo.getInstance().getDataMap().getStringData("FACEBOOK_APP_ID");
        roleBundle.putString("appId", facebookAppId);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("FBSOCIAL_APP_HOST", GM99Endpoints.MFB_APPS_URL);
        requestBundle.putString("SECRETKEY", GM99Settings.SECRET_KEY);

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", roleBundle);
        intent.putExtra("REQUEST_BUNDLE", requestBundle);
        activity.startActivity(intent);
    }

    /**
     * Sends one click statistic. All three outcomes are ignored, so nothing is retried or logged.
     */
    private void reportNotificationClick(Context context, String sendId) {
        BusinessCallUtil.statisticNotificationClick(context, sendId, new RequestResultCallback<String>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onSuccess(int statusCode, String data) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Hands the extras, which include the url and the role fields, to the web launcher as a
     * notification-function page.
     */
    public void openNotificationPage(Activity activity, Bundle bundle) {
        WebViewLauncher.startWebPage(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
    }

    /**
     * On success the hash is saved, but only if a token store exists. Failure and error only log,
     * which leaves the old hash in place so the next fetch uploads again.
     */
    private void uploadFirebaseToken(final Context context, final String token) {
        BusinessCallUtil.uploadFirebaseToken(context, token, new RequestResultCallback<String>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onFailure statusCode = " + statusCode
                        + "errorMsg = " + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onSuccess");
                if (tokenStore != null) {
                    tokenStore.saveToken(context, token);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onError errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * The check outside the lock skips locking once the instance exists. The check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static GM99PushManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GM99PushManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GM99PushManager();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    protected void handleNotificationBundle(Activity activity, Bundle bundle) {
        // It acts only for a non-null bundle, a logged-in user and at least one stored account; in
        // every other case it returns without doing anything.
        if (bundle == null) {
            return;
        }
        if (!UserInformation.getInstance().isLoggedIn()) {
            //未登录，不打开这些功能
            return;
        }
        if (StringUtils.isEmpty(LoginDao.getInstance().getFirstPlayAccount(activity.getApplicationContext()))) {
            //本地没有账号记录
            return;
        }
        String functionType = bundle.getString("FUNCTION_TYPE");
        String functionOpen = bundle.getString("FUNCTION_OPEN");
        String forwardLink = bundle.getString("FORWARD_LINK");
        String jumpUrl = bundle.getString("JUMP_URL");
        // The page URL defaults to FORWARD_LINK and carries the current role's details.
        // A notification that opened the game is handled at login, before the game reports a role:
        // the page then goes without role details.
        RoleData role = FloatViewManager.getInstance().getRoleData();
        // A missing role becomes a RoleData built from three empty strings, so the getters below
        // run on a real object.
        if (role == null) {
            role = new RoleData("", "", "");
        }
        Bundle webExtras = new Bundle();
        webExtras.putString("roleId", role.getRoleId());
        webExtras.putString("roleName", role.getRoleName());
        webExtras.putString("roleLevel", role.getRoleLevel());
        webExtras.putString("serverId", role.getServerId());
        webExtras.putString("url", forwardLink);
        // The first matching branch wins. With no function type and a jump url, the jump url
        // replaces the forward link and opens in-app. Otherwise fb_share and fb_social are chosen
        // by type, then browser and webview by open mode. For example, an empty type, an empty
        // jump url and the open mode webview fall through to the last branch, which loads the
        // forward link. Any other combination does nothing.
        if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
            webExtras.putString("url", jumpUrl);
            openNotificationPage(activity, webExtras);
        } else if ("fb_share".equals(functionType)) {
            // The role passed here may be the one built from empty strings, and it is the role the
            // reward request later sends.
            shareToFacebook(activity, role, forwardLink);
        } else if ("fb_social".equals(functionType)) {
            // This reads the role from the float view manager on its own, so without a reported
            // role it only shows a toast.
            openFacebookSocial(activity);
        } else if ("browser".equals(functionOpen)) {
            WebViewLauncher.openWebPage(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, webExtras);
        } else if ("webview".equals(functionOpen)) {
            openNotificationPage(activity, webExtras);
        }
    }

    @Override
    protected void onNotificationClick(Context context, String sendId) {
        LogHelper.d("GM99FirebaseManager", "onNotificationClick context=" + context + " sendId=" + sendId);
        // Every click is queued and tracked at once, but the server report waits for login. When
        // logged in, all queued ids, this one included, are reported now; when logged out, they
        // stay queued.
        pendingSendIds.add(sendId);
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("sendId", sendId);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", eventData);
        if (UserInformation.getInstance().isLoggedIn()) {
            reportPendingClicks(context);
        }
    }

    public void reportPendingClicks(Context context) {
        // Each queued id is reported once and removed right after its request is issued, without
        // waiting for the result, so a failed report is dropped rather than kept. Removing through
        // the iterator avoids the ConcurrentModificationException that removing from the list
        // inside the loop would throw.
        Iterator<String> it = pendingSendIds.iterator();
        while(it.hasNext()) {
            String sendId = it.next();
            reportNotificationClick(context, sendId);
            it.remove();
        }
    }

    public void shareToFacebook(final Activity activity, final RoleData roleInfo, String forwardLink) {
        // The forward link becomes the shared content url. Cancel and error both route to
        // onFailure, which only logs; only success requests the share reward for the given role.
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = forwardLink;
        SocialAction socialAction = new SocialAction();
        socialAction.setPlatform(PlatformInfo.Platform.FACEBOOK).shareContent(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                LogHelper.i("FirebaseManager", "requestFBShare onSuccess postId=" + data.getString("postId"));
                requestShareReward(activity, roleInfo);
            }

            @Override
            public void onCancel() {
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extData) {
                onFailure(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                LogHelper.w("FirebaseManager", "facebookShare onFailed code = " + errorCode + " msg = " + reason);

            }
        });
    }

    private void requestShareReward(Activity activity, RoleData roleInfo) {
        // The reward result is only logged; nothing is shown to the user from here.
        FloatViewRequestUtil.getShareReward(activity, roleInfo, new RequestResultCallback<JSONObject>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w("FirebaseManager", "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i("FirebaseManager", "getShareReward onSuccess statusCode=" + statusCode
                 + " data=" + StringUtils.toJsonString(data));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "getShareReward onError code=" + errorCode + " msg=" + errorMsg);
            }
        });
    }
}
