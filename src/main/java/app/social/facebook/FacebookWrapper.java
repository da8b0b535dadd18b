/*
 * Drives Facebook login, Graph API profile and friend queries, link, photo and Messenger sharing,
 * and game request dialogs, reporting each outcome through a ResultCallback as success, failure or
 * cancel. Login and dialog results arrive only when the host Activity forwards onActivityResult
 * here. init replaces the static CallbackManager, so it should run before any login or dialog is
 * registered. Login reuses a live access token when it already holds the requested permissions and
 * otherwise starts a LoginManager login; the full-info path then chains a /me Graph request.
 * Friend and profile requests run asynchronously and turn Graph JSON into Bundles keyed by the
 * public constants.
 */
package app.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps Facebook login, sharing, game requests and friends queries.
 * All dialogs and the login manager share one {@link CallbackManager}.
 */
public class FacebookWrapper {
    // friends JSON key
    public static final String INVITE_TOKEN_KEY = "inviteToken";
    /**
     * These keys label the Bundles passed to ResultCallback by the share, game request, friends
     * and profile paths. INVITE_TOKEN_KEY and FBID_KEY both hold a friend's Graph id, and
     * FriendsType decides which one is used.
     */
    public static final String POST_ID_KEY = "postId";
    public static final String REQUEST_KEY = "request";
    public static final String FRIENDS_ID_KEY = "friendsId";
    public static final String FBID_KEY = "fbid";
    public static final String NAME_KEY = "name";
    public static final String PICTURE_KEY = "picture";
    //get facebook access token key
    public static final String BUSINESS_TOKEN_KEY = "businessToken";
    /**
     * ACCESS_TOKEN_KEY and USER_ID_KEY are set on every login success, while PERMISSIONS_KEY and
     * EXPIRATION_KEY are set only by the profile fetch.
     */
    public static final String ACCESS_TOKEN_KEY = "accessToken";
    public static final String USER_ID_KEY = "userId";
    public static final String PERMISSIONS_KEY = "permissions";
    public static final String EXPIRATION_KEY = "expiration";
    public static final String MSG_KEY = "msg";
    private static final String TAG = "FacebookWrapper";
    /**
     * Static, so every FacebookWrapper instance shares it. It is created lazily by
     * getCallbackManager and replaced by init, and callbacks registered on a replaced manager are
     * no longer reached through onActivityResult.
     */
    private static CallbackManager callbackManager;

    /**
     * Succeeds at once, with no UI, when a non-expired token already carries every requested
     * permission other than public_profile. Otherwise it asks login for only the missing ones, or,
     * after an expired or absent token, logs out and requests the full list. Example:
     * [public_profile, user_friends] with a token granting user_friends leaves nothing missing, so
     * the Bundle holds the current token and user id.
     */
    private void requestAccessToken(Activity activity, List<String> permissions, final ResultCallback<Bundle> resultCallback) {
        AccessToken currAccessToken = AccessToken.getCurrentAccessToken();
        if (null != currAccessToken && !currAccessToken.isExpired()) {
            // token already have
            //if the permissions contain some permission which do not in the AccessToken, must
            //request these permissions.
            List<String> needPermissions = getMissingPermissions(permissions);
            // getMissingPermissions has already removed public_profile from the caller's list, so
            // a top-up login started here never re-requests it.
            if (null != needPermissions && needPermissions.size() > 0) {
                loginWithReadPermissions(activity, needPermissions, resultCallback);
            } else {
                String accessToken = currAccessToken.getToken();
                Bundle bundle = new Bundle();
                bundle.putString(ACCESS_TOKEN_KEY, accessToken);
                bundle.putString(USER_ID_KEY, currAccessToken.getUserId());
                resultCallback.onSuccess(bundle);
            }
        } else {
            // logOut acts only when a token object exists, so with no token this step does nothing
            // before the full login.
            logOut();
            // need to login
            loginWithReadPermissions(activity, permissions, resultCallback);
        }
    }

    /**
     * 记录一笔 0.99 USD 的购买事件
     *
     * @param context 应用 context
     */
    public void logPurchase(Context context) {
        // A new logger is created on every call. The amount and currency are fixed, so the caller
        // supplies only the context.
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(new BigDecimal("0.99"), Currency.getInstance("USD"), new Bundle());
    }

