/*
 * Plays one video at a time for the whole process through a single MediaPlayer drawing on a
 * TextureView. A screen calls bind, then attachView to place the view, then setSource. Preparation
 * starts at once or when the view's surface arrives, and the prepared callback emits
 * EVENT_PREPARED and starts playback. The first rendered frame emits EVENT_RENDER_START. The state
 * field mirrors the MediaPlayer lifecycle and guards pause, resume and setVolume. Video size and
 * view size both feed applyScale, which recomputes the picture transform whenever either changes,
 * and outcomes are recorded in VideoStats.
 */
package com.fennora.sdk.sen.videob.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennora.sdk.sen.videob.config.VideoConfig;
import com.fennora.sdk.sen.videob.config.VideoSdk;
import com.fennora.sdk.sen.videob.event.VideoEventListener;
import com.fennora.sdk.sen.videob.listener.PlayerListener;
import com.fennora.sdk.sen.videob.source.VideoSource;
import com.fennora.sdk.sen.videob.stats.VideoStats;
import com.fennora.sdk.utils.SenLogger;

import java.lang.ref.WeakReference;

/**
 * One shared video player (MediaPlayer drawing on a TextureView). A screen binds it, attaches its
 * view to a container, then sets a source: the source starts by itself once prepared.
 * Call it on the main thread.
 */
public class VideoPlayer {

    private static final String TAG = "VideoPlayer";

    /**
     * Values of state. IDLE follows every releasePlayer, INITIALIZED follows setDataSource, and
     * PREPARING lasts while prepareAsync runs. The rest are set by pause, resume and the
     * MediaPlayer callbacks.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    public static final int EVENT_RENDER_START = -99015;
    public static final int EVENT_PREPARED = -99016;

    /**
     * Scale modes of bind(Activity, int): the video fits inside the view, is stretched over it, or
     * fills it with the overflow cut off.
     */
    public static final int SCALE_FIT = 0;
    public static final int SCALE_FILL = 1;
    public static final int SCALE_CROP = 2;

    /**
     * Created lazily by getInstance and never cleared, so release() leaves the same object for
     * reuse.
     */
    private static VideoPlayer instance;

    /**
     * Held weakly so the player, which lives as long as the process, does not keep a finished
     * screen; bind compares its target by identity.
     */
    private WeakReference<Activity> activityRef;
    private int scaleMode = SCALE_FIT;
    private TextureView textureView;
    /**
     * Wraps the TextureView's SurfaceTexture. It is non-null only between the available and
     * destroyed callbacks, and whether it is set decides when setSource prepares.
     */
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private VideoSource source;
    private PlayerListener listener;
    private VideoEventListener eventListener;
    /**
     * Remembered so that onPrepared applies the last value to every new source, even one set after
     * setVolume was called.
     */
    private float volume = 1.0F;
    private int state = STATE_IDLE;
    /**
     * 0 until MediaPlayer reports a size, and reset by releasePlayer; applyScale does nothing
     * while either is 0.
     */
    private int videoWidth;
    private int videoHeight;

