// Stand-in for the Unity engine (not the real engine): the Activity that MainActivity extends.
// Here no engine fills it; it is a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
