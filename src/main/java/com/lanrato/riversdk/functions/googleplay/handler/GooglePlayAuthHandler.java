/*
 * Drives Google sign-in and sign-out by starting GoogleActivity for a result, then turning the
 * result code it returns into AuthCallback calls. authenticate stores the caller's callback in
 * pendingCallbacks, keyed by auth type, and starts the activity with request code 60000 for login
 * or 60001 for logout. onActivityResult later routes by request code to the login or logout
 * handlers, which look up the callback under type 0 or 1. initPlatform only reports success, and
 * dispose drops the stored callbacks.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GooglePlayLoginHelper;

public class GooglePlayAuthHandler extends AuthHandler{

	public static final String LOG_TAG = "GooglePlayAuthHandler";

	/**
	 * Created in the constructor and not used anywhere else in this class.
	 */
	public GooglePlayLoginHelper loginHelper;

	/**
	 * Held until a later authenticate of the same type replaces it or dispose clears it, so a
	 * listener that nothing else references still gets its result.
	 */
	private SparseArray<AuthCallback<Bundle>> pendingCallbacks = new SparseArray<AuthCallback<Bundle>>();

	public GooglePlayAuthHandler() {
		loginHelper = new GooglePlayLoginHelper();
	}

	@Override
	public String getName() {
		return "GooglePlayAuth";
	}

	@Override
	public void init(Context cxt) {
	}
	
	@Override
	public void initPlatform(Context context, PlatformInfo.PlatformConfig config, AuthCallback<Integer> listener){
		if(listener != null) {
	        // Nothing is initialized here; the config is ignored and 1 is reported as success.
	        listener.onSuccess(1);
		}
	}

	@Override
	public void authenticate(Activity context, PlatformInfo.PlatformConfig platformCfg, int type, AuthCallback<Bundle> listener) {
	    // The options Bundle is not read by this handler, so the empty Bundle only satisfies the
	    // signature.
	    authenticate(context, platformCfg, type, new Bundle(), listener);
	}

	@Override
	public void authenticate(Activity context, PlatformInfo.PlatformConfig platformCfg, int type, Bundle options, AuthCallback<Bundle> listener) {
        LogHelper.d(LOG_TAG, "login");
        // type 2 (profile) is not supported and needs no pending callback
        if (type != 2) {
            // Login results are always read back from key 0, so only a callback stored with type 0
            // receives them, even though other unlisted types also start a login.
            pendingCallbacks.put(type, listener);
        }
        switch (type) {
	        default:
	        	// request code 60000: login
	        	startGoogleActivity(context, platformCfg.getAppId(), 60000, platformCfg.getExt());
	            break;
	        case 1:
	        	// request code 60001: logout
	        	startGoogleActivity(context, platformCfg.getAppId(), 60001, platformCfg.getExt());
	            break;
	        case 2:
	        	if(listener != null){
	    	        // Error code 80002 is also the one used for a login service error.
	    	        listener.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
	        	}
	            break;
	    }
	}

	@Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	    LogHelper.i(LOG_TAG, "onActivityResult");
		// Results with any other request code are ignored, so activity results meant for other
		// handlers pass through harmlessly.
		if(requestCode == 60000) {
			handleLoginResult(activity, requestCode, resultCode, data);
		} else if(requestCode == 60001) {
			handleLogoutResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void dispose(Context cxt){
	    // Once cleared, results that arrive for earlier requests find no callback and are dropped.
	    pendingCallbacks.clear();
	}

	private void startGoogleActivity(Activity context, String appId, int reqCode, String screenOrientation){
		Intent intent = new Intent(context, GoogleActivity.class);
		intent.putExtra("SERVER_CLIENT_ID", appId);
		intent.putExtra("REQUEST_CODE", reqCode);
		// portrait unless the config gives a numeric orientation
		int orientationValue = 1;
		if(screenOrientation != null){
			try{
				// For example, "0" gives 0, while a non-numeric ext throws and leaves the value at
				// 1.
				orientationValue = Integer.parseInt(screenOrientation);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
        intent.putExtra("SCREEN_ORIENTATION", orientationValue);
        // The request code is passed both as an extra and as the result code key, so
        // onActivityResult can tell login from logout.
        context.startActivityForResult(intent, reqCode);
	}
	
	// result codes: 30002 service error, 30003 success, 30004 failure
	private void handleLoginResult(Activity context, int requestCode, int resultCode, Intent data){
		// Any other result code, such as a plain cancel, matches no case and leaves the callback
		// without a call.
		switch (resultCode) {
            case GoogleActivity.RESULT_SUCCESS:
            	onLoginSuccess(context, data);
                break;
            case GoogleActivity.RESULT_SERVICE_ERROR:
            	onLoginServiceError(context, data);
                break;
            case GoogleActivity.RESULT_FAILURE:
            	onLoginFailure(context);
                break;
        }
	}
	
	private void onLoginSuccess(Activity context, Intent data){
		AuthCallback<Bundle> callback = getCallback(0);
        if (callback != null) {
            Bundle bundle = new Bundle();
            // A success without result data is reported as a login failure rather than as an empty
            // success.
            if (data != null) {
                String authCode = data.getStringExtra("authCode");
                String idToken = data.getStringExtra("idToken");
                String userId = data.getStringExtra("userId");
                bundle.putString("authCode", authCode);
                bundle.putString("idToken", idToken);
                bundle.putString("userId", userId);
                // The message comes from a string resource, while the three ids are copied from
                // the result Intent and may be null.
                bundle.putString("msg", ResourceUtils.getString(context, "r1_gp_login_success"));
                callback.onSuccess(bundle);
                return;
            }
            onLoginFailure(context);
        }
    }
	
	private void onLoginFailure(Activity context){
		AuthCallback<Bundle> callback = getCallback(0);
		if(callback != null) {
			callback.onFailure(80003, ResourceUtils.getString(context, "r1_gp_login_fail"));
		}
	}

	private void onLoginServiceError(Activity context, Intent data){
		AuthCallback<Bundle> callback = getCallback(0);
		if(callback != null){
            String msg = data == null ? "" : data.getStringExtra("msg");
            String defaultMsg = ResourceUtils.getString(context, "r1_gp_service_connect_fail");
            // The message from the result Intent wins; an empty or missing one, or a null Intent,
            // falls back to the resource text.
            callback.onFailure(80002, StringUtils.isEmpty(msg) ? defaultMsg : msg);
		}
    }

	private AuthCallback<Bundle> getCallback(int type) {
        return pendingCallbacks.get(type);
    }

	private void handleLogoutResult(Activity context, int requestCode, int resultCode, Intent data){
		switch (resultCode) {
            case GoogleActivity.RESULT_SUCCESS:
            	onLogoutSuccess(context, data);
                break;
            case GoogleActivity.RESULT_SERVICE_ERROR:
            	onLogoutServiceError(context, data);
                break;
            case GoogleActivity.RESULT_FAILURE:
            	onLogoutFailure(context);
                break;
        }
	}
	
	private void onLogoutFailure(Activity context){
		// Logout callbacks are stored under type 1; failure reports 80007 and a service error
		// reports 80006.
		AuthCallback<Bundle> callback = getCallback(1);
		if(callback != null) {
			callback.onFailure(80007, ResourceUtils.getString(context, "r1_gp_logout_fail"));
		}
	}

	private void onLogoutServiceError(Activity context, Intent data){
		AuthCallback<Bundle> callback = getCallback(1);
		if(callback != null){
            String msg = data == null ? "" : data.getStringExtra("msg");
            String defaultMsg = ResourceUtils.getString(context, "r1_gp_service_connect_fail");
            callback.onFailure(80006, StringUtils.isEmpty(msg) ? defaultMsg : msg);
		}
    }

	private void onLogoutSuccess(Activity context, Intent data){
		AuthCallback<Bundle> callback = getCallback(1);
        if (callback != null) {
        	Bundle bundle = new Bundle();
            if (data != null) {
                String code = data.getStringExtra("code");
                String msg = data.getStringExtra("msg");
                bundle.putString("code",code);
                bundle.putString("msg", msg);
                callback.onSuccess(bundle);
                return;
            }
            // Unlike login, a logout success without data still reports success, with an empty
            // Bundle.
            callback.onSuccess(bundle);
        }
    }

}