    /**
     * This lazy fallback lets callbacks register even when init was never called. A later init
     * still replaces the manager created here.
     */
    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * The handler is registered on the shared manager before login starts, so the result arriving
     * through onActivityResult reaches it. Success reports the new token and user id; failure uses
     * code 0 with the exception text.
     */
    private void loginWithReadPermissions(Activity activity, List<String> permissions, final ResultCallback<Bundle> resultCallback) {
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "requestAccessToken onCancel");
                resultCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "requestAccessToken onError message:" + error.getMessage());
                // An authorization error with a token still present logs out, so the next
                // requestAccessToken sees no token and runs a full login instead of a permission
                // top-up.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                LogHelper.e(TAG, "requestAccessToken FacebookException:" + error);
                if (null != error) {
                    resultCallback.onFailed(0, error.toString());
                }
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                LogHelper.i(TAG, "requestAccessToken onSuccess");
                String accessToken = loginResult.getAccessToken().getToken();
                Bundle bundle = new Bundle();
                bundle.putString(ACCESS_TOKEN_KEY, accessToken);
                bundle.putString(USER_ID_KEY, loginResult.getAccessToken().getUserId());
                resultCallback.onSuccess(bundle);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }


    /**
     * Facebook wrapper initial
     *
     * @param context
     */
    public void init(Context context) {
        // The SDK is initialised only once per process, but each init call creates a fresh
        // CallbackManager.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        callbackManager = CallbackManager.Factory.create();
    }

    public void login(Activity activity, boolean isContainsAllInfo, int behavior, ResultCallback<Bundle> resultCallback) {
        // This is set before either login path below, so LoginManager applies the chosen behavior
        // to this attempt.
        setLoginBehavior(behavior);
        List<String> permissions = new ArrayList<String>();
        // true also requests friends and answers with the full profile Bundle from
        // fetchUserProfile; false answers with just the token and user id.
        if (isContainsAllInfo) {
            permissions.add("public_profile");
            permissions.add("user_friends");
            loginAndFetchProfile(activity, permissions, resultCallback);
        } else {
            permissions.add("public_profile");
            requestAccessToken(activity, permissions, resultCallback);
        }
    }

    /**
     * Reads the current token, so it must run after a token has been obtained. It returns fbid,
     * name, large picture URL, the businessToken literal, token, user id, granted permissions and
     * expiry, all as strings.
     */
    private void fetchUserProfile(final ResultCallback<Bundle> resultCallback) {
        //need after request accessToken
        Bundle params = new Bundle();
        params.putString("fields", "name,picture.type(large)");

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                String id = null;
                String name = null;
                String url = null;
                boolean isSuccess = false;
                String msg = "error";
                String businessToken = "businessToken";
                String accessToken = null;
                String userId = null;
                String permissions = null;
                String expiration = null;
                Bundle bundle = new Bundle();
                try {
                    // Success depends on the HTTP status of the connection, not on the JSON. Any
                    // exception while reading, such as a missing field, is caught below and
                    // reported through onFailed with code 0.
                    if (response.getConnection().getResponseCode() == 200) {
                        isSuccess = true;
                        id = response.getJSONObject().getString("id");
                        name = response.getJSONObject().getString(FacebookWrapper.NAME_KEY);
                        // 返回userName、avatarUrl、accessToken、uid、permissions、expiration
                        String pictureJson = response.getJSONObject().getString(FacebookWrapper.PICTURE_KEY);
                        // The picture field is a nested object. getString returns its JSON text,
                        // which is parsed again to reach data.url.
                        JSONObject picJSONObject = new JSONObject(pictureJson);
                        JSONObject data = picJSONObject.optJSONObject("data");
                        url = data.optString("url");
                        bundle.putString(FacebookWrapper.FBID_KEY, id);
                        bundle.putString(FacebookWrapper.NAME_KEY, name);
                        bundle.putString(FacebookWrapper.PICTURE_KEY, url);
                        bundle.putString(FacebookWrapper.BUSINESS_TOKEN_KEY, businessToken);
                        accessToken = AccessToken.getCurrentAccessToken().getToken();
                        bundle.putString(ACCESS_TOKEN_KEY, accessToken);
                        userId = AccessToken.getCurrentAccessToken().getUserId();
                        bundle.putString(USER_ID_KEY, userId);
                        // permissions holds the granted Set's toString and expiration the Date's
                        // toString, so callers get display text, not structured values.
                        permissions = AccessToken.getCurrentAccessToken().getPermissions().toString();
                        bundle.putString(PERMISSIONS_KEY, permissions);
                        expiration = AccessToken.getCurrentAccessToken().getExpires().toString();
                        bundle.putString(EXPIRATION_KEY, expiration);
                    } else {
                        // When a non-200 response carries no error object, the message stays the
                        // literal "error".
                        if (response.getError() != null) {
                            msg = response.getError().toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.toString();
                    isSuccess = false;
                }

                if (isSuccess) {
                    resultCallback.onSuccess(bundle);
                } else {
                    resultCallback.onFailed(0, msg);
                }
            }
        });

        request.executeAsync();
    }

    /**
     * Chains token acquisition and the profile request. Cancel and failure pass straight through,
     * and the token Bundle from success is discarded because fetchUserProfile reads the current
     * token itself.
     */
    private void loginAndFetchProfile(Activity activity, List<String> permissions, final ResultCallback<Bundle> resultCallback) {

        requestAccessToken(activity, permissions, new ResultCallback<Bundle>() {

            @Override
            public void onCancel() {
                resultCallback.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                resultCallback.onFailed(code, msg);
            }

            @Override
            public void onSuccess(Bundle result) {
                fetchUserProfile(resultCallback);
            }
        });
    }

    public void setLoginBehavior(int behavior) {
        // Only LOGIN_WEB_VIEW selects the web view; any other value, including LOGIN_NATIVE, uses
        // the native app with fallback.
        if (behavior != LoginBehaviorCodes.LOGIN_WEB_VIEW) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        } else {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }
    }

    /**
     * An empty objectId with INVITED means no action type or object id is set; recipients come
     * from friendList.
     */
    public void inviteFriends(Activity activity, String message, String title, String[] friendList, ResultCallback<Bundle> resultCallback) {
        showGameRequestDialog(activity, title, message, "", friendList, FriendsType.INVITED, resultCallback);
    }


    public void getInGameFriends(ResultCallback<Bundle[]> resultCallback) {
        LogHelper.i(TAG, "facebookGetInGameFriendsInfo");
        // Friends come back with their ids under FBID_KEY because the type is INGAME.
        fetchFriends("me/friends", FriendsType.INGAME, resultCallback);
    }

    public void sendGameRequest(Activity activity, String message, String title, String objectId, String[] friendList, ResultCallback<Bundle> resultCallback) {
        // INGAME makes the request a SEND action carrying objectId.
        showGameRequestDialog(activity, title, message, objectId, friendList, FriendsType.INGAME, resultCallback);
    }

    /**
     * Success hands back the post id string. The dialog is built and shown only when ShareDialog
     * can show link content.
     */
    public void shareLink(Activity activity, String title, String description, String iconUrl, String goUrl, final ResultCallback<String> resultCallback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookShare onCancel");
                resultCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookShare onError error:" + error);
                if (null != error) {
                    resultCallback.onFailed(0, error.toString());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookShare onSuccess");
                resultCallback.onSuccess(result.getPostId());
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(goUrl))
                    .setImageUrl(Uri.parse(iconUrl))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * 获取可邀请的好友列表
     */
    public void getInvitableFriends(ResultCallback<Bundle[]> resultCallback) {
        LogHelper.i(TAG, "facebookGetInvitableFriendsInfo");
        // INVITED stores each friend's id under INVITE_TOKEN_KEY instead of FBID_KEY.
        fetchFriends("me/invitable_friends", FriendsType.INVITED, resultCallback);

    }

    /**
     * 通过 Messenger 分享链接
     *
     * @param activity
     * @param goUrl
     * @param resultCallback
     */
    public void shareMessenger(Activity activity, String goUrl, final ResultCallback<String> resultCallback) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "messengerShare onCancel");
                resultCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "messengerShare onError error:" + error);
                if (null != error) {
                    resultCallback.onFailed(0, error.toString());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "messengerShare onSuccess");
                resultCallback.onSuccess(result.getPostId());
            }
        });

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(goUrl))
                .build();
        // When Messenger cannot show link content, the caller gets code -2, the same code
        // sharePhoto uses.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            messageDialog.show(content);
        } else {
            String msg = "MessageDialog can not show content! or not install Messager";
            LogHelper.e(TAG, msg);
            resultCallback.onFailed(-2, "please install Facebook app!");
        }
    }

    /**
     * 分享本地图片
     *
     * @param activity
     * @param filePath
     * @param resultCallback
     */
    public void sharePhoto(Activity activity, String filePath, final ResultCallback<Bundle> resultCallback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookSharePhoto onCancel");
                resultCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookSharePhoto onError error:" + error.getMessage());
                if (null != error) {
                    resultCallback.onFailed(0, error.getMessage());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookSharePhoto onSuccess");
                Bundle bundle = new Bundle();
                bundle.putString(POST_ID_KEY, result.getPostId());
                resultCallback.onSuccess(bundle);
            }
        });
        // The file path becomes a file Uri. Code -2 reports that the dialog cannot show photo
        // content.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            Uri imageUrl = Uri.fromFile(new File(filePath));
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(imageUrl)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        } else {
            resultCallback.onFailed(-2, "please install Facebook app!");
        }

    }


    public void logOut() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Mutates the caller's list by removing public_profile, then returns the requested permissions
     * that the current token lacks, so a current token is required. If the token reports no
     * granted permissions at all, the result is empty and nothing extra is requested. Example:
     * [public_profile, user_friends] with granted {public_profile} gives [user_friends].
     */
    private List<String> getMissingPermissions(List<String> permissions) {
        removePublicProfile(permissions);
        List<String> missingPermissions = new ArrayList<String>();
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        Set<String> grantedPermissions = currentAccessToken.getPermissions();
        if (null == permissions || null == grantedPermissions || grantedPermissions.size() == 0) {
            return missingPermissions;
        }

        for (String permission : permissions) {
            if (!grantedPermissions.contains(permission)) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    /**
     * Must be called from the host Activity's onActivityResult. It is the route by which login and
     * dialog results reach the callbacks registered on the shared manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests id, name and large picture with a limit of 200 and reads only this one response, so
     * further pages are not fetched. On failure it reports the response error, or the literal
     * "error", with code 0.
     */
    private void fetchFriends(String path, final FriendsType friendsType, final ResultCallback<Bundle[]> resultCallback) {
        LogHelper.i(TAG, "getFriendsInfo type:" + friendsType.toString());
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.type(large)");
        parameters.putInt("limit", 200);
        GraphRequest fbRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                path,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject graphObject = response.getJSONObject();
                        Bundle[] friends = parseFriends(graphObject, friendsType);
                        if (friends != null) {
                            LogHelper.e(TAG, "doGraphRequestForGetFriends graphObject.toString:" + graphObject.toString());
                            // Success needs a JSON body whose friends all parsed.
                            resultCallback.onSuccess(friends);
                        } else {
                            String error = "error";
                            if (response.getError() != null) {
                                error = response.getError().toString();
                            }
                            LogHelper.e(TAG, "doGraphRequestForGetFriends onCompleted error:" + error);
                            resultCallback.onFailed(0, error);
                        }
                    }
                });
        fbRequest.executeAsync();

    }

    /**
     * @param jsonObject {@link JSONObject} facebook get friends request return graph JSONObject
     * @param type       {@link FriendsType} judge friends type:{ Invited,Ingame }
     * @return Bundle[]  Parse JSON data to Bundle array.
     */
    private Bundle[] parseFriends(JSONObject jsonObject, FriendsType type) {
        // Returns null when there is no "data" array or an entry fails to parse.
        Bundle[] friendsArray = null;
        if (jsonObject != null) {
            try {
                JSONArray data = jsonObject.getJSONArray("data");
                // The array is sized from data, so an empty list gives a zero-length array, which
                // fetchFriends treats as success. Example: a data entry with id "7", name "A" and
                // picture.data.url "u", fetched as INGAME, gives one Bundle {fbid: "7", name: "A",
                // picture: "u"}.
                friendsArray = new Bundle[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONObject friend = data.getJSONObject(i);
                    Bundle bundle = new Bundle();
                    // The same Graph id goes under INVITE_TOKEN_KEY for invitable friends and
                    // under FBID_KEY for in-game friends.
                    if (FriendsType.INVITED == type) {
                        bundle.putString(INVITE_TOKEN_KEY, friend.optString("id"));
                    } else {
                        bundle.putString(FBID_KEY, friend.optString("id"));
                    }
                    bundle.putString(FacebookWrapper.NAME_KEY, friend.optString("name"));
                    JSONObject picture = friend.optJSONObject("picture");
                    JSONObject friendPictureObj = picture.optJSONObject("data");
                    bundle.putString(PICTURE_KEY, friendPictureObj.optString("url"));
                    friendsArray[i] = bundle;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A partly filled array is discarded, so callers never see null slots from a
                // failed entry.
                friendsArray = null;
            }
        }

        return friendsArray;
    }

    private void showGameRequestDialog(final Activity activity, String title, String message, String objectId, String[] friendList, final FriendsType type, final ResultCallback<Bundle> resultCallback) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            // There is one Bundle per dialog registration, and it is filled only on success.
            Bundle bundle = new Bundle();

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "showRequestDialog onCancel type=" + type.toString());
                resultCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {

                LogHelper.e(TAG, "showRequestDialog onError type=" + type.toString() + " error:" + error.getMessage());
                if (null != error) {
                    resultCallback.onFailed(0, error.toString());
                }
            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LogHelper.i(TAG, "showRequestDialog onSuccess type=" + type.toString());
                bundle.putString(REQUEST_KEY, result.getRequestId());
                // The cast relies on the SDK returning the recipients as an ArrayList.
                bundle.putStringArrayList(FRIENDS_ID_KEY, (ArrayList<String>) result.getRequestRecipients());
                resultCallback.onSuccess(bundle);
            }
        });

        GameRequestContent.Builder content = new GameRequestContent.Builder();
        StringBuilder selectedFriends = new StringBuilder();
        // Recipients are joined with commas. Example: {"a", "b"} builds "a,b," and cutting the
        // trailing comma gives "a,b". An empty array sets no recipients, and so does null.
        if (null != friendList) {
            for (String friend : friendList) {
                selectedFriends.append(friend);
                selectedFriends.append(",");
            }
            // drop the trailing comma
            if (selectedFriends.length() > 0) {
                content.setTo(selectedFriends.substring(0, selectedFriends.length() - 1));
            }
        }
        content.setTitle(title);
        content.setMessage(message);
        // Only in-game requests carry an action type and object id; invites send just the title,
        // message and recipients.
        if (FriendsType.INGAME == type) {
            content.setActionType(GameRequestContent.ActionType.SEND);
            content.setObjectId(objectId);
        }

        GameRequestContent requestContent = content.build();

        requestDialog.show(requestContent);
    }

    /**
     * Removes public_profile before the permissions are compared with the granted ones.
     *
     * @param permissions
     */
    private void removePublicProfile(List<String> permissions) {
        // Null or empty lists are left alone. Otherwise only the first public_profile entry is
        // removed, and the caller's own list changes.
        if (null == permissions || permissions.size() == 0) {
            return;
        }

        permissions.remove("public_profile");
    }

    //....................................inner enum
    enum FriendsType {INVITED, INGAME}

    //.....................................inner interface
    public interface ResultCallback<T> {
        /**
         * The failure codes used in this class are 0 for SDK and Graph errors and -2 when a share
         * dialog cannot be shown.
         */
        void onSuccess(T result);

        void onFailed(int code, String msg);

        void onCancel();
    }

    /**
     * login behavior codes
     */
    private static class LoginBehaviorCodes {
        public static final int LOGIN_NATIVE = 1;
        public static final int LOGIN_WEB_VIEW = 2;
    }

}
