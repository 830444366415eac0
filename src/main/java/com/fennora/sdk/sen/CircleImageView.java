/*
 * Clips an ImageView's drawing to the largest circle centred in the view. The circle path is
 * rebuilt on every draw, so size changes need no extra handling.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle (the game icon).
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    /**
     * Reused across draws to avoid allocating in onDraw; reset() clears the previous circle first.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // clipPath needs a software layer before API 18
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side. For example, a 200x120 view gets a circle of radius
        // 60 centred at (100, 60), so a wide view shows empty margins at its sides.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
