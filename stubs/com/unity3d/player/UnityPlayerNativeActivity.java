/* Stand-in for the Unity engine (com.unity3d.player): only the members this project calls; see README. */
package com.unity3d.player;

import android.app.Activity;

/** The Unity player activity: here a plain Activity with nothing added. */
public class UnityPlayerNativeActivity extends Activity {
}
