package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Base of the SDK's own screens: they keep the game's screen orientation.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = UserInformation.getInstance().getScreenOrientation();
        // UNSPECIFIED leaves the orientation from the manifest or the system as it is. Any other
        // value is forced on this screen.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
    }
}
