/*
 * Plays a growing or shrinking circle over an Activity window and can launch another Activity when
 * it finishes. Builder collects the centre, colour, alpha, duration, interpolator, Intent and
 * request code. create() makes a helper, installs its own OnAnimationListener, and on the UI
 * thread adds a full-size CircleView, measures the real screen into the builder, and starts it.
 * When the animation ends, that listener launches the Intent without a window transition,
 * schedules removal of the overlay 300 ms later, and forwards the event to any end-out listener.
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
 * 实现窗口的动画
 */

public class CircleZoomAnimHelper {
    /**
     * The builder that made this helper; create() assigns it, and measureScreen writes the screen
     * size into it.
     */
    public Builder builder;
    /**
     * Overlay added by addViewInWindow; removeAnim removes this same instance, so it must be added
     * first.
     */
    public CircleView mCircleView;

    /**
     * Callbacks around the animation; CircleView maps its animator's start to onAnimationEndIn and
     * its end to onAnimationEndOut.
     */
    public interface OnAnimationListener {
        void onAnimationStartIn();

        void onAnimationEndIn();

        void onAnimationStartOut();

        void onAnimationEndOut();
    }

    public static void hideSystemNavigationBar(Activity activity) {
    }


    /**
     * 将动画添加至Window中
     */
    protected void addViewInWindow(Activity activity, boolean isZoom, int dimColor, int dimAlpha, boolean isFullWindow, Builder builder) {
        hideSystemNavigationBar(activity);

        ViewGroup decorView;
        // 修改为整个window动画 跟 除去status bar之外动画
        if (isFullWindow) {
            decorView = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        // 新建自定义动画view 加满parent
        mCircleView = new CircleView(activity, dimColor, dimAlpha);
        // MATCH_PARENT makes the circle fill the chosen container, and adding it without an index
        // puts it last, so it draws above existing children.
        decorView.addView(mCircleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This must come before start(), because CircleView copies screenWidth and screenHeight
        // from the builder inside start() for the default centre and the maximum radius.
        measureScreen(activity, builder);

        mCircleView.start(isZoom, builder);

    }


    /**
     * 计算屏幕的宽度与高度
     */
    private void measureScreen(Activity activity, Builder builder) {
        if (builder != null) {

            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            Display display = windowManager.getDefaultDisplay();

            Point screenPoint = new Point();

            // getRealSize includes system decorations such as the navigation bar, so from KitKat
            // on the size is the full display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                display.getRealSize(screenPoint);
            } else {
                display.getSize(screenPoint);
            }
            builder.screenWidth = screenPoint.x;
            builder.screenHeight = screenPoint.y;
        }
    }

    /**
     * 移除动画
     */
    protected void removeAnim(Activity activity, boolean isFullWindow) {
        ViewGroup decorView;
        if (isFullWindow) {
            decorView = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (decorView != null) {
            try {
                // The removal runs on the activity's UI thread whichever thread calls removeAnim.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(mCircleView);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 构造器
     */
    public static class Builder {
        /**
         * Circle centre in screen pixels; null until it is set or until CircleView.start fills in
         * the screen centre.
         */
        private Point mPoint;
        private Activity mStartActivity;
        private Intent mIntent;
        /**
         * -1 is passed to startActivityForResult when no code is set, and a negative code requests
         * no result.
         */
        private int mRequestCode = -1;

        public boolean isFullWindow() {
            return isFullWindow;
        }

        public Builder setFullWindow(boolean fullWindow) {
            isFullWindow = fullWindow;
            return this;
        }

        //是否全屏,默认为true
        private boolean isFullWindow = true;


        /**
         * 透明度
         */
        private int dimAlpha = 0xff;
        /**
         * 颜色
         */
        private int dimColor = 0xffffff00;

        public int getDimAlpha() {
            return dimAlpha;
        }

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

        /**
         * 动画时长
         */
        private int duration = 4000;
        /**
         * 屏幕宽高
         */
        private int screenWidth = 0;
        /**
         * measureScreen writes these two fields directly rather than through a setter; they stay 0
         * until addViewInWindow runs.
         */
        private int screenHeight = 0;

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

        /**
         * 放大或缩小
         */
        private boolean isZoom = true;

        public boolean isZoom() {
            return isZoom;
        }

        public Builder setZoom(boolean zoom) {
            isZoom = zoom;
            return this;
        }

        /**
         * 线程处理器，用来处理无层级的runnable
         */
        private Handler handler = new Handler();

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        private TimeInterpolator interpolator = new LinearInterpolator();
        /**
         * create() overwrites mOnAnimationListener with its own listener, so a caller who wants
         * the end event must use setOnEndOutListener.
         */
        public OnAnimationListener mOnAnimationListener, mOnEndOutListener;

        public OnAnimationListener getOnAnimationListener() {
            return mOnAnimationListener;
        }

        public Builder setOnAnimationListener(OnAnimationListener mOnAnimationListener) {
            this.mOnAnimationListener = mOnAnimationListener;
            return this;
        }

        public Builder setOnEndOutListener(OnAnimationListener mOnEndOutListener) {
            this.mOnEndOutListener = mOnEndOutListener;
            return this;
        }

        /**
         * Field initialisers run here, including new Handler(), which binds to the constructing
         * thread's Looper; the delayed removal in create() is posted to that thread.
         */
        public Builder(Activity activity) {
            mStartActivity = activity;
        }

        public Point getPoint() {
            return mPoint;
        }

        public Builder setPoint(Point mPoint) {
            this.mPoint = mPoint;
            return this;
        }

        public Activity getStartActivity() {
            return mStartActivity;
        }

        public Builder setStartActivity(Activity startActivity) {
            this.mStartActivity = startActivity;
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public Builder setIntent(Intent intent) {
            this.mIntent = intent;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.mRequestCode = requestCode;
            return this;
        }

        /**
         * 大圆开始
         */
        public void create() {
            // Each call builds a new helper and overlay, but the builder is shared, so its point
            // and screen size carry over to later calls.
            final CircleZoomAnimHelper helper = new CircleZoomAnimHelper();
            helper.builder = this;
            //创建in动画监听
            //实现结束动画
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
                    // Without an Intent nothing is launched, but the overlay is still removed and
                    // the end-out listener still runs; overridePendingTransition(0, 0) suppresses
                    // the default window animation.
                    if (mIntent != null) {
                        mStartActivity.startActivityForResult(mIntent, mRequestCode);
                        mStartActivity.overridePendingTransition(0, 0);
                    }
                    // The delayed runnable uses the helper captured by this create() call, so it
                    // removes exactly the overlay this call added.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            helper.removeAnim(mStartActivity, isFullWindow);
                        }
                    }, 300);
                    if (mOnEndOutListener != null) {
                        mOnEndOutListener.onAnimationEndOut();
                    }
                }
            });
            // 添加可动画Anim
            mStartActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is added on the UI thread, so create() may be called from another
                    // thread; runOnUiThread runs the task at once when already on that thread.
                    helper.addViewInWindow(mStartActivity, isZoom(), dimColor, dimAlpha, isFullWindow, helper.builder);
                }
            });

        }
    }
}
