package com.fennora.websdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Common base of the SDK's full-screen ad activities (offer wall, web ad).
 */
public class BaseActivity extends Activity {

    /**
     * The activity itself, set in onCreate.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Hides the status and navigation bars. From API 19 the bars stay hidden (immersive sticky)
     * and only come back briefly on a swipe from the edge.
     */
    protected void hideNavigationBar() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Called once the ad's close has been reported, just before the screen finishes. Does nothing
     * here; a subclass overrides it to act on the close.
     */
    protected void onAdClosed() {
    }
}
