/*
 * Counts started activities to tell when the whole app moves between foreground and background,
 * and reports each change to an AppStatusListener. onActivityStarted arms willSwitchToForeground
 * and raises the count. onActivityResumed fires onForeground once the screen is interactive.
 * onActivityStopped lowers the count and fires onBackground when it reaches zero. Stops and starts
 * caused by configuration changes are paired through changingConfigActivityCount, and only the
 * first onForeground gets isLaunch true.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 目前只用来监控app前后台切换
 * 
 *
 */
public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {

	public static final String TAG = "RiverDataLifeCallback";
	private AppStatusListener mAppStatusListener;
	public interface AppStatusListener{
		void onForeground(boolean isLaunch);

		void onBackground();
	}

	/**
	 * The listener is called without a null check, so it must be non-null.
	 */
	public RiverDataLifeCallback(AppStatusListener appStatusListener) {
		super();
		this.mAppStatusListener = appStatusListener;
		LogHelper.i(TAG,"RiverDataLifeCallback init thread id="+Thread.currentThread());
	}
	
	private String getActivityName(final Activity activity) {
		return activity.getClass().getCanonicalName();
	}
	
	private int foregroundActivityCount = 0;
	/**
	 * Counts stops skipped because the activity was changing configuration; each later start uses
	 * up one of these instead of raising the count.
	 */
	private int changingConfigActivityCount = 0;
	/**
	 * Set on start and acted on at resume, so the foreground callback waits until an activity is
	 * actually resumed.
	 */
	private boolean willSwitchToForeground = false;
	private boolean isForegroundNow = false;
	private boolean isLaunch = true;// 第一次切到foreground的标记为launch

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		LogHelper.d(TAG,"onActivityCreated" + getActivityName(activity));
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		LogHelper.d(TAG,"onActivityDestroyed " + getActivityName(activity));
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LogHelper.d(TAG,"onActivityPaused " + getActivityName(activity));
	}

	@Override
	public void onActivityResumed(Activity activity) {
		LogHelper.d(TAG,"onActivityResumed "+ getActivityName(activity));

		// 到了resume且屏幕已点亮, 才认为app从 background 切到 foreground
		if (willSwitchToForeground && isInteractive(activity)) {
			isForegroundNow = true;
			LogHelper.d(TAG,"switch to foreground");
			mAppStatusListener.onForeground(isLaunch);
			isLaunch = false;
		}
		
		// Clears the pending switch once in the foreground. If the screen was off at resume, the
		// flag stays set and the next resume with the screen on fires onForeground.
		if (isForegroundNow) {
			// 如果当前是foreground的话,重置
			willSwitchToForeground = false;
		}
	}
	
	/**
     * 判断屏幕是否已点亮
     * @param context
     * @return true表示屏幕已点亮，否则屏幕为暗屏
     */
    private boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager.isInteractive exists from API 20 (KITKAT_WATCH); older versions fall back
        // to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		LogHelper.d(TAG,"onActivitySaveInstanceState " + getActivityName(activity));
	}

	/**
	 * 在 onStart 中 +1, 在 onStop 中 -1, 计数降到0时切换到了后台. <p/>
	 * 
	 * 旋转屏幕等配置变化时跳过计数, 否则会计算错误. <p/>
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		LogHelper.d(TAG,"onActivityStarted " + getActivityName(activity));
		
		if (foregroundActivityCount == 0 || !isForegroundNow) {
			willSwitchToForeground = true;
		}
		
		// This pairs with a skipped decrement in onActivityStopped(). The restart of a recreated
		// activity is not counted again, so the count stays balanced.
		if (changingConfigActivityCount > 0) {
			changingConfigActivityCount--;
			return;
		}
		foregroundActivityCount++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		LogHelper.d(TAG,"onActivityStopped " + getActivityName(activity));
		
		if(activity.isChangingConfigurations()) {
			changingConfigActivityCount++;
			return;
		}
		
		// Example: A starts (1), B starts (2), A stops (1), B stops (0), which triggers
		// onBackground.
		foregroundActivityCount--;
		if (foregroundActivityCount == 0) {
			// 需要在退到后台的时候通知
			isForegroundNow = false;
			mAppStatusListener.onBackground();
		}
	}
}
