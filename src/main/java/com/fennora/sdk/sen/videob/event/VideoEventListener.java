/*
 * Callback with one method that VideoPlayer's sendEvent calls, always with a null Bundle.
 */
package com.fennora.sdk.sen.videob.event;

import android.os.Bundle;

/**
 * Playback events: VideoPlayer.EVENT_PREPARED (-99016) when the source is ready and about to
 * start, VideoPlayer.EVENT_RENDER_START (-99015) when its first frame is shown.
 */
public interface VideoEventListener {
    void onEvent(int code, Bundle extra);
}
