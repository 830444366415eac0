// Stand-in for the Unity engine's UnityPlayerActivity (the host program, not rebuilt here):
// compile-only for the SDK, the game ships the real class. A plain Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * This stub is empty, unlike Unity's, which hosts the player view.
 */
public class UnityPlayerActivity extends Activity {
}
