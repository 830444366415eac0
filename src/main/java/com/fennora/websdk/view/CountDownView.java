/*
 * Square ImageView that shows countdown progress as an arc drawn over a circular track.
 * setDuration(ms, listener) restarts a ValueAnimator that counts from 0 to maxValue*10 over
 * maxValue seconds, one step per 100 ms. Each frame stores currentValue, reports new steps through
 * onTick in elapsed milliseconds, and fires onFinish once when the elapsed time reaches the
 * requested duration. onDraw turns currentValue into a sweep angle against that same duration.
 */
package com.fennora.websdk.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CountDownView extends ImageView {

    private Paint circlePaint;
    /**
     * The countdown's upper bound in seconds: the animator always runs for maxValue seconds, so
     * durations above 300 000 ms never reach onFinish.
     */
    private int maxValue = 300;
    /**
     * Animator value in tenths of a second, 0 to maxValue*10; multiplying by 100 gives elapsed
     * milliseconds.
     */
    private int currentValue;
    private int firstColor = Color.parseColor("#CC000000");
    private int secondColor = Color.parseColor("#FF727171");
    /**
     * A 2 dp stroke; the +0.5 in dip2px makes the int cast round to the nearest pixel.
     */
    private int circleWidth = (int) dip2px(2);
    private ValueAnimator animator = null;
    /**
     * Highest value already sent to onTick, so frames repeating the same step produce one tick per
     * 100 ms.
     */
    private int lastCurrentValue;
    /**
     * Ensures onFinish fires once per setDuration call even though the animator keeps running past
     * the duration.
     */
    private boolean isOnFinish;
    private float alphaAngle;
    private OnFinishListener listener;

    public interface OnFinishListener {
        void onFinish();

        void onTick(int seconds, int total);
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeWidth(circleWidth);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The result is the smaller of the offered width and height, each capped at the screen
        // size, so the view is always square; for example, 200 x 150 offered gives 150 x 150.
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDisplayMetrics().heightPixels;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        width = Math.min(maxWidth, width);
        height = Math.min(maxHeight, height);
        int minSize = Math.min(width, height);
        setMeasuredDimension(minSize, minSize);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        // The radius pulls in by half the stroke width so the stroke stays inside the view, and it
        // subtracts only the left padding.
        drawCircle(canvas, center, center - circleWidth / 2 - getPaddingLeft());
        drawText(canvas, center);
    }

    private void drawCircle(Canvas canvas, int center, int radius) {

        circlePaint.setShader(null);
        circlePaint.setColor(firstColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, radius, circlePaint);


        RectF rect = new RectF(center - radius, center - radius, center
                + radius, center + radius);
        circlePaint.setShadowLayer(10, 10, 10, Color.parseColor("#CC000000"));


        circlePaint.setColor(secondColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep starts at the top (-90) and runs clockwise at elapsed ms times 360 over the
        // duration. Example: currentValue 25 with a 5000 ms duration gives 2500*360/5000 = 180
        // degrees. A zero duration draws no arc.
        if (_duration != 0) {
            alphaAngle = ((currentValue * 1000 / 10 * 360f / (_duration)) * 1f);
        } else {
            alphaAngle = 0;
        }
        canvas.drawArc(rect, -90, alphaAngle, false, circlePaint);
    }


    private void drawText(Canvas canvas, int center) {

        int currentTime = maxValue - currentValue;
        int costTime = currentTime * (_duration / 1000) / maxValue;

        String text = (costTime / 60 < 10 ? ("0" + costTime / 60) : costTime / 60) + ":" + (costTime % 60 < 10 ? ("0" + costTime % 60) : costTime % 60);

        if (maxValue != currentValue) {

        }
    }

    private int _duration;

    /**
     * duration is in milliseconds. Any running animator is cancelled and the progress flags reset,
     * so calling this again restarts the countdown from zero.
     */
    public void setDuration(final int duration, final OnFinishListener listener) {
        this.listener = listener;
        _duration = duration;
        cancel();
        isOnFinish = false;
        lastCurrentValue = 0;
        animator = ValueAnimator.ofInt(0, maxValue * 10);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (int) animation.getAnimatedValue();
                if (currentValue > lastCurrentValue) {
                    lastCurrentValue = currentValue;
                    if (listener != null) {
                        // onTick gets elapsed milliseconds and the total, for example 1200 and
                        // 5000 after 1.2 s.
                        listener.onTick(currentValue * 1000 / 10, duration);
                    }
                }
                invalidate();
                // Example: 5000 ms finishes when currentValue reaches 50; the animator continues
                // to its 300 s end, but isOnFinish blocks a second onFinish.
                if (currentValue * 1000 / 10 >= duration && !isOnFinish) {
                    isOnFinish = true;
                    if (listener != null) {
                        listener.onFinish();
                    }

                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(maxValue * 1000);
        //由于动画控制精度为ms，但程序默认以s为单位，所以此处改为直接控制x10，这样就达到控制精度为0.1s的目的
        animator.start();

    }

    public void pause() {
        if (animator != null) {
            // Animator pause and resume exist only from KitKat; on older versions this does
            // nothing and the countdown keeps running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator.pause();
            }
        }
    }

    public void resume() {
        if (animator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator.resume();
            }
        }
    }

    public int getCurrentCostValue() {
        // Whole elapsed seconds: currentValue is in tenths, so 57 gives 5.
        return currentValue / 10;
    }

    /**
     * Stops where it is, leaving currentValue at its last value; a new setDuration call is needed
     * to run again.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * end() jumps the animator to its final value, so the update listener runs once more and can
     * fire onTick and onFinish before the animator is dropped.
     */
    public void end() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }


    /**
     * Both converters use the system display density rather than a view's context; px2dip rounds
     * to the nearest dp.
     */
    public static int px2dip(int px) {
        return (int) ((px) / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float dip2px(float dip) {
        return dip * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

}
