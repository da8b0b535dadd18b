/*
 * Robolectric tests of RiverDataMonitor and its helpers as one run of the SDK starts them. Before
 * each test, startRun nulls the static instance of four singletons and clears the event lists
 * recorded by the AppsFlyer, Adjust and Firebase classes. It then runs the start steps in order
 * and registers a listener that records "name=data". Tests fire game, bind, dialog, lifecycle,
 * condition, dollar and web-operation events, and read back what each tracker recorded through
 * lastData and firebaseCount. ServerRule.await covers the events that arrive asynchronously.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.ad.AdjustPlatform;
import com.lanrato.riversdk.ad.AppsFlyerPlatform;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEventLoader;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import publisher.server.ServerRule;

/** The monitor as the SDK starts it: one per run, over this run's application. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A synchronized list, because the track listener may be called from a thread other than the
     * test's.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startRun() throws Exception {
        // Nulling each singleton makes the next getInstance build a fresh one, so no state carries
        // over from an earlier test.
        for (Class<?> c : new Class<?>[]{RiverDataMonitor.class, EventDao.class, WebOperationsDao.class,
                WebOperationTrackManager.class}) {
            newRun(c);
        }
        AppsFlyerPlatform.events.clear();
        AdjustPlatform.events.clear();
        FirebaseAnalytics.events.clear();
        RiverSDKApplicationProxy.init(app);
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        RiverDataMonitor.getInstance().init(app);
        RiverDataMonitor.getInstance().registerTrackEventListener((name, data) -> heard.add(name + "=" + data));
    }

    /** A new process starts without the singletons of the last one. */
    static void newRun(Class<?> singleton) throws Exception {
        // Each class passed in must declare a static field named exactly "instance"; set(null,
        // null) works only on a static field.
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Each recorded event is an Object[] with the name at index 0 and its data map at index 1. The
     * search runs from the end so the latest match wins, and it gives null when none matches. The
     * list's own lock is held while iterating.
     */
    private static Map<?, ?> lastData(List<Object[]> events, String name) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (name.equals(events.get(i)[0])) {
                    return (Map<?, ?>) events.get(i)[1];
                }
            }
        }
        return null;
    }

    /**
     * The Firebase list holds event names directly, so counting equal entries gives how often one
     * was logged.
     */
    private static int firebaseCount(String name) {
        synchronized (FirebaseAnalytics.events) {
            return Collections.frequency(FirebaseAnalytics.events, name);
        }
    }

    @Test
    public void gameEventReachesTheListenerAndEachTrackerUnderItsName() {
        // Traced through the asserts: the listener and Firebase get the key "stage" with
        // {stage=12}, AppsFlyer gets "stage_clear" with stage=12, and Adjust gets "stage" carrying
        // eventType stage_clear and eventValue 12.
        RiverDataMonitor.getInstance().trackGameEvent("stage_clear", "stage", "12");

        assertEquals(Collections.singletonList("stage={stage=12}"), heard);
        assertEquals("12", lastData(AppsFlyerPlatform.events, "stage_clear").get("stage"));
        assertEquals(1, firebaseCount("stage"));
        Map<?, ?> adjust = lastData(AdjustPlatform.events, "stage");
        assertEquals("stage_clear", adjust.get("eventType"));
        assertEquals("12", adjust.get("eventValue"));
    }

    @Test
    public void bindCallAndDialogClickCarryWhatWasClicked() {
        RiverDataMonitor.getInstance().trackCallBind("facebook");
        // The bind is sent as a JSON string under call_bind, so the test looks for the type inside
        // that string.
        String bind = (String) lastData(AppsFlyerPlatform.events, "custom_sdk_func").get("call_bind");
        assertTrue(bind, bind.contains("\"type\":\"facebook\""));

        AlertDialog dialog = new AlertDialog.Builder(Robolectric.setupActivity(Activity.class))
                .setPositiveButton("OK", null).create();
        dialog.show();
        // The clicked button's text "OK" comes back as view_content in the last event the listener
        // heard.
        RiverAutoTrackHelper.trackDialogClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(heard.toString(), heard.get(heard.size() - 1).contains("view_content=OK"));
    }

    @Test
    public void backgroundIsReportedAfterTwoActivitiesAreRecreatedTogether() {
        List<String> states = new ArrayList<>();
        // The callback must report one foreground on the first start and one background only after
        // the recreated pair is stopped normally.
        RiverDataLifeCallback callback = new RiverDataLifeCallback(new RiverDataLifeCallback.AppStatusListener() {
            @Override
            public void onForeground(boolean isLaunch) {
                states.add("foreground");
            }

            @Override
            public void onBackground() {
                states.add("background");
            }
        });
        Activity left = Robolectric.buildActivity(Activity.class).get();
        Activity right = Robolectric.buildActivity(Activity.class).get();
        callback.onActivityStarted(left);
        callback.onActivityStarted(right);
        callback.onActivityResumed(left);
        // split screen: one configuration change stops both before either is started again
        for (Activity old : new Activity[]{left, right}) {
            // Activity.isChangingConfigurations reads this field, so the callback sees both stops
            // as part of a recreation and does not report background.
            ReflectionHelpers.setField(old, "mChangingConfigurations", true);
            callback.onActivityStopped(old);
        }
        left = Robolectric.buildActivity(Activity.class).get();
        right = Robolectric.buildActivity(Activity.class).get();
        callback.onActivityStarted(left);
        callback.onActivityStarted(right);
        callback.onActivityStopped(left);
        callback.onActivityStopped(right);
        // The restarts of the recreated activities add no second foreground; only the final pair
        // of plain stops reports background.
        assertEquals(Arrays.asList("foreground", "background"), states);
    }

    @Test
    public void playTimeSavedAtBackgroundKeepsThePeriodResumedAtForeground() {
        // the last run went to the background two minutes into a play-time period
        EventDao.getInstance().saveThroughTimeInPeriod(app, 120000);
        // Going through resume and then stop adds this run's resumed time to the saved two
        // minutes; the bound of 180000 allows under one minute of test running time.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        long throughTime = EventDao.getInstance().getThroughTimeInPeriod(app);
        assertTrue(String.valueOf(throughTime), throughTime >= 120000 && throughTime < 180000);
    }

    @Test
    public void conditionEventFiresOnceItsConditionsAreMetAndNotBefore() {
        String key = ConditionEventLoader.getConditionKey(app);
        // The condition JSON is set as a remote-config default, so the fetch callback below reads
        // it back through getString(key) and saves it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(key,
                "{\"isWork\":\"1\",\"singleConditions\":[{\"eventName\":\"hero_level\",\"condition\":\"10\","
                        + "\"repeat\":\"0\",\"reportName\":\"hero_level_10\"}],"
                        + "\"multiConditions\":[{\"conditions\":[\"hero_level_10\",\"guild_join\"],"
                        + "\"reportName\":\"social_hero\"}]}"));
        // as sqSDKInit saves what remote config answers
        FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(null, remoteConfig ->
                ConditionEventLoader.getInstance().saveConditionEvents(app, remoteConfig.getString(key)));
        RiverDataMonitor monitor = RiverDataMonitor.getInstance();

        // The second argument is the name that the single condition matches: 9 is below the
        // condition of 10, so nothing is reported.
        monitor.trackGameEvent("level_up", "hero_level", "9");
        assertEquals(0, firebaseCount("hero_level_10"));
        monitor.trackGameEvent("level_up", "hero_level", "10");
        monitor.trackGameEvent("level_up", "hero_level", "11");
        // Level 10 reports hero_level_10 and level 11 does not report it again; with repeat "0"
        // the count stays at 1.
        assertEquals(1, firebaseCount("hero_level_10"));
        assertEquals(0, firebaseCount("social_hero"));
        monitor.trackGameEvent("guild", "guild_join", "1");
        // social_hero needs both hero_level_10 and guild_join, so it fires only once guild_join
        // arrives.
        assertEquals(1, firebaseCount("social_hero"));
        assertTrue(monitor.hasReportedEvent("social_hero"));
    }

    @Test
    public void dollarEventsFollowTheConfiguredBase() {
        ConditionEventLoader.getInstance().saveConditionEvents(app,
                "{\"isWork\":\"1\",\"dollarEvent\":{\"isWork\":\"1\",\"base\":\"2\"}}");
        RiverDataMonitor.getInstance().trackNDollars(4.5f);
        // The dollar events arrive asynchronously. The exact check after the wait makes sure no
        // more than three were logged for 4.5 with base 2.
        ServerRule.await(() -> firebaseCount("one_dollar") >= 3);
        assertEquals(3, firebaseCount("one_dollar"));
    }

    @Test
    public void webOperationsOfOneRunAreReportedInTheNext() throws Exception {
        WebOperationTrackManager.getInstance().setSDKBaseUrl("platform.example");
        WebOperationTrackManager.getInstance().addOperation(
                "{\"type\":\"third_pay\",\"event\":\"click\",\"extentParam\":\"card\"}");
        // Operations are stored in the database asynchronously. Querying before now + 1 takes in a
        // row saved in the current millisecond.
        ServerRule.await(() -> !WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis() + 1).isEmpty());

        // A fresh manager has nothing in memory, so the report that follows must come from the
        // stored rows.
        newRun(WebOperationTrackManager.class);
        WebOperationTrackManager.getInstance().reportExistedOperations();
        ServerRule.await(() -> lastData(AppsFlyerPlatform.events, "custom_sdk_ui") != null
                && WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis() + 1).isEmpty());

        String operations = (String) lastData(AppsFlyerPlatform.events, "custom_sdk_ui").get("third_pay");
        // An operation is reported as "event|extentParam", here "click|card", under its type key
        // in custom_sdk_ui; the stored rows are then gone.
        assertTrue(operations, operations.contains("\"operations\":[\"click|card\"]"));
        assertFalse(WebOperationTrackManager.getInstance().existOperations());
    }

    @Test
    public void pageWithoutHostLeavesLaterHostsRecorded() {
        WebOperationTrackManager manager = WebOperationTrackManager.getInstance();
        manager.setSDKBaseUrl("platform.example");
        manager.addOperation("{\"type\":\"third_pay\",\"event\":\"click\",\"extentParam\":\"card\"}");
        // about:blank has no host and adds nothing; the later page's host pay.example is still
        // recorded.
        manager.interceptUrl("about:blank");
        manager.interceptUrl("https://pay.example/card");
        manager.reportThirdPartPayResult("{\"type\":\"third_pay\",\"code\":\"1\"}");

        String operations = (String) lastData(AppsFlyerPlatform.events, "custom_sdk_ui").get("third_pay");
        assertTrue(operations, operations.contains("\"operations\":[\"click|card\",\"pay.example\"]"));
    }
}
