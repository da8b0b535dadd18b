/*
 * Share action that makes Facebook the only social type eligible for a share award and overrides
 * the award host and key with fixed values.
 */
package com.lanrato.riversdk.gm99.share;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.SocialType;

/**
 *游戏分享，用于获取奖励
 */

public class FacebookShareAction extends ShareAction {
	
	public FacebookShareAction(Activity context,SocialType socialType, SDKCallback sdkcallback) {
		super(context,socialType, sdkcallback);
	}
	
	/**
	 * 	FB 支持奖励
	 */
	@Override
	protected boolean isSupportShareAward(SocialType socialType){
		// Compares the enum constant by identity; every other SocialType returns false.
		return (socialType == SocialType.FACEBOOK_TYPE);
	}
	
	/**
	 * FB奖励请求域名
	 */
	@Override
	protected String getAwardHost(){
		return "https://share.platform.example/";
	}
	
	@Override
	public String getSecretKey(){
		return "YOUR_SHARE_SECRET_KEY";
	}
  
}
