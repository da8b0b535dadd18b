/*
 * Singleton entry point that forwards SDK analytics calls to one event handler and adds its own
 * filtering plus a periodic play-time report. init(Context) registers the enabled built-in
 * trackers, takes one default analytics from each and builds the TrackEventHandler. Until then
 * mTrackEventHandler is null and each track method that checks it does nothing. A HandlerThread
 * reposts MSG_TRACK_PLAY_TIME to itself every period to report play time. The lifecycle listener
 * stops that loop on background after saving the time already spent in the period, and restarts it
 * on foreground with only the remaining delay.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEventLoader;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.handler.EmptyCustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.ICustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 
 * 统计总入口
 *
 */
public final class RiverDataMonitor implements IRiverDataMonitor {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile RiverDataMonitor instance;
    public static final String TAG = "RiverDataMonitor";
    /**
     * Message code for the self-reposting play-time report; it is only compared in PlayTimeHandler
     * and passed to removeMessages in onBackground.
     */
    private static final int MSG_TRACK_PLAY_TIME = 55; // 玩家游戏时间循环定时器(每3分钟)
    /**
     * Upper bound for trackUserActiveDays, which only forwards values from 1 to 7.
     */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7; // 最大可上报活跃数据天数
    /**
     * 3 * 60 * 1000 = 180000 ms; the full length of one play-time period.
     */
    private static final long TRACK_PLAY_TIME_INTERVAL = 3 * 60 * 1000; // 玩家在线时长上报间隔

    /**
     * Cap on how many times trackNDollars repeats the dollar event for one call.
     */
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100; // dollars的事件上报最大数
    /**
     * Application context stored by init; it stays null before init, which trackNDollars relies on
     * its handler check to avoid.
     */
    private Context mContext;

    /** trackPlayTime所依赖的一些运行变量 */
    private HandlerThread mTrackPlayTimeThread; // trackPlayTime的独立线程
    /**
     * Created in init on mTrackPlayTimeThread's looper; onBackground and onForeground post to it
     * and remove messages from it.
     */
    private Handler mTrackPlayTimeHandler; // mTrackPlayTimeThread的Handler
    /**
     * Start of the current play-time period in ms. It is set in init and after each report, and on
     * foreground it is moved back by the time saved at the last background.
     */
    private long mLastTrackPlayTime; // 上次上报时长的时间
    /**
     * Held in an AtomicReference so getPlayId, called from any thread, sees the id most recently
     * set by generatePlayId.
     */
    private AtomicReference<String> mPlayId = new AtomicReference<String>(); // 当前的游戏时长Id
    /**
     * Delay before the next report. Example: if 60000 ms were saved at background, onForeground
     * sets it to 180000 - 60000 = 120000 ms; after that report PlayTimeHandler resets it to the
     * full 180000.
     */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL; // 玩家在线时长上报间隔
    /**
     * Null until init; every forwarding method tests it before use.
     */
    private IEventHandler mTrackEventHandler; // 在线数据上报的Handler

    /**
     * Makes init(Context, List) run its setup only once; it is set after all the setup has
     * finished.
     */
    private boolean mInited; // 是否初始化
    /**
     * Checked in the order they were added; the first interceptor that returns true stops a
     * load-time report.
     */
    private List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<TrackNetworkInterceptor>(); // 网络请求拦截器
    /**
     * Entries are matched as substrings of class names in trackUIShow; the set only grows.
     */
    private Set<String> mIgnoreShowUINameSet = new HashSet<String>();
    /**
     * Empty until setGameVersion is called.
     */
    private String mGameVersion = ""; // 游戏版本号

    /**
     * 注册的数据分析平台<br>
     * Map<String, Tracker><br>
     * <ul>
     * K值：数据分析平台名称，參考： {@link com.lanrato.riversdk.core.monitor.tracker.Tracker#getName()}<br>
     * </ul>
     * 
     */
    private Map<String, Tracker> trackerMap = new HashMap<String, Tracker>();

    /**
     * Private so the only instance comes from getInstance.
     */
    private RiverDataMonitor() {
    }

