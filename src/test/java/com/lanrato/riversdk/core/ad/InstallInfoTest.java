/*
 * Robolectric tests of the install-info report against the rule's server. Setup initialises the
 * application proxy, SDK info and user information, then clears SdkTrackerManager's static report
 * task. One test checks that a correctly signed report arrives once with its sign and that the
 * first-run flag is saved. The other checks that a badly signed report is sent three times and no
 * more, and that the flag stays unset.
 */
package com.lanrato.riversdk.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.server.PublisherServer;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class InstallInfoTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private DataMap config;

    @Before
    public void startRun() throws Exception {
        RiverSDKApplicationProxy.init(app);
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        config = SdkInfo.getInstance().getDataMap();
        // a new process starts without the last run's report task
        Field task = SdkTrackerManager.class.getDeclaredField("requestTask");
        task.setAccessible(true);
        // Passing null as the instance sets the static field. This must run before collect, so
        // each test starts its own report task.
        task.set(null, null);
    }

    /** The install-info params as sqSDKInit signs them (GM99SDKApi.initAdSdk). */
    private Bundle signedParams(String timeStamp, String sign) {
        Bundle param = new Bundle();
        param.putString("gameId", config.getStringData("PRODUCTID"));
        param.putString("timeStamp", timeStamp);
        param.putString("gameCode", config.getStringData("GAMECODE"));
        param.putString("sign", sign);
        param.putString("url", "https://mabpassportsdk.publisher.example/installInfo");
        return param;
    }

    @Test
    public void collectedInstallInfoReachesTheServerWithItsSign() {
        String timeStamp = ActivityUtils.getTimeStamp();
        // The expected sign is computed over product id, game code, timestamp and secret key
        // concatenated in that order, the same values the params carry.
        String sign = Encryptor.generateSign(config.getStringData("PRODUCTID") + config.getStringData("GAMECODE")
                + timeStamp + config.getStringData("SECRETKEY"));

        AppInfoCollector.getInstance().collect(app, config, signedParams(timeStamp, sign));
        // Waits until the first-run preference turns true; the assertions then expect exactly one
        // report and a stored first-run flag of 1.
        ServerRule.await(() -> PreferenceUtils.getBoolean(app, "FirstRunFlag", false));

        PublisherServer.Received got = rule.server.last("/installInfo");
        assertEquals(sign, got.param("sign"));
        assertEquals(config.getStringData("PRODUCTID"), got.param("gameId"));
        assertFalse(got.param("firstInstallTime").isEmpty());
        // The url entry chooses where the report goes, and the server is expected to read it as an
        // empty param.
        assertEquals("", got.param("url"));
        assertEquals(1, rule.server.received("/installInfo").size());
        assertEquals(1, UserInformation.getInstance().getFirstRunFlag());
    }

    @Test
    public void rejectedReportIsSentThreeTimesAtMost() throws Exception {
        AppInfoCollector.getInstance().collect(app, config, signedParams(ActivityUtils.getTimeStamp(), "forged"));
        // The 1.5-second loop, which calls await and sleeps 50 ms each turn, gives any fourth
        // retry time to arrive before the count of exactly three is checked.
        ServerRule.await(() -> rule.server.received("/installInfo").size() >= 3);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            ServerRule.await(() -> true);
            Thread.sleep(50);
        }

        assertEquals(3, rule.server.received("/installInfo").size());
        // A rejected report must leave the first-run preference false.
        assertFalse(PreferenceUtils.getBoolean(app, "FirstRunFlag", false));
    }
}
