/*
 * Covers an activity with an animated band and then launches the next activity. Builder collects
 * the options, and create builds a helper and installs its own animation listener. On the UI
 * thread it then adds a RectView to the decor view or the content view, writes the screen size
 * into the builder and starts the view. When the view reports its end, the listener starts the
 * builder's intent with no transition. 300 ms later it removes the overlay from the same parent it
 * was added to.
 */
package com.fennora.websdk.view;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

/**
 * 带动画的Activity跳转
 */
public class RectAnimHelper {
    /**
     * Set by addViewInWindow and removed again by removeAnim; null before the first add.
     */
    public RectView mRectView;
    public Builder builder;

    /**
     * measureScreen must run before mRectView.start, because start reads the screen size from the
     * builder; without it the size stays 0 and the band has zero height. isFullWindow chooses
     * between the whole decor view and only the content area.
     */
    protected void addViewInWindow(Activity activity, boolean isZoom, int dimColor, int dimAlpha, boolean isFullWindow, Builder builder) {
        hideSystemNavigationBar(activity);

        ViewGroup rootView;
        if (isFullWindow) {
            rootView = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        mRectView = new RectView(activity, dimColor, dimAlpha);
        // Added last with match-parent size, so the overlay is drawn over every earlier child of
        // the chosen parent.
        rootView.addView(mRectView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        measureScreen(activity, builder);
        mRectView.start(isZoom, builder);
    }

    public static void hideSystemNavigationBar(Activity activity) {
        // currently a no-op
    }

    /**
     * 测量屏幕,确定需要的数据
     *
     * @param activity
     */
    private void measureScreen(Activity activity, Builder builder) {
        // With a null builder nothing is measured, and RectView.start then uses zero width and
        // height.
        if (builder != null) {
            Display defaultDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            // getRealSize reports the whole display, including system bar areas; releases before
            // KITKAT fall back to getSize, which can report a smaller area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultDisplay.getRealSize(point);
            } else {
                defaultDisplay.getSize(point);
            }

            builder.screenWidth = point.x;
            builder.screenHeight = point.y;
        }
    }

    /**
     * isFullWindow must match the value used when adding, so removal targets the same parent. If
     * it does not, removeView finds no such child and the overlay stays.
     */
    protected void removeAnim(Activity activity, boolean isFullWindow) {
        final ViewGroup viewGroup;
        if (isFullWindow) {
            viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (viewGroup != null) {
            try {
                // Removal is posted to the UI thread because the delayed callback that calls this
                // runs on the Builder handler's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.removeView(mRectView);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * screenWidth and screenHeight have no setters; measureScreen fills them just before the
     * animation starts.
     */
    public static class Builder {
        private boolean isFullWindow = true;
        private int dimAlpha = 255;
        private int dimColor = 0xffffff00;
        private int duration = 500;
        private int screenWidth = 0;
        private int screenHeight = 0;
        private boolean isZoom = true;

        private Activity mStartActivity;

        private Intent mIntent;
        /**
         * The default of -1 makes startActivityForResult behave like a plain launch with no result
         * returned.
         */
        private int mRequestCode = -1;

        public Builder(Activity startActivity) {
            mStartActivity = startActivity;
        }

        public Activity getStartActivity() {
            return mStartActivity;
        }

        public Builder setStartActivity(Activity startActivity) {
            mStartActivity = startActivity;
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public Builder setIntent(Intent intent) {
            mIntent = intent;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Created together with the Builder and bound to that thread's Looper. The Builder must
         * therefore be constructed on a Looper thread, or new Handler() throws.
         */
        private Handler handler = new Handler();
        /**
         * RectView takes the shorter screen side for the radius when this is 0, and the longer
         * side for any other value.
         */
        private int orientation = 1;

        public boolean isFullWindow() {
            return isFullWindow;
        }

        public int getOrientation() {
            return orientation;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * set window
         *
         * @param isFullWindow true 全屏 false 当前activity
         */
        public Builder setFullWindow(boolean isFullWindow) {
            this.isFullWindow = isFullWindow;
            return this;
        }

        public int getDimAlpha() {
            return dimAlpha;
        }

        /**
         * 需要设置alpha
         *
         * @param dimAlpha
         */
        public Builder setDimAlpha(int dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        public int getDimColor() {
            return dimColor;
        }

        public Builder setDimColor(int dimColor) {
            this.dimColor = dimColor;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public boolean isZoom() {
            return isZoom;
        }

        /**
         * zoom in or out
         */
        public Builder setZoom(boolean zoom) {
            isZoom = zoom;
            return this;
        }

        private TimeInterpolator interpolator = new LinearInterpolator();

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }


        /**
         * Public and settable, but create replaces it with its own listener before the animation
         * starts.
         */
        public OnAnimationListener mOnAnimationListener;

        public OnAnimationListener getOnAnimationListener() {
            return mOnAnimationListener;
        }

        public Builder setOnAnimationListener(OnAnimationListener onAnimationListener) {
            mOnAnimationListener = onAnimationListener;
            return this;
        }
        /**
         * Any listener set earlier through setOnAnimationListener is discarded here.
         */
        public void create() {
            final RectAnimHelper helper = new RectAnimHelper();
            helper.builder = this;
            helper.builder.setOnAnimationListener(new OnAnimationListener() {
                @Override
                public void onAnimationStartIn() {

                }

                @Override
                public void onAnimationEndIn() {

                }

                @Override
                public void onAnimationStartOut() {

                }

                @Override
                public void onAnimationEndOut() {
                    // With no intent nothing is launched, but the overlay is still removed
                    // afterwards.
                    if (mIntent != null) {
                        mStartActivity.startActivityForResult(mIntent, mRequestCode);
                        // Passing 0, 0 turns off the window transition, so the band animation is
                        // the only visible transition.
                        mStartActivity.overridePendingTransition(0, 0);
                    }

                    // The 300 ms delay keeps the overlay in place while the new activity comes up,
                    // so the old screen does not show through.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            helper.removeAnim(mStartActivity, isFullWindow);
                        }
                    }, 300);
                }
            });

            // Runs on the UI thread because adding a view and starting an animator must happen
            // there.
            mStartActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.addViewInWindow(mStartActivity, isZoom(), dimColor, dimAlpha, isFullWindow, helper.builder);
                }
            });
        }
    }

    public interface OnAnimationListener {

        public void onAnimationStartIn();//显示开始

        public void onAnimationEndIn();//显示完毕

        public void onAnimationStartOut();//隐藏开始

        public void onAnimationEndOut();//隐藏完毕
    }


}