    /**
     * 生成本次游戏时长ID
     * 
     */
    private void generatePlayId() {
        // The id is built from the gpid concatenated with the current time in ms and passed
        // through Encryptor, so each foreground gets a different id.
        String gpid = SdkInfo.getInstance().getGpid();
        mPlayId.set(Encryptor.encrypt(gpid + System.currentTimeMillis()));
        // Logging the AtomicReference prints its current value.
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    public static RiverDataMonitor getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * 注册默认的统计平台Tracker
     */
    private void registerTrackers(Context context) {
        // Fixed candidate list; a tracker is stored by name and initialised only when isEnable()
        // returns true.
        List<Tracker> trackers = Arrays.asList(TrackerProvider.APPSFLYER,
                TrackerProvider.FIREBASE, TrackerProvider.ADJUST);

        /** 仅需要使用 enable的tracker */
        for (Tracker tracker : trackers) {
            if (tracker.isEnable()) {
                trackerMap.put(tracker.getName(), tracker);
                tracker.init(context);
            }
        }

    }

    /**
     * 添加 统计不上报页面name 名单<br>
     * <li>for {@link #trackUIShow(Object)} <br>
     * 
     * @param classNameSet 页面的className set
     */
    @Override
    public void addIgnoreUIShowList(Set<String> classNameSet) {
        // A null set is ignored, and nothing is ever removed from the ignore list.
        if (classNameSet != null) {
            mIgnoreShowUINameSet.addAll(classNameSet);
        }
    }

    /**
     * 添加页面Loadtime跟踪过滤器<br>
     * 被过滤url不参与{@link #trackNetWorkLoadTime(Map)}上报
     */
    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        // A null interceptor is ignored.
        if (interceptor != null) {
            mTrackNetworkInterceptors.add(interceptor);
        }
    }

    /**
     * 游戏版本号<br>
     */
    @Override
    public String getGameVersion() {
        return mGameVersion;
    }

    /**
     * 获取当前的PlayId<br>
     */
    @Override
    public String getPlayId() {
        return mPlayId.get();
    }

    /**
     * Returns the field itself, so callers see and share the same map that init fills.
     */
    public Map<String, Tracker> getTrackers() {
        return trackerMap;
    }

