/*
 * Robolectric tests of the two singletons the SDK sets up first. SdkInfo takes its values from an
 * SDKConfig class named by a string and from a bundle the test names after the manifest, and
 * derives a hashed Android id. UserInformation keeps login state in its store, and saving a
 * profile through that store is enough to make the user logged in.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void sdkInfoLoadsConfigFromSdkConfigAndManifestAndSignsTheAndroidId() {
        Application app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(app);
        // The id is set before SdkInfo.init so that init reads "abc"; getUeAndroidId returns it
        // raw and getAndroidId returns its hash.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");

        SdkInfo info = SdkInfo.getInstance();
        // The config class is given by its full name as a string, so the name must match the real
        // class.
        info.init(app, "com.lanrato.riversdk.core.config.SDKConfig");

        assertEquals(SDKConfig.PRODUCTID, info.getDataMap().getStringData("PRODUCTID"));
        assertEquals(SDKConfig.SECRETKEY, info.getDataMap().getStringData("SECRETKEY"));
        assertEquals(SDKConfig.PTCODE, info.getPtCode());
        assertEquals("googlePlay", info.getDataBundle().getStringData("RiverSDK.PublishPlatform"));
        assertEquals("1", info.getSdkVersion());
        // the android id goes out as its MD5 sign, lowercase hex
        assertEquals("abc", info.getUeAndroidId());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.getAndroidId());
    }

    @Test
    public void loginStateIsKeptInTheStoreAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInformation user = UserInformation.getInstance();
        user.init(app);
        JSONObject profile = new JSONObject()
                .put("ID", "u1").put("LOGIN_ACCOUNT", "player").put("LOGIN_TOKEN", "tok")
                .put("TIMESTAMP", "1700000000").put("USER_TYPE", 0);
        // Saving the profile alone logs the user in; both UserInformation and its store read the
        // same saved state back.
        user.getStore().saveUserProfile(app, UserType.NORMAL_TYPE, profile);

        assertTrue(user.isLoggedIn());
        assertTrue(user.getStore().isLogonStatus(app));
        assertEquals("tok", user.getStore().getLoginToken(app));
        assertEquals("u1", user.getUserId());

        // After clearing, the token and user id read back as empty strings, not null.
        user.clearSessionState(app);
        assertFalse(user.isLoggedIn());
        assertEquals("", user.getLoginToken());
        assertEquals("", user.getUserId());
    }

    @Test
    public void profileWithNoUserTypeIsStillSavedWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInformation user = UserInformation.getInstance();
        user.init(app);
        // With a null UserType and no USER_TYPE field the store still saves the token and the
        // logon status.
        user.getStore().saveUserProfile(app, null, new JSONObject()
                .put("ID", "u2").put("LOGIN_ACCOUNT", "player").put("LOGIN_TOKEN", "tok2"));

        assertTrue(user.getStore().isLogonStatus(app));
        assertEquals("tok2", user.getStore().getLoginToken(app));
    }
}
