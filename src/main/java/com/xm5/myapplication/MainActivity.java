/*
 * Bridges a Unity game and the RiverSDK library inside one Android activity. Public methods take
 * JSON strings, read fields with JsonData, and pass them to RiverSDKApi calls. Each SDK callback
 * builds a JSON payload whose "func" field names the event and hands it to sendMessageToUnity,
 * which delivers it to the Unity object "SdkObj". Every SDK call uses the riverSDKApi singleton
 * stored in onCreate, so onCreate must run before any other method here. SDKInit starts the SDK,
 * then calls the SDK's onCreate, then registers the account-switch listener, and the lifecycle
 * overrides pass each activity event on to the SDK.
 */
package com.xm5.myapplication;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import org.json.JSONException;

/**
 * Extends the Unity player activity, so Unity rendering and its own lifecycle handling run in
 * super before each SDK call below.
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * Set once in onCreate from the SDK singleton. Every method that calls the SDK dereferences
     * it, so none of them may run before onCreate.
     */
    private RiverSDKApi riverSDKApi;

    /**
     * Log tag used by most log calls here; sendMessageToUnity logs under its own tag instead.
     */
    public static final String TAG = "RiverSDK_AAR";

    private String  apkName = "";
    /**存储从Manifest文件获取的meta-data元数据*/
    private Bundle mBundle;
    /**
     * Sent to Unity as "SafeInsetTop" in the init payload; no method shown here changes it from 0.
     */
    private int SafeInsetTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate:++ ");
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: getInstance++ ");
        // Fetched after super.onCreate and before the tracking call on the next lines, which reads
        // this field through sqSDKTrackGameEvent.
        riverSDKApi = RiverSDKApi.getInstance();
        Log.d(TAG, "onCreate: sqSDKTrackGameEvent++ ");
        // Sends a fixed three-part event through the same helper that SDKTrackGameEvent uses, so
        // it reaches the SDK at every activity creation.
        sqSDKTrackGameEvent("custom_loss", "logo_display", "1");
        Log.d(TAG, "onCreate: --");

        // Pans the window to keep the focused field visible when the soft keyboard opens, instead
        // of resizing the Unity surface.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Attaches keyboard handling to the root content view; onDestroy removes it with
        // RemoveListener.
        KeyboardAdaptation.assistActivity(this.findViewById(android.R.id.content));

    }

    /**
     * sdk初始化
     */
    protected void SDKInit() {
        Log.d(TAG,"SDKInit: ");
        // The result arrives in the callback, not as a return value; code 1 is taken as success
        // here and in every other SDK callback in this class.
        riverSDKApi.sqSDKInit(this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> args) {
                // Logs the init values the callback reads next; keys that are missing print as
                // null.
                Log.d(TAG,"----------sqSDKInit-------------"+code+"   "+args.get("packageName")+"  :"+args.get("gid")+"  :"+args.get("pid")+" :"+args.get("ptCode")+" :"+args.get("device"));

                if (1 == code) {
                    // On success, Unity receives for example
                    // {"func":"OnSDKInit","statusCode":1,"Spid":...,"gid":...,"pid":...,"picode":...,"SafeInsetTop":0,"SDKPlatform":"TWAndroid"},
                    // with the SDK key ptCode sent as "picode".
                    JsonData jsonData = StructureJsonData("OnSDKInit");
                    jsonData.setData("statusCode",code);
                    // Read from the activity's manifest meta-data; an empty string is sent when
                    // the key is missing or the meta-data can't be read.
                    jsonData.setData("Spid",getMetaDataString("Spid"));
                    jsonData.setData("gid",args.get("gid"));
                    jsonData.setData("pid",args.get("pid"));
                    jsonData.setData("picode",args.get("ptCode"));
                    jsonData.setData("SafeInsetTop",SafeInsetTop);
                    jsonData.setData("SDKPlatform","TWAndroid");
                    // Sent to the Unity method OnSDKInit directly, unlike most payloads here,
                    // which go to the default method SDKCallUntiy.
                    sendMessageToUnity(jsonData.toString(),"OnSDKInit");
                    //通知U3D初始化成功了
                } else {
                    String msg = args.get("msg");
                    // The failure payload goes to SDKCallUntiy with func "OnSDKInitFail", and the
                    // SDK's msg is passed through.
                    sendMessageToUnityError(code,msg,"OnSDKInitFail");
                }
            }
        });

        // The SDK's own onCreate runs only after the init request has been made, not from the
        // activity's onCreate.
        riverSDKApi.onCreate(this);

        //SDK registerSwitchAccountCallback
        SetSwitchAccountCallback();
    }

    //sqSDKAutoLogin 自动登录
    public void Login(){
        Log.d(TAG,"SDKAutoLogin: ");
        // Tries to log in without showing a login view; the outcome comes back only through this
        // callback.
        riverSDKApi.sqSDKAutoLogin(this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> args) {
                Log.d(TAG,"SDKAutoLogin: statusCode:"+code);
                String msg;
                if (1 == code) {
                    UserType.toUserType(args.get("userType"));

                    String userId = args.get("userId");
                    String sign = args.get("sign");
                    String timeStamp = args.get("timeStamp");
                    String device = args.get("device");
                    String gameCode = args.get("gameCode");
                    String channelId = args.get("channelId");

                    // On success the payload carries statusCode, userId, sign, timeStamp, the
                    // device under the key "dev", gameCode and channelId, and goes to
                    // SDKCallUntiy.
                    JsonData jsonData = StructureJsonData("OnSDKLogin");
                    jsonData.setData("statusCode",code);
                    jsonData.setData("userId",userId);
                    jsonData.setData("sign",sign);
                    jsonData.setData("timeStamp",timeStamp);
                    jsonData.setData("dev",device);
                    jsonData.setData("gameCode",gameCode);
                    jsonData.setData("channelId",channelId);
                    sendMessageToUnity(jsonData.toString());

                    Log.i(TAG, "userType:    \nuserId:" + userId
                            + "    \nsign:" + sign
                            + "    \ntimeStamp:" + timeStamp
                            + "    \ndev:" + device
                            + "    \ngameCode:" + gameCode
                            + "    \nchannelId:" + channelId);

                } else {
                    msg = args.get("msg");
                    // On failure Unity gets the SDK's code and msg with func "OnSDKLoginFail".
                    sendMessageToUnityError(code,msg,"OnSDKLoginFail");
                }
            }
        });
    }
    public void SetSwitchAccountCallback() {
        Log.d(TAG,"SetSwitchAccountCallback: ");
        // A single persistent listener: it fires on logout and on account switch alike, and the
        // args tell the two apart.
        riverSDKApi.sqSDKSetSwitchAccountCallback( new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> args) {

                String msg;
                if (1 == code) {

                    String isLogout = args.get("isLogout");
                    // Only the exact string "1" means logout; any other value, including a missing
                    // key (null), falls through to the account-switch branch.
                    if ("1".equals(isLogout)) {

                        // Sends the same OnSDKLogout payload as a successful Loginout call, so
                        // Unity handles both paths the same way.
                        JsonData jsonData = StructureJsonData("OnSDKLogout");
                        jsonData.setData("statusCode",code);
                        sendMessageToUnity(jsonData.toString());
                    } else {

                        UserType userType = UserType.toUserType(args.get("userType"));
                        String userId = args.get("userId");
                        String sign = args.get("sign");
                        String timeStamp = args.get("timeStamp");
                        String device = args.get("device");
                        String gameCode = args.get("gameCode");
                        String channelId = args.get("channelId");
                        // Reuses the OnSDKLogin event name, so Unity treats the switched account
                        // as a fresh login. Unlike Login, this payload also carries userType.
                        JsonData jsonData = StructureJsonData("OnSDKLogin");
                        jsonData.setData("statusCode",code);
                        jsonData.setData("userType",userType);
                        jsonData.setData("userId",userId);
                        jsonData.setData("sign",sign);
                        jsonData.setData("timeStamp",timeStamp);
                        jsonData.setData("gameCode",gameCode);
                        jsonData.setData("channelId",channelId);
                        jsonData.setData("dev",device);
                        sendMessageToUnity(jsonData.toString());

                        Log.i(TAG, "userType:    \nuserId:" + userId
                                + "    \nsign:" + sign
                                + "    \ntimeStamp:" + timeStamp
                                + "    \ndev:" + device
                                + "    \ngameCode:" + gameCode
                                + "    \nchannelId:" + channelId);
                    }

                } else {
                    msg = args.get("msg");
                    // Listener failures reach Unity with func "OnSDKError".
                    sendMessageToUnityError(code,msg,"OnSDKError");
                }
            }
        });
    }
    public void Loginout() {
        Log.d(TAG,"Loginout: ");
        // Asks the SDK to log out; success sends only func and statusCode.
        riverSDKApi.sqSDKLogout(this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> args) {
                String msg;
                if (code == 1) {
                    JsonData jsonData = StructureJsonData("OnSDKLogout");
                    jsonData.setData("statusCode",code);
                    sendMessageToUnity(jsonData.toString());
                } else {
                    msg = args.get("msg");
                    sendMessageToUnityError(code,msg,"OnSDKError");
                }
            }
        });
    }
    public void SDKPresentUserCenterView() {
        Log.d(TAG,"SDKPresentUserCenterView: ");
        // Both callbacks only log, so opening or closing the user center sends nothing to Unity.
        ShowViewCallback showCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "userCenter: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "userCenter: onViewDismiss");
            }
        };
        riverSDKApi.sqSDKPresentUserCenterView(this, showCallback);
    }

    /**
     * 上报游戏服区编码 服区编码，角色ID等
     *
     * @param game_info 包含服区与角色信息的JSON字符串
     */
    public void SDKReportServerCode(String game_info) {

        Log.d(TAG,"SDKReportServerCode: "+game_info);
        try {
            // A malformed game_info throws JSONException, which is caught below; nothing is
            // reported to the SDK or to Unity in that case.
            JsonData jsonData = new JsonData(game_info);
            String serverId = jsonData.getDataString("serverId");
            String roleId = jsonData.getDataString("roleId");
            String roleName = jsonData.getDataString("roleName");
            String roleLevel = jsonData.getDataString("roleLevel");
            String vipLevel = jsonData.getDataString("vipLevel");
            String diamonds = jsonData.getDataString("diamonds");//鑽石數量
            String cityLevel = jsonData.getDataString("cityLevel");//城堡等級
            Log.d(TAG,"SDKReportServerCode: "+game_info);
            //上报玩家的区服信息
            Bundle params = new Bundle();
            // Some keys are renamed for the SDK: serverId is sent as serverCode and cityLevel as
            // castleLevel.
            params.putString("serverCode", serverId);  // 游戏服务器编码
            params.putString("roleId", roleId);        // 游戏角色ID
            params.putString("roleName", roleName);    // 游戏角色名字
            params.putString("roleLevel", roleLevel);  // 游戏角色等级
            params.putString("vipLevel", vipLevel);         // VIP等级
            params.putString("diamonds", diamonds);          // 鑽石數量
            params.putString("castleLevel", cityLevel);       // 城堡等級
            riverSDKApi.sqSDKReportServerCode(this, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 购买道具
     */
    public void Pay(String payParam) {
        // Expects a JSON string holding role, server, product and order fields plus a numeric
        // dmoney.
        Log.d(TAG,"payParam: "+payParam);
        try {
            JsonData jsonData = new JsonData(payParam);
            String roleId = jsonData.getDataString("roleId");
            String roleName = jsonData.getDataString("roleName");
            String roleLevel = jsonData.getDataString("roleLevel");
            String serverId = jsonData.getDataString("serverId");
            String productId = jsonData.getDataString("productId");
            String rechargeId = jsonData.getDataString("rechargeId");
            String prop = jsonData.getDataString("prop");
            String desc = jsonData.getDataString("desc");
            String param = jsonData.getDataString("param");
            String doid = jsonData.getDataString("doid");
            // If the double read gives -1, dmoney is read again as an int; for example an int 30
            // becomes 30.0.
            double dmoney = jsonData.getDataDouble("dmoney");
            if (-1 == dmoney){
                int val = jsonData.getDataInt("dmoney");
                dmoney = val;
            }

            // The game field names map to SDK names: doid becomes cpOrderId, rechargeId becomes
            // cpProductId, prop becomes tagCurrency, desc becomes productDesc and param becomes
            // remark.
            Bundle bundle = new Bundle();
            bundle.putInt("purchaseType", 1);                      // 商品類別
            bundle.putString("roleId", roleId);               // 遊戲角色ID
            bundle.putString("roleName", roleName);           // 遊戲角色名稱
            bundle.putString("roleLevel", roleLevel);;        // 遊戲角色等級
            bundle.putString("serverId", serverId);         // 伺服器ID
            bundle.putString("productId", productId);              // 商品ID
            bundle.putString("cpOrderId", doid);                   // CP訂單ID
            bundle.putString("cpProductId", rechargeId);          // CP商品ID
            bundle.putString("tagCurrency", prop);                     // 遊戲幣種
            // String.valueOf on a double always adds a decimal part, so an amount of 30 is sent as
            // "30.0".
            bundle.putString("tagMoney", String.valueOf(dmoney));      // 儲值金額
            bundle.putString("productDesc", desc);                 // 商品説明
            bundle.putString("remark", param);                      // 備註
            riverSDKApi.sqSDKInAppPurchase(this, bundle, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> args) {
                    String msg;
                    // On success only the productId returned by the SDK is passed on to Unity,
                    // with func "OnSDKPay".
                    if (1 == code) {//客户端检测内购成功
                        String productId = args.get("productId");
                        JsonData jsonData = StructureJsonData("OnSDKPay");
                        jsonData.setData("productId",productId);
                        sendMessageToUnity(jsonData.toString());
                    } else {
                        String errorCode = args.get("errorCode");
                        msg = args.get("msg");
                        // Built by hand rather than with sendMessageToUnityError, so that the
                        // SDK's errorCode goes in "code" and the callback status goes separately
                        // in "statusCode".
                        JsonData jsonData = new JsonData();
                        jsonData.setData("code",errorCode);
                        jsonData.setData("statusCode",code);
                        jsonData.setData("msg",msg);
                        jsonData.setData("func","OnSDKPayError");
                        // An empty method name makes sendMessageToUnity use the default
                        // SDKCallUntiy.
                        sendMessageToUnity(jsonData.toString(),"");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Login2() {
        Log.d(TAG,"Login: ");
        // This login view call is posted to the UI thread; on success its payload uses func
        // "OnSDKSwitchAccount" and has no statusCode.
        this.runOnUiThread(new Runnable() {
            public void run() {
                riverSDKApi.sqSDKPresentLoginView(MainActivity.this, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> args) {
                        if (1 == code) {
                            UserType.toUserType(args.get("userType"));

                            String userId = args.get("userId");
                            String sign = args.get("sign");
                            String timeStamp = args.get("timeStamp");
                            String device = args.get("device");
                            String gameCode = args.get("gameCode");
                            String channelId = args.get("channelId");
                            JsonData jsonData = StructureJsonData("OnSDKSwitchAccount");
                            jsonData.setData("userId",userId);
                            jsonData.setData("sign",sign);
                            jsonData.setData("timeStamp",timeStamp);
                            jsonData.setData("dev",device);
                            jsonData.setData("gameCode",gameCode);
                            jsonData.setData("channelId",channelId);
                            sendMessageToUnity(jsonData.toString());

                            Log.i(TAG, "userType:    \nuserId:" + userId
                                    + "    \nsign:" + sign
                                    + "    \ntimeStamp:" + timeStamp
                                    + "    \ndev:" + device
                                    + "    \ngameCode:" + gameCode
                                    + "    \nchannelId:" + channelId);
                        } else {
                            String msg = args.get("msg");
                            sendMessageToUnityError(code,msg,"OnSDKError");
                        }
                    }
                });
            }
        });
        // This second login view call runs on the calling thread; on success its payload uses func
        // "OnSDKLogin", again without statusCode.
        riverSDKApi.sqSDKPresentLoginView(MainActivity.this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> args) {
                String msg;
                if (1 == code) {
                    UserType.toUserType(args.get("userType"));

                    String userId = args.get("userId");
                    String sign = args.get("sign");
                    String timeStamp = args.get("timeStamp");
                    String device = args.get("device");
                    String gameCode = args.get("gameCode");
                    String channelId = args.get("channelId");

                    JsonData jsonData = StructureJsonData("OnSDKLogin");
                    jsonData.setData("userId",userId);
                    jsonData.setData("sign",sign);
                    jsonData.setData("timeStamp",timeStamp);
                    jsonData.setData("dev",device);
                    jsonData.setData("gameCode",gameCode);
                    jsonData.setData("channelId",channelId);
                    sendMessageToUnity(jsonData.toString());

                    Log.i(TAG, "userType:    \nuserId:" + userId
                            + "    \nsign:" + sign
                            + "    \ntimeStamp:" + timeStamp
                            + "    \ndev:" + device
                            + "    \ngameCode:" + gameCode
                            + "    \nchannelId:" + channelId);
                } else {
                    msg = args.get("msg");
                    sendMessageToUnityError(code,msg,"OnSDKError");
                }
            }
        });
    }
    public void SwitchAccount() {
        // Shows the SDK login view from the UI thread, whatever thread called this method.
        this.runOnUiThread(new Runnable() {
            public void run() {
                riverSDKApi.sqSDKPresentLoginView(MainActivity.this, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> args) {
                        if (1 == code) {
                            UserType.toUserType(args.get("userType"));

                            String userId = args.get("userId");
                            String sign = args.get("sign");
                            String timeStamp = args.get("timeStamp");
                            String device = args.get("device");
                            String gameCode = args.get("gameCode");
                            String channelId = args.get("channelId");

                            // The payload has the same fields as a login but uses func
                            // "OnSDKSwitchAccount" and has no statusCode, so Unity can tell a
                            // manual switch from the listener's OnSDKLogin.
                            JsonData jsonData = StructureJsonData("OnSDKSwitchAccount");
                            jsonData.setData("userId",userId);
                            jsonData.setData("sign",sign);
                            jsonData.setData("timeStamp",timeStamp);
                            jsonData.setData("dev",device);
                            jsonData.setData("gameCode",gameCode);
                            jsonData.setData("channelId",channelId);
                            sendMessageToUnity(jsonData.toString());

                            Log.i(TAG, "userType:    \nuserId:" + userId
                                    + "    \nsign:" + sign
                                    + "    \ntimeStamp:" + timeStamp
                                    + "    \ndev:" + device
                                    + "    \ngameCode:" + gameCode
                                    + "    \nchannelId:" + channelId);
                        } else {
                            String msg = args.get("msg");
                            sendMessageToUnityError(code,msg,"OnSDKError");
                        }
                    }
                });
            }
        });
    }
    /**
     * 上报数据
     */
    public void SDKTrackGameEvent(String params) {
        Log.d(TAG,"SDKTrackGameEvent: ");

        try {
            // Expects {"eventName":...,"eventKey":...,"eventValue":...}; a parse failure is caught
            // and the event is dropped.
            JsonData jsonData = new JsonData(params);
            String eventName = jsonData.getDataString("eventName");
            String eventKey = jsonData.getDataString("eventKey");
            String eventValue = jsonData.getDataString("eventValue");
            sqSDKTrackGameEvent(eventName,eventKey,eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shared by SDKTrackGameEvent and onCreate; it logs the three values and passes them to the
     * SDK unchanged.
     */
    public void sqSDKTrackGameEvent(String eventName,String eventKey,String eventValue) {
        Log.d(TAG,"sqSDKTrackGameEvent:  eventName:" + eventName
                + " eventKey:" + eventKey + "  eventValue:" + eventValue);
        riverSDKApi.sqSDKTrackGameEvent(eventName, eventKey, eventValue);
    }

    public void SDKShareToSocialAPP(String params) {
        Log.d(TAG,"SDKShareToSocialAPP: ");
        try {
            JsonData jsonData = new JsonData(params);
            String url = jsonData.getDataString("url");
            Log.d(TAG,"SDKShareToSocialAPP.url: "+url);
            // Shares only the given url to Facebook; the other content arguments are an empty
            // string and null.
            riverSDKApi.sqSDKShareToSocialAPP(this, SocialType.FACEBOOK_TYPE, "", null, url, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> args) {
                    String msg = args.get("msg");
                    // Every result, success or not, is sent through the error helper with func
                    // "OnSDKShareImage", so Unity must check "code" to learn the outcome.
                    sendMessageToUnityError(statusCode,msg,"OnSDKShareImage");
                    Log.i(TAG, "sqSDKShareToSocialAPP onResult statusCode=" + statusCode + " msg=" + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 可以得到游戏内玩家可以邀请的好友信息
     */
    public void SDKFBInGameFriendInfo() {
        Log.d(TAG,"SDKFBInGameFriendInfo: ");
        // Friend and profile data from this callback is only logged; nothing is sent to Unity.
        riverSDKApi.sqSDKFBInGameFriendInfo(this, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String,String> args) {
                String msg = args.get("msg");
                String friendsInfo = args.get("friendsInfo");
                String myFbId = args.get("fbid");
                String accessToken = args.get("accessToken");
                String myFbName = args.get("fb_name");
                String myFbPicture = args.get("picture");
                Log.i(TAG, "sqSDKGetFBFriendInfo onResult "
                        + " msg=" + msg
                        + " friendsInfo=" + friendsInfo
                        + "myFbId=" + myFbId
                        + " myFbName=" + myFbName
                        + " myFbPicture=" + myFbPicture);
            }
        });
    }

    /**
     * 弹出邀请好友列表邀请好友
     */
    public void SDKInviteFBFriends() {
        // Uses fixed title and message strings for the invite dialog; the result is only logged.
        riverSDKApi.sqSDKInviteFBFriends(this, "提示", "快来玩游戏啦", new SDKCallback() {
            @Override
            public void onResult(int code, Map<String ,String> args) {
                String msg = args.get("msg");
                //邀请好友结果返回
                Log.i(TAG, "sqSDKInviteFBFriends onResult statusCode=" + code + " msg=" + msg);
            }
        });
    }

    /**
     * 获取广告渠道预设值
     */
    private void getAdChannelData() {
        // Registers a callback that logs each key/value pair of the ad channel data when code is
        // 1; other codes are ignored.
        riverSDKApi.sqSDKSetAdChannelDataCallback(this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> args) {
                if (code == 1) {
                    for (String key : args.keySet()) {
                        Log.d(TAG, "key: " + key + " ,value: " + args.get(key));
                    }
                }
            }
        });
    }

    /**
     * 显示常见问题的浮窗
     */
    public void SDKPresentFAQView() {
        Log.d(TAG,"SDKPresentFAQView: ");
        // Both callbacks only log, so FAQ view changes are not sent to Unity.
        riverSDKApi.sqSDKPresentFAQView(this, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "faq: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "faq: onViewDismiss");
            }
        });
    }

    /**
     * 打开游戏助手
     */
    public void SDKOpenGameHelper() {
        Log.d(TAG,"SDKOpenGameHelper: ");
        riverSDKApi.sqSDKOpenGameHelper(this);
    }

    public void SDKSetLocalLanguage(String params) {
        Log.d(TAG,"SDKSetLocalLanguage: ");
        try {
            JsonData jsonData = new JsonData(params);
            // The integer is passed to the SDK as is; this method does not check which values are
            // valid.
            int language = jsonData.getDataInt("language");
            riverSDKApi.sqSDKSetLocalLanguage(this, language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开链接
     */
    public void SDKOpenLink(String params) {
        try {
            JsonData jsonData = new JsonData(params);
            // Expects {"url":...}; a parse failure is caught and no view opens.
            String url = jsonData.getDataString("url");
            Log.d(TAG,"SDKOpenLink.url:" + url);
            riverSDKApi.sqSDKOpenLink(this, url, new ShowViewCallback() {

                @Override
                public void onViewShow() {
                    Log.i(TAG, "webview: onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    Log.i(TAG, "webview: onViewDismiss");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化获取元数据bundle
     */
    private void initBundle(){
        try {
            // Caches the meta-data after the first successful read. If the lookup throws, or the
            // activity declares no meta-data, mBundle stays null and the next call tries again.
            if (mBundle == null){
                ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                mBundle = activityInfo.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取元数据 -- String类型
     *
     * @param key 在AndroidManifest.xml配置的 <code><meta-data></code> 标签中 ，关键字key属性对应的名称
     * @return 无该名称的key或者获取异常，返回默认字符串（空字符串）
     */
    public String getMetaDataString(String key) {
        // Uses an empty string as the fallback, so callers such as SDKInit get "" instead of null
        // for a missing key.
        return getMetaDataString(key, "");
    }

    /**
     * 获取元数据 -- String类型
     *
     * @param key          在AndroidManifest.xml配置的 <code><meta-data></code> 标签中 ，关键字key属性对应的名称
     * @param defaultValue 默认返回字符串
     * @return 无该名称的key或者获取异常，则返回 defaultValue字符串
     */
    public String getMetaDataString(String key, String defaultValue) {
        // Loads the cache lazily, so the first call pays for the package manager lookup.
        initBundle();
        if (mBundle == null) {
            return defaultValue;
        }
        // Bundle.getString with a default returns defaultValue only when the key is missing or its
        // value is null, not when the value is an empty string.
        return mBundle.getString(key, defaultValue);
    }

    /**
     * Starts every success payload: a new JsonData with only "func" set, to which callers add
     * their own fields before calling toString.
     */
    public JsonData StructureJsonData(String func){
        JsonData jsonData = new JsonData();
        jsonData.setData("func",func);
        return jsonData;
    }

    public void sendMessageToUnity(String data){
        sendMessageToUnity(data,"");
    }
    /**
     * The func argument picks the Unity method, which is not the same as the payload's "func"
     * field; most callers pass "" and let Unity read the event from the payload.
     */
    public void sendMessageToUnity(String data,String func){
        if ("".equals(func)){
            // Default receiving method; for example sendMessageToUnity(data) reaches
            // SdkObj.SDKCallUntiy.
            func = "SDKCallUntiy";
        }
        // Unity calls the named method on the GameObject named "SdkObj" with data as its single
        // string argument, so a renamed object or method on the Unity side breaks every callback.
        UnityPlayer.UnitySendMessage("SdkObj",func , data);
        Log.d(" sendMessageToUnity", "sendMessageToUnity: SdkObj "+func+" data:"+data);
    }

    /**
     * Builds {"code":code,"msg":msg,"func":func} and sends it to SDKCallUntiy; for example a
     * failed auto login gives {"code":0,"msg":"...","func":"OnSDKLoginFail"} when the SDK returns
     * code 0.
     */
    public void sendMessageToUnityError(int code,String msg,String func){
        JsonData jsonData = new JsonData();
        jsonData.setData("code",code);
        jsonData.setData("msg",msg);
        jsonData.setData("func",func);
        sendMessageToUnity(jsonData.toString(),"");
    }
    /**
     * API生命周期
     */

    @Override
    protected void onStart() {
        Log.d(TAG, "----------onStart-------------");
        super.onStart();
        // Each lifecycle override calls super first and then passes the same event to the SDK.
        riverSDKApi.onStart(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "----------onResume-------------");
        super.onResume();
        riverSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "----------onPause-------------");
        super.onPause();
        riverSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "----------onStop-------------");
        super.onStop();
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "----------onDestroy-------------");
        super.onDestroy();
        // The SDK is told about destruction before the keyboard listener attached in onCreate is
        // removed.
        riverSDKApi.onDestroy(this);
        KeyboardAdaptation.RemoveListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the SDK; getIntent() is not updated here.
        riverSDKApi.onNewIntent(this,intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "----------onActivityResult-------------");
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the request code, result code and data on to the SDK after Unity's own handling.
        riverSDKApi.onActivityResult(this, requestCode, resultCode,data);
    }
}