    /**
     * 判断事件是否已被上报
     * 
     * @param eventName 事件名
     * @return true已跟踪上报事件，false相反
     */
    @Override
    public boolean hasReportedEvent(String eventName) {
        // Before init no handler exists, so the answer is always false.
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(eventName);
        }
        return false;
    }

    /**
     * Runs on the HandlerThread looper, not the main thread. Each handled message reports play
     * time and then posts the next one, so the loop continues until onBackground removes the
     * pending message.
     */
    private class PlayTimeHandler extends Handler {

        public PlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TRACK_PLAY_TIME:
                // The logged interval is the one that just ended, which after a resume can be
                // shorter than the full period.
                LogHelper.i(TAG, "trackPlayTime interval time=" + mInterval / 1000 + "s");
                trackPlayTime();
                // Starts a new period at the moment of this report, so a later background measures
                // from here.
                mLastTrackPlayTime = System.currentTimeMillis();
                // Restores the full period after a resume that used a shortened delay.
                mInterval = TRACK_PLAY_TIME_INTERVAL;
                this.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
                break;
            default:
                break;
            }
        }

    }

    public void init(Context context) {
        // Trackers are registered before the one-time check in init(Context, List), so this step
        // runs on each call of this method.
        registerTrackers(context);

        List<IRiverDataAnalytics> analyticsList = new ArrayList<IRiverDataAnalytics>();
        // One default analytics per registered tracker, in HashMap iteration order, which is not
        // defined.
        for (String key : trackerMap.keySet()) {
            analyticsList.add(trackerMap.get(key).provideDefaultAnalytics());
        }

        /**
         * 初始化数据服务上报
         */
        init(context, analyticsList);
    }

    /**
     * 注册事件上报的{@link ITrackEventListener}<br>
     * 
     * @param trackEventlistener 参考ITrackEventListener
     */
    @Override
    public void registerTrackEventListener(ITrackEventListener trackEventlistener) {
        // A listener registered before init is dropped, not queued.
        if (mTrackEventHandler != null) {
            mTrackEventHandler.registerTrackEventListener(trackEventlistener);
        }
    }

    @Override
    public void setGameVersion(String gameVersion) {
        LogHelper.i(TAG, "gameVersion=" + gameVersion);
        mGameVersion = gameVersion;
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        // Like the other forwarding methods below, a call made before init is dropped without any
        // error.
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(roleData);
        }
    }

    @Override
    public void trackAddServerFailed(RoleData roleData, int errorCode, String errMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServerFailed(roleData, errorCode, errMsg);
        }
    }

    @Override
    public void trackBindCallback(String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(result);
        }
    }

    @Override
    public void trackCallBind(String loginMode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallBind(loginMode);
        }
    }

    @Override
    public void trackCallLogin(String loginMode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallLogin(loginMode);
        }
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String purchaseStartType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, purchaseStartType);
        }
    }

    @Override
    public void trackEvent(String eventSection, String eventName, String bizInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventSection, eventName, bizInfo);
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackGameEvent(String eventAction, String eventTag, String resultState) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackGameEvent(eventAction, eventTag, resultState);
        }
    }

    @Override
    public void trackInvite(SocialType socialType, String resultState) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInvite(socialType, resultState);
        }
    }

    @Override
    public void trackLoginCallback(String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(result);
        }
    }

    @Override
    public void trackLoginFailed(UserType userType, int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(userType, errorCode, errorMsg);
        }
    }

    /*
     * dollars值转换成事件的次数，最大值<code>MAX_REPORT_DOLLAR_EVENT_TIMES<code/>
     */
    @Override
    public void trackNDollars(final float dollars) {
        LogHelper.i(TAG, "trackNDollars dollars=" + dollars);
        if (mTrackEventHandler != null) {
            // Loads the condition config from mContext; with no config the amount is not reported.
            ConditionEvent conditionEvent = ConditionEventLoader.getInstance().load(mContext);
            if (conditionEvent == null) {
                return;
            }
            // Zero or negative amounts are ignored.
            if (dollars <= 0) {
                return;
            }
            DollarEvent dollarEvent = conditionEvent.getDollarEvent();
            // The dollar event is reported only when its isWork flag is the string "1".
            if (dollarEvent != null && "1".equals(dollarEvent.getIsWork())) {
                try {
                    // times = ceil(dollars / base). Example: 25 dollars with base 10 gives
                    // ceil(2.5) = 3. A base that is not numeric throws NumberFormatException,
                    // which is caught below. A base of 0 makes the float division infinite, the
                    // cast gives Integer.MAX_VALUE, and the cap then cuts it to 100.
                    int times = (int) Math
                            .ceil((dollars * 1.0f)
                                    / Integer.valueOf(dollarEvent.getBase()).intValue());
                    LogHelper.i(TAG, "一元事件需要上报的次数为" + times + "次");
                    // Example: 1500 dollars with base 10 gives 150, which is reduced to 100.
                    if (times > MAX_REPORT_DOLLAR_EVENT_TIMES) {
                        times = MAX_REPORT_DOLLAR_EVENT_TIMES;
                    }
                    // Copied into a final local because the anonymous Runnable can only capture
                    // final values.
                    final int limit = times;
                    // The repeated calls run on a ThreadUtils worker, not the caller's thread.
                    // Each call passes the full dollars value, not a share of it.
                    ThreadUtils.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < limit; i++) {
                                mTrackEventHandler.trackNDollars(dollars);
                            }
                        }

                    });

                } catch (Exception e) {
                    // Parse errors only print a stack trace; nothing is reported for that call.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void trackNetErrorEvent(String eventSection, String errorCode, String httpUrl,
            String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetErrorEvent(eventSection, errorCode, httpUrl, errorMsg);
        }
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> data) {
        if (mTrackEventHandler != null) {
            // A null map is ignored.
            if (data == null) {
                return;
            }
            // The url entry is cast to String, so a value of another type throws
            // ClassCastException. A map without a url skips filtering and is still reported.
            String url = (String) data.get("url");
            if (url != null) {
                /** 过滤不必要上报的分析数据(页面相关) */
                for (TrackNetworkInterceptor interceptor : mTrackNetworkInterceptors) {
                    // One matching interceptor is enough to drop the whole report.
                    if (interceptor.intercept(url)) {
                        return;
                    }
                }
            }
            mTrackEventHandler.trackNetWorkLoadTime(data);
        }
    }

    @Override
    public void trackPlayTime() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode,
            String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, errorCode, errorMsg);
        }
    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void trackSDKInit() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKInit();
        }
    }

    @Override
    public void trackSDKRegister(UserType userType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKRegister(userType);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String resultState) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShare(socialType, resultState);
        }
    }

    @Override
    public void trackShowPrivacy() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    @Override
    public void trackUIShow(Object object) {
        if (mTrackEventHandler != null) {
            // Each ignore entry is tested as a substring of the object's fully qualified class
            // name; for example, an entry "Dialog" suppresses any class whose name contains it. A
            // null object passes the filter and is forwarded.
            for (String ignoreUIName : mIgnoreShowUINameSet) {
                if (object != null && object.getClass().getName().contains(ignoreUIName)) {
                    return;
                }
            }
            mTrackEventHandler.trackUIShow(object);
        }
    }

    @Override
    public void trackUseLoginCache(String resultState, Map<String, Object> reportMap) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUseLoginCache(resultState,reportMap);
        }
    }

    @Override
    public void trackUserActiveDays(int days) {
        if (mTrackEventHandler != null) {
            // Values outside 1 to MAX_REPORT_ACTIVE_DAYS are dropped; for example, 0 and 8 are not
            // reported.
            if (days <= 0 || days > MAX_REPORT_ACTIVE_DAYS) {
                return;
            }
            mTrackEventHandler.trackUserActiveDays(days);
        }
    }

    @Override
    public void trackUserCenter(String eventCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUserCenter(eventCode);
        }
    }

    @Override
    public void trackViewClick(Object object, View view) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackViewClick(object, view);
        }
    }

    @Override
    public void trackWebLoadError(String url, String description, int errorCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadError(url, description, errorCode);
        }
    }

    /**
     * 记录加载页面耗时
     */
    @Override
    public void trackWebLoadTime(Map<String, Object> reportMap) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadTime(reportMap);
        }
    }

    @Override
    public ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics) {
        if (mTrackEventHandler != null) {
            // Before init this returns a new EmptyCustomEventHandler, never null.
            return mTrackEventHandler.withAnalytics(analytics);
        }
        return new EmptyCustomEventHandler();
    }

    /**
     * Called through RiverDataLifeCallback, which init registers; this is what starts and stops
     * the play-time loop.
     */
    private RiverDataLifeCallback.AppStatusListener mAppStatusListener = new RiverDataLifeCallback.AppStatusListener() {

        @Override
        public void onBackground() {
            // Foreground time in the current period, which starts at the last play-time report or
            // init, or at onForeground less the time saved before. It is stored so the next
            // foreground can resume the same period instead of restarting the full interval.
            long throughTime = System.currentTimeMillis() - mLastTrackPlayTime;
            LogHelper.i(TAG, "onBackground Current period through time=" + throughTime / 1000
                    + "s");
            // Cancels the pending report so no play time is counted while in the background.
            mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);
            // Example: if the period started 100 s before backgrounding, 100000 ms are saved and
            // used by the next onForeground.
            EventDao.getInstance().saveThroughTimeInPeriod(mContext, throughTime);
            // 记录应用程序后台化事件
            trackEvent("custom_sdk_statistics", "app_background",
                    new HashMap<String, Object>());
        }

        @Override
        public void onForeground(boolean isLaunch) {
            LogHelper.i(TAG, "onForeground isLaunch=" + isLaunch);
            // A new play id is created on every foreground, including the first launch.
            generatePlayId();
            // 获取最近周期的playTime
            long throughTime = EventDao.getInstance().getThroughTimeInPeriod(mContext);
            // Moves the period start back by the saved time, so the report after resuming still
            // covers a full period of foreground time.
            mLastTrackPlayTime = System.currentTimeMillis() - throughTime;
            mInterval = TRACK_PLAY_TIME_INTERVAL - throughTime;
            // Only here and in PlayTimeHandler is the report message posted, so the loop starts
            // only after the first foreground callback.
            mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
            // The first foreground at launch does not send the app_foreground event.
            if (!isLaunch) {
                // 记录应用程序前台化事件
                trackEvent("custom_sdk_statistics", "app_foreground",
                        new HashMap<String, Object>());
            }
        }
    };

    @Override
    public void trackBindCallback(Map<String, Object> reportParams) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(reportParams);
        }

    }

    @Override
    public void trackEvent(String eventSection, String eventCode, Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventSection, eventCode, params);
        }

    }

    @Override
    public void trackLoginCallback(Map<String, Object> reportParams) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(reportParams);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
            Map<String, Object> reportParams) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, reportParams);
        }

    }

    /**
     * Only the first call does anything; later calls, with any analytics list, are ignored because
     * mInited is set.
     */
    public void init(Context context, List<IRiverDataAnalytics> analyticses) {

        if (!mInited) {
            mContext = context.getApplicationContext();
            // From this point on, the forwarding methods reach the handler, which uses the
            // application context and not the caller's context.
            mTrackEventHandler = new TrackEventHandler(mContext, analyticses);
            mLastTrackPlayTime = System.currentTimeMillis();

            // Activity lifecycle callbacks need API 14. Below that, onForeground is never called,
            // so the play-time loop never starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The cast needs getApplicationContext to return an Application instance.
                Application app = (Application) context.getApplicationContext();
                app.registerActivityLifecycleCallbacks(new RiverDataLifeCallback(mAppStatusListener));
                app.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            }
            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            // The thread must be started before getLooper, which waits until the thread's looper
            // exists.
            mTrackPlayTimeThread.start();
            mTrackPlayTimeHandler = new PlayTimeHandler(mTrackPlayTimeThread.getLooper());
            // Initialises WebOperationsDao with the same application context.
            WebOperationsDao.getInstance().init(mContext);
            mInited = true;
        }
    }

    @Override
    public void trackEvent(String eventCode, Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventCode, params);
        }
        
    }

    @Override
    public void trackEvent(String eventCode, String params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventCode, params);
        }
        
    }

}
