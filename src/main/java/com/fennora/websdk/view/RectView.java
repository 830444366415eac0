/*
 * Draws a full-width horizontal band, centred vertically, whose half-height is animated and
 * redrawn on every frame. start reads the duration, screen size, orientation, interpolator and
 * listener from the builder and picks the final half-height. It then animates the band either from
 * zero up to that height or down from it to zero. The animator's start and end reach the listener
 * as onAnimationEndIn and onAnimationEndOut.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;

/**
 * 扩散动画view
 * 动画由本View内部实现，外界调用start()方法
 */
public class RectView extends View {

    private Paint mPaint;
    /**
     * Current half-height of the band in pixels, updated by the animator and read in onDraw.
     */
    private float radius = 0;
    private boolean isZoom = true;

    /**
     * These stay 0 unless a builder supplies them, in which case the band has no width and no
     * height.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private RectAnimHelper.OnAnimationListener mAnimationListener;

    private RectAnimHelper.Builder builder;

    public RectView(Context context, int dimColor, int dimAlpha) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setColor(dimColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(10);
        mPaint.setAlpha(dimAlpha);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null); //禁用硬件加速
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清除上一次绘制的痕迹
        // The radius is truncated to an int before the band is built.
        canvas.drawRect(updateRect(isZoom, (int) radius), mPaint);

    }

    public void start(boolean isZoom, RectAnimHelper.Builder builder) {
        // This 500 ms default is used only when no builder is given.
        int duration = 500;
        if (builder != null) {
            this.builder = builder;
            //获取当前屏幕的大小
            mAnimationListener = builder.getOnAnimationListener();
            duration = builder.getDuration();
            screenWidth = builder.getScreenWidth();
            screenHeight = builder.getScreenHeight();
        }

        this.isZoom = isZoom;

        // For a 1080x1920 screen, r is 960, which covers the full height. With orientation 0 it is
        // 540, so the band ends at y from 420 to 1500.
        int r = Math.max(screenWidth, screenHeight) / 2; //最大半径
        //方向
        if (builder != null && builder.getOrientation() == 0) {
            r = Math.min(screenWidth, screenHeight) / 2; //最小半径
        }

        if (isZoom) {
            startAnim(0, r, duration);
        } else {
            startAnim(r, 0, duration);
        }
    }

    private Rect updateRect(boolean isZoom, int radius) {
        Rect rect = new Rect();
        // A radius of 0 gives an empty rect, so nothing is drawn; a radius past half the height
        // extends beyond the view and is clipped.
        rect.set(0, screenHeight / 2 - radius, screenWidth, screenHeight / 2 + radius);
        return rect;
    }

    private void startAnim(float start, float end, int duration) {
        ValueAnimator circleAnim = ValueAnimator.ofFloat(start, end);
        circleAnim.setDuration(duration);
        circleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The cast matches ofFloat, which always yields Float values here.
                radius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        // In create's listener only the end call does anything: it launches the intent and
        // schedules the overlay's removal.
        circleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndIn();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndOut();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // 加入动画接口
        if (builder != null) {
            // Without a builder, the ValueAnimator keeps its default interpolator, which
            // accelerates and then decelerates.
            circleAnim.setInterpolator(builder.getInterpolator());
        }


        circleAnim.start();
    }
}