    public static synchronized VideoPlayer getInstance() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
        return instance;
    }

    private VideoPlayer() {
    }

    /**
     * Keeps the current scale mode.
     */
    public void bind(Activity activity) {
        bind(activity, scaleMode);
    }

    /**
     * Ties the player to the screen showing it. A new screen gets a new view.
     */
    public void bind(Activity activity, int scaleMode) {
        // A cleared weak reference yields null, so any non-null activity then counts as a new
        // screen. Binding the same activity again keeps the existing view.
        Activity current = activityRef != null ? activityRef.get() : null;
        if (current != activity) {
            // The old view is removed from the previous screen's container and dropped, so the
            // next attachView builds one with the new activity's context.
            detachTextureView();
            textureView = null;
            activityRef = new WeakReference<>(activity);
        }
        this.scaleMode = scaleMode;
        // Takes effect at once only if both view and video sizes are known; otherwise the next
        // size or surface callback applies it.
        applyScale();
    }

    /**
     * Stops the current video and shows the player in the container.
     */
    public void attachView(FrameLayout container) {
        attachView(container, true);
    }

    /**
     * Shows the player in the container, filling it. stopCurrent false keeps the current video
     * playing while it moves (e.g. after a rotation).
     */
    public void attachView(FrameLayout container, boolean stopCurrent) {
        if (container == null) {
            return;
        }
        // Drops the MediaPlayer and resets state to IDLE; the stored source is not prepared again,
        // so a new setSource is needed to play.
        if (stopCurrent) {
            releasePlayer();
        }
        // Created once per bound screen; if the activity is gone, the container's context is used
        // instead.
        if (textureView == null) {
            Activity activity = activityRef != null ? activityRef.get() : null;
            textureView = new TextureView(activity != null ? activity : container.getContext());
            textureView.setSurfaceTextureListener(surfaceListener);
        }
        // A View can have only one parent, so the view is taken out of any other container before
        // it is added here.
        if (textureView.getParent() != container) {
            detachTextureView();
            container.addView(textureView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Replaces what is playing. The source is prepared at once when the view is ready or preload
     * is on, otherwise as soon as the view is ready; it starts when prepared.
     */
    public void setSource(VideoSource videoSource) {
        // The previous player is released first. A null source or an empty URL then just leaves
        // the player stopped in IDLE.
        releasePlayer();
        source = videoSource;
        if (videoSource == null || TextUtils.isEmpty(videoSource.getUrl())) {
            return;
        }
        // All listeners are registered before the data source is set and preparation begins, so no
        // callback is missed.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeListener);
        try {
            // The context from VideoSdk is preferred; the bound activity is used only when
            // VideoSdk.init has not run.
            Context context = VideoSdk.getContext();
            if (context == null && activityRef != null) {
                context = activityRef.get();
            }
            mediaPlayer.setDataSource(context, Uri.parse(videoSource.getUrl()));
            state = STATE_INITIALIZED;
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // With preload off and the view not yet laid out, the player waits in INITIALIZED
            // until onSurfaceTextureAvailable prepares it.
            if (surface != null || VideoConfig.isPreloadEnabled()) {
                prepare();
            }
        } catch (Exception e) {
            SenLogger.e(TAG, "setSource failed: " + e.getMessage());
            state = STATE_ERROR;
            VideoStats.record("error", videoSource.getUrl());
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setEventListener(VideoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 0 mutes, 1 is full volume; kept for later sources.
     */
    public void setVolume(float volume) {
        // Stored even with no player, for the next onPrepared.
        this.volume = volume;
        if (mediaPlayer != null && state != STATE_ERROR) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void pause() {
        // Only a started video pauses; a pause during PREPARING is ignored, and playback still
        // starts on its own once prepared.
        if (mediaPlayer != null && state == STATE_STARTED) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        // PLAYBACK_COMPLETE is not accepted, so a finished video is not replayed here; a new
        // setSource is needed.
        if (mediaPlayer != null && (state == STATE_PAUSED || state == STATE_PREPARED)) {
            mediaPlayer.start();
            state = STATE_STARTED;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && state == STATE_STARTED;
    }

    public int getState() {
        return state;
    }

    /**
     * Frees the media player and the view; the player can be bound and used again.
     */
    public void release() {
        // The listeners and volume are kept, so a screen that binds again need not set them again.
        releasePlayer();
        detachTextureView();
        textureView = null;
        activityRef = null;
        source = null;
    }

    /**
     * Returns at once; the outcome arrives later through preparedListener or errorListener.
     */
    private void prepare() {
        state = STATE_PREPARING;
        mediaPlayer.prepareAsync();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                SenLogger.e(TAG, "release failed: " + e.getMessage());
            }
            mediaPlayer = null;
        }
        // Runs even when there was no player, so state and sizes are always reset; applyScale then
        // waits for the next video's size.
        state = STATE_IDLE;
        videoWidth = 0;
        videoHeight = 0;
    }

    private void detachTextureView() {
        // Only a ViewGroup parent can remove a child; a view without a parent is left as it is.
        if (textureView != null && textureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
    }

    /**
     * Sizes the picture inside the view by the scale mode (a TextureView stretches it by default).
     */
    private void applyScale() {
        // Returns early until both the video size and the laid-out view size are known, which is
        // why every size-related callback calls it again.
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0
                || textureView.getWidth() <= 0 || textureView.getHeight() <= 0) {
            return;
        }
        float viewWidth = textureView.getWidth();
        float viewHeight = textureView.getHeight();
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        // The TextureView already stretches the frame over the whole view, so each scale
        // multiplies that stretch back to the chosen size. For a 1080x1920 view and 1920x1080
        // video, FIT gives ratio min(0.5625, 1.778) = 0.5625, scaleX 1 and scaleY 0.316. CROP
        // gives ratio 1.778, scaleX 3.16 and scaleY 1. FILL keeps 1 and 1, which is the stretch.
        if (scaleMode == SCALE_FIT || scaleMode == SCALE_CROP) {
            float ratio = scaleMode == SCALE_FIT
                    ? Math.min(viewWidth / videoWidth, viewHeight / videoHeight)
                    : Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
            scaleX = videoWidth * ratio / viewWidth;
            scaleY = videoHeight * ratio / viewHeight;
        }
        Matrix matrix = new Matrix();
        // Scaling around the view's centre keeps the picture centred, so letterbox bars or cropped
        // edges are equal on both sides.
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        textureView.setTransform(matrix);
    }

    /**
     * Events carry no extras; with no listener set, they are dropped.
     */
    private void sendEvent(int code) {
        if (eventListener != null) {
            eventListener.onEvent(code, null);
        }
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // A new Surface is made each time the texture becomes available, because the destroyed
            // callback released the old one.
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null && state != STATE_ERROR) {
                mediaPlayer.setSurface(surface);
                // A source set while no surface existed and preload was off is prepared here; one
                // already preparing or playing only gains the surface.
                if (state == STATE_INITIALIZED) {
                    prepare();
                }
            }
            applyScale();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            applyScale();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The player is detached first so it never draws into the Surface released just below.
            if (mediaPlayer != null && state != STATE_ERROR) {
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release its SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // PREPARED is set and the volume applied before the event, so the listener sees a
            // ready player with the right level.
            state = STATE_PREPARED;
            mp.setVolume(volume, volume);
            sendEvent(EVENT_PREPARED);
            // The listener called by sendEvent may call setSource or release, replacing
            // mediaPlayer. In that case the old mp no longer matches and is not started.
            if (mediaPlayer == mp && state == STATE_PREPARED) {
                mp.start();
                state = STATE_STARTED;
                VideoStats.record("start", source != null ? source.getUrl() : "");
            }
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only the first-frame notice is forwarded; every other info code is ignored.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                sendEvent(EVENT_RENDER_START);
            }
            return false;
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // pause and resume both ignore this state, so the finished player stays idle until
            // another source is set.
            state = STATE_PLAYBACK_COMPLETE;
            VideoStats.record("complete", source != null ? source.getUrl() : "");
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, which keeps MediaPlayer from also calling
            // the completion listener.
            state = STATE_ERROR;
            VideoStats.record("error " + what + "/" + extra, source != null ? source.getUrl() : "");
            return true;
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The size can change during playback, so the transform is recomputed on every report.
            videoWidth = width;
            videoHeight = height;
            applyScale();
        }
    };
}
