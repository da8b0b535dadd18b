/*
 * Serves the floating menu. It fetches the function list from the server, parses it with Gson,
 * cuts it to MAX_MENU_ITEMS and saves it through LoginDao before passing it to the caller.
 * onMenuClick handles a tap on an entry. It needs a logged-in user and role data from
 * FloatViewManager, clears the entry's red point and reports the click. It then dispatches by
 * function type to Facebook sharing, the Facebook social screen, or a URL opened in a web view or
 * browser with role fields. Opening a web view registers a callback that hides the float button
 * while the page shows and shows it again on dismiss.
 */
package com.lanrato.riversdk.gm99.floatmanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.floatmanager.presenter.IFloatViewPresenter;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.floatmanager.FloatViewManager;
import com.lanrato.riversdk.gm99.request.FloatViewRequestUtil;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FloatViewPresenter implements IFloatViewPresenter {
    public static final String TAG = "FloatViewPresenter";
    /**
     * These type values are compared with MenuFunctionInfo.getFUNCTION_TYPE, and OPEN_WEBVIEW and
     * OPEN_BROWSER with getFUNCTION_OPEN.
     */
    public static final String TYPE_FB_SHARE = "fb_share";
    public static final String TYPE_FB_SOCIAL = "fb_social";
    public static final String TYPE_USER_CENTER = "user_center";
    public static final String OPEN_WEBVIEW = "webview";
    public static final String OPEN_BROWSER = "browser";
    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";

    public static final String LABEL_HIDE_WINDOW = "隐藏浮层";
    public static final String LABEL_OPEN_WINDOW = "打开浮层";

    /**
     * Cap applied by trimFunctionList before the list is stored or returned.
     */
    public static final int MAX_MENU_ITEMS = 5;


    public FloatViewPresenter() {
    }

    private void clearRedPoint(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo) {
        // Acts only on entries flagged "1". The flag is set to "0" before the list is saved, so
        // the stored copy keeps the cleared state, and the server is told through setUnreadState.
        if (menuFunctionInfo != null &&"1".equals(menuFunctionInfo.getHAS_RED_POINT()) ) {
            menuFunctionInfo.setHAS_RED_POINT("0");
            setUnreadState(activity, menuFunctionInfo.getFUNCTION_CONFIG_ID());
            // 清除红点后，要刷新功能列表，保存到本地
            refreshFunctionState(activity, functionInfo);
        }
    }

    /**
     * 点击浮标的功能菜单
     * @param activity
     * @param functionInfo
     * @param menuFunctionInfo
     * @return
     */
    @Override
    public boolean onMenuClick(Activity activity, final FunctionInfo functionInfo, final MenuFunctionInfo menuFunctionInfo) {
        // A return of false means the tap was refused and nothing was opened.
        LogHelper.i(TAG, "onClick functionInfo = " + StringUtils.valueOf(menuFunctionInfo));

        //判断是否已登陆
        if(!UserInformation.getInstance().isLoggedIn()){
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return false;
        }

        if (menuFunctionInfo == null) {
            return false;
        }

        // This check comes before clearRedPoint, so a refused tap leaves the red point in place.
        if (FloatViewManager.getInstance().getRoleData() == null) {
            // 角色还可能没有上传
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return false;
        }
       
        //清除红点
        clearRedPoint(activity, functionInfo, menuFunctionInfo);
        
        // 上报浮标点击统计数据：功能名称，功能类型
        statisticClick(activity, "1", menuFunctionInfo.getFUNCTION_NAME(), menuFunctionInfo.getFUNCTION_TYPE());
        //上报埋点
        java.util.Map<String, Object> map = new HashMap<>();
        map.put("button", menuFunctionInfo.getFUNCTION_TYPE());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview", map);
        // Facebook share and social return early. User center only adds a tracking event and then
        // falls through to the URL handling below.
        if (TYPE_FB_SHARE.equals(menuFunctionInfo.getFUNCTION_TYPE())) {
            shareToFacebook(activity, menuFunctionInfo, FloatViewManager.getInstance().getRoleData(), menuFunctionInfo.getFORWARD_LINK());
            statisticClick(activity, "3", "", "1");
            return true;
        } else if (TYPE_FB_SOCIAL.equals(menuFunctionInfo.getFUNCTION_TYPE())) {
            openFacebookSocial(activity);
            return true;
        } else if (TYPE_USER_CENTER.equals(menuFunctionInfo.getFUNCTION_TYPE())) {
            // 上报去个人中心的埋点
            RiverDataMonitor.getInstance().trackUserCenter("open");
        }
        // The role getters are safe here because the role data was checked for null above. These
        // bundle keys are what the web launcher receives.
        Bundle params = new Bundle();
        params.putString("url", menuFunctionInfo.getFORWARD_LINK());
        params.putString("roleId", FloatViewManager.getInstance().getRoleData().getRoleId());
        params.putString("roleName", FloatViewManager.getInstance().getRoleData().getRoleName());
        params.putString("roleLevel", FloatViewManager.getInstance().getRoleData().getRoleLevel());
        params.putString("serverId", FloatViewManager.getInstance().getRoleData().getServerId());

        // If FUNCTION_OPEN matches neither value, nothing opens, yet the method still returns true
        // after clearing the red point and reporting.
        if (OPEN_BROWSER.equals(menuFunctionInfo.getFUNCTION_OPEN())) {
            openBrowser(activity, params);
        } else if (OPEN_WEBVIEW.equals(menuFunctionInfo.getFUNCTION_OPEN())) {
            openWebView(activity, params);
        }
        return true;
    }

    private void refreshFunctionState(Activity activity, FunctionInfo functionInfo) {
        LoginDao.getInstance().setFloatViewFunInfo(activity, functionInfo);
    }

    /**
     * The callback is registered before the page starts, so it is in place when the page reports
     * onViewShow.
     */
    public void openWebView(final Activity activity, Bundle bundle) {
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide(activity);
            }

            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show(activity);
            }
        };

        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        WebViewLauncher.startWebPage(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    /***
     * 去掉第五个元素后面的元素
     * @param functionInfo
     */
    private void trimFunctionList(FunctionInfo functionInfo) {
        // subList(...).clear() removes entries from the backing list in place. For example, eight
        // entries lose indices 5 to 7, and five remain. Gson builds an ArrayList for List fields,
        // so the list can be changed.
        if (functionInfo != null) {
            List<MenuFunctionInfo> elements = functionInfo.getFunction_lists();
            if (elements != null) {
                int sizeList = elements.size();
                if (sizeList > MAX_MENU_ITEMS) {
                    elements.subList(MAX_MENU_ITEMS, sizeList).clear();
                }
            }
        }
    }

    /**
     * Returns the first entry whose FUNCTION_NAME equals the tag. It returns null for missing
     * data, an empty tag or no match.
     */
    private MenuFunctionInfo findMenuFunction(FunctionInfo functionInfo, String tag) {
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0 ||
                StringUtils.isEmpty(tag)) {
            return null;
        }

        MenuFunctionInfo menufunInfo = null;
        int size = functionInfo.getFunction_lists().size();
        for (int i = 0; i < size; i++) {
            MenuFunctionInfo tempInfo = functionInfo.getFunction_lists().get(i);
            if (tag.equals(tempInfo.getFUNCTION_NAME())) {
                menufunInfo = tempInfo;
                break;
            }
        }

        return menufunInfo;
    }

    /**
     * Unlike openWebView, no show/dismiss callback is registered here, so the float button is not
     * hidden.
     */
    public void openBrowser(Activity activity, Bundle bundle) {
        LogHelper.i(TAG, "openBrowser");
        WebViewLauncher.openWebPage(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
    }

    /**
     * Works like openWebView, but the caller picks the web type.
     */
    public void openWebPage(final Activity activity, WebViewUtil.WebType webType, Bundle bundle) {
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                FloatViewManager.getInstance().hide(activity);
            }

            @Override
            public void onViewDismiss() {
                FloatViewManager.getInstance().show(activity);
            }
        };
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
        WebViewLauncher.startWebPage(activity, webType, bundle);
    }

    /***
     * 打开Facebook 好友
     * @param activity
     */
    public void openFacebookSocial(Activity activity) {
        FloatViewManager floatViewManager = FloatViewManager.getInstance();
        RoleData roleData = floatViewManager.getRoleData();
        if(roleData == null){
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info");
            return;
        }

        // The float button is hidden before the social screen starts.
        floatViewManager.hide(activity);
        Bundle params = new Bundle();
        params.putString("serverId", roleData.getServerId());
        params.putString("roleId", roleData.getRoleId());
        params.putString("roleName", roleData.getRoleName());
        params.putString("appId", SdkInfo.getInstance().getDataMap().getStringData("FACEBOOK_APP_ID"));
        // Role fields travel under PARAMS_BUNDLE, and this host and key configuration under
        // REQUEST_BUNDLE.
        Bundle configParams = new Bundle();
        configParams.putString("FBSOCIAL_APP_HOST", "https://social-apps.example/");
        configParams.putString("SECRETKEY", "YOUR_SECRET_KEY");

        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", params);
        intent.putExtra("REQUEST_BUNDLE", configParams);
        activity.startActivity(intent);
    }

    /**
     * 清除功能配置ID标记的点状态
     *
     * @param configId 功能配置ID
     */
    public void setUnreadState(Activity activity, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        // An empty config id sends no request.
        if (StringUtils.isEmpty(configId)) {
            return;
        }
        FloatViewRequestUtil.setUnreadState(activity, configId);
    }

    @Override
    public void statisticClick(Activity activity, String ext, String functionName,
                                     String functionType) {
        LogHelper.w(TAG, "statisticClick ext=" + ext + " function_name=" + functionName + " functionType=" + functionType);
        // Clicks without a function type are not reported.
        if (StringUtils.isEmpty(functionType)) {
            return;
        }
        FloatViewRequestUtil.reportClick(activity, ext, functionName, functionType);
    }

    /***
     * 获取浮标的功能列表，成功后保存到本地
     * @param context
     * @param callback
     */


    @Override
    public void getFunctionList(final Context context, final RequestResultCallback<FunctionInfo> callback) {
        FloatViewRequestUtil.getFunctionList(context, new RequestResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode + " jsonObject = " +
                        StringUtils.valueOf(jsonObject));
                // A null body is turned into onError with code 0.
                if (jsonObject == null) {
                    callback.onError(0, "server error!!!");
                    return;
                }

                Gson gson = GsonUtils.getGson();
                FunctionInfo functionInfo = null;
                try {
                    String jsonStr = jsonObject.toString();
                    functionInfo = gson.fromJson(jsonStr, FunctionInfo.class);
                } catch (Exception e) {
                    // A parse failure also becomes onError with code 0 and the exception text.
                    callback.onError(0, e.toString());
                    return;
                }

                if (functionInfo != null) {
                    // Trimming happens before saving, so the stored copy and the returned one both
                    // hold at most five entries.
                    trimFunctionList(functionInfo);
                    LoginDao.getInstance().setFloatViewUrl(context, functionInfo.getSdk_url());
                    LoginDao.getInstance().setFloatViewFunInfo(context, functionInfo);
                }

                // Success is reported with code 1 whatever the server status was. It can carry a
                // null FunctionInfo, and in that case nothing was stored.
                callback.onSuccess(1, functionInfo);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + statusCode + " error msg = " + errorMsg);
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "getFunsList onError code=" + code + " msg = " + msg);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * 判断是否应该在显示小红点
     *
     * @param functionInfo
     * @return
     */

    @Override
    public boolean hasRedPoint(FunctionInfo functionInfo) {
        // Returns true as soon as any entry is flagged "1". For example, flags "0","1" give true
        // at the second entry.
        if (functionInfo == null || functionInfo.getFunction_lists() == null
                || functionInfo.getFunction_lists().size() == 0) {
            return false;
        }

        int size = functionInfo.getFunction_lists().size();
        for (int i = 0; i < size; i++) {
            MenuFunctionInfo info = functionInfo.getFunction_lists().get(i);
            if ("1".equals(info.getHAS_RED_POINT())) {
                return true;
            }
        }

        return false;
    }

    /***
     * 分享到Facebook
     * @param activity
     * @param menuFunctionInfo
     * @param role
     * @param contentUrl
     */


    public void shareToFacebook(final Activity activity, final MenuFunctionInfo menuFunctionInfo,
                                            final RoleData role, String contentUrl) {
        ShareContent shareContent = new ShareContent();
        // Only the content URL is filled in; the menu entry and role are kept for the reward
        // request after success.
        shareContent.contentUrl = contentUrl;

        SocialAction action = new SocialAction();
        action.setPlatform(PlatformInfo.Platform.FACEBOOK)
                .shareContent(activity, shareContent, new SocialCallback<Bundle>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "facebookShare onFailed code = " + code + " msg = " + msg);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is logged through the failure path with code -1.
                        onFailure(-1, "user cancel!");
                    }

                    @Override
                    public void onSuccess(Bundle params) {
                        LogHelper.i(TAG, "requestFBShare onSuccess postId=" + params.getString("postId"));
                        // The reward is requested, and the extra click report sent, only after a
                        // successful share.
                        fetchShareReward(activity, menuFunctionInfo, role);
                        statisticClick(activity, "3", "", "2");

                    }
                    @Override
                    public void onError(int code, String msg, Map<String, Object> params) {
                        onFailure(code, msg);

                    }
                });
    }


    private void fetchShareReward(final Activity activity, final MenuFunctionInfo functionInfo, RoleData roleData) {
        // The reward response is only logged, and nothing is returned to the caller.
        FloatViewRequestUtil.getShareReward(activity, roleData, new RequestResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + statusCode + " data=" +
                        StringUtils.valueOf(jsonObject));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "getShareReward onError code=" + code + " msg=" + msg);
            }
        });
    }

    // 此处不做处理，始终返回 false
    @Override
    public boolean handleFunctionInfo(Activity activity, FunctionInfo functionInfo) {
        return false;
    }
}
