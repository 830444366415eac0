/*
 * Full-size overlay view that draws one filled circle and animates its radius between zero and a
 * value large enough to reach every screen corner from the circle's centre. start() copies the
 * duration, screen size, centre, listener and interpolator from a CircleZoomAnimHelper.Builder. A
 * ValueAnimator then writes radius and invalidates on each frame. Zooming grows the circle from
 * zero; otherwise it shrinks from the maximum, and the canvas is cleared before each draw.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;

import com.fennora.sdk.utils.DensityUtils;

/**

 * 动画View
 */

public class CircleView extends View {
    /**
     * Current radius in pixels, written by the animator and read by onDraw.
     */
    private float radius = 0;
    private boolean isZoom = true;
    private CircleZoomAnimHelper.Builder builder;
    private Point startPoint;
    private Paint mPaint;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private CircleZoomAnimHelper.OnAnimationListener mAnimationListener;

    /**
     * The colour and alpha come from the builder's dim settings; setAlpha after setColor replaces
     * the colour's own alpha byte.
     */
    public CircleView(Context context, int dimColor, int dimAlpha) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dimColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(10);
        mPaint.setAlpha(dimAlpha);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startPoint != null) {
            if (!isZoom) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            canvas.drawCircle(startPoint.x, startPoint.y, radius, mPaint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
        }
    }

    public void start(boolean isZoom, CircleZoomAnimHelper.Builder builder) {
        // 2000 ms applies only when no builder is given; a builder carries its own duration, 4000
        // ms by default.
        int duration = 2000;
        if (builder != null) {
            this.builder = builder;
            mAnimationListener = builder.getOnAnimationListener();
            duration = builder.getDuration();
            screenWidth = builder.getScreenWidth();
            screenHeight = builder.getScreenHeight();
            // A missing point is written back into the builder as the screen centre, for example
            // (540, 960) on a 1080x1920 screen, so the builder and this view share one centre.
            if (builder.getPoint() == null) {
                builder.setPoint(new Point(screenWidth / 2, screenHeight / 2));
            }
            startPoint = builder.getPoint();
        }
        this.isZoom = isZoom;
        float maxLine = getMaxLine();
        if (this.isZoom) {
            startAnim(0, maxLine, duration);
        } else {
            startAnim(maxLine, 0, duration);
        }
    }

    /**
     * 按最大值算的
     */
    private float getMaxLine() {
        // Without a builder the circle is centred in the view, as onDraw draws it.
        Point point = startPoint != null ? startPoint : new Point(getWidth() / 2, getHeight() / 2);
        // The radius must reach the farthest corner: the largest of the four centre-to-corner
        // distances, plus 100 dp. Example: centre (540, 960) on 1080x1920 gives about 1101 px to
        // every corner before the margin.
        float x = point.x;
        float y = point.y;
        float toTopLeft = (float) Math.sqrt(x * x + y * y);
        float toTopRight = (float) Math.sqrt(((screenWidth - x) * (screenWidth - x))
                + y * y);
        float toBottomRight = (float) Math.sqrt(((screenWidth - x) * (screenWidth - x))
                + ((screenHeight - y) * (screenHeight - y)));
        float toBottomLeft = (float) Math.sqrt(x * x
                + ((screenHeight - y) * (screenHeight - y)));
        float max = Math.max(Math.max(toTopLeft, toTopRight), Math.max(toBottomRight, toBottomLeft));
        return max + DensityUtils.dpToPx(100);
    }


    // 开启动画
    private void startAnim(float start, float end, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Any animation's start is reported as onAnimationEndIn and its end as
                // onAnimationEndOut; this view calls neither onAnimationStartIn nor
                // onAnimationStartOut.
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndIn();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndOut();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Without a builder, the ValueAnimator's default interpolator applies.
        if (builder != null) {
            valueAnimator.setInterpolator(builder.getInterpolator());
        }
        valueAnimator.start();
    }
}
