/*
 * Sends a role report through BusinessCallUtil.reportServerCodeAndRoleInfo and checks both the
 * callback's result and the request the server received. The answer array holds the status code
 * and data from onSuccess, or a string naming the error or failure path, so a wrong path fails the
 * check against 1 and shows its message.
 */
package com.lanrato.riversdk.gm99.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.server.PublisherServer;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class BusinessCallUtilTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void roleReportReachesTheServerWithItsSignAndTheRoleComesBack() throws Exception {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        SdkInfo.getInstance().init(RuntimeEnvironment.getApplication(), "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(RuntimeEnvironment.getApplication());
        UserInformation.getInstance().setLoginAccount("player1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final Object[] answer = new Object[2];
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity,
                new RoleData("s7", "r42", "Hero", "30", "2", "100", "5"), new RequestResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject data) {
                        answer[0] = statusCode;
                        answer[1] = data;
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        answer[0] = "error " + errorMsg;
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        answer[0] = "failure " + errorMsg;
                    }
                });
        ServerRule.await(() -> answer[0] != null);

        assertEquals(1, answer[0]);
        JSONObject role = (JSONObject) answer[1];
        assertEquals("r42", role.getString("roleId"));
        // The server answers success with status code 1 and returns the role, marked as new.
        assertEquals(1, role.getInt("isNewRole"));

        PublisherServer.Received got = rule.server.last("/addServer");
        // The report goes to the passport host, and the game code it carries is the GAMECODE entry
        // of SdkInfo's data map.
        assertEquals("passport.platform.example", got.host);
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        assertNotNull(gameCode);
        assertEquals(gameCode, got.param("gameCode"));
        // The sign is Encryptor.encrypt of the login account, the game code and the request's own
        // timeStamp joined in that order, so for this user the input begins with "player1"
        // followed by the game code.
        assertEquals(Encryptor.encrypt("player1" + gameCode + got.param("timeStamp")), got.param("sign"));
        assertEquals("30", got.param("roleLevel"));
    }
}
