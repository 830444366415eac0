/*
 * Shows a list of comments as stacked bubbles, adding one at a time on a timer. Each showNextTip
 * call builds a bubble and schedules its removal. It then either schedules the next call through
 * the shared nextTip runnable or reports the end. setTipList restarts the sequence, and detaching
 * from the window cancels the next pending bubble.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennora.sdk.model.CommentBean;

import java.util.List;

/**
 * Player comments shown one after another as bubbles ("name: talk"): a new bubble every
 * com_switch_time ms, each kept com_show_time ms; after the last one onPlayEnd is called.
 */
public class TipView extends LinearLayout {
    /**
     * Both delays are read as each bubble is added, so a setter change applies from the next
     * bubble on. With the defaults a bubble outlives the arrival of the next one by 500 ms, so two
     * can be visible at once.
     */
    private int com_show_time = 3000;
    private int com_switch_time = 2500;
    private List<CommentBean> tipList;
    private PlayCommentListener listener;
    /**
     * Position of the next comment to show; it is advanced before the bubble is built.
     */
    private int index;

    /**
     * Kept in one field so that removeCallbacks can cancel exactly the pending step.
     */
    private final Runnable nextTip = new Runnable() {
        @Override
        public void run() {
            showNextTip();
        }
    };

    public interface PlayCommentListener {
        void onPlayEnd();
    }

    public TipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCom_show_time(int com_show_time) {
        this.com_show_time = com_show_time;
    }

    public void setCom_switch_time(int com_switch_time) {
        this.com_switch_time = com_switch_time;
    }

    public void setTipList(List<CommentBean> tipList, PlayCommentListener listener) {
        // Cancels any step still pending from an earlier list, so its timer does not keep
        // advancing the new one.
        removeCallbacks(nextTip);
        removeAllViews();
        this.tipList = tipList;
        this.listener = listener;
        this.index = 0;
        showNextTip();
    }

    private void showNextTip() {
        if (tipList == null || index >= tipList.size()) {
            if (listener != null) {
                listener.onPlayEnd();
            }
            return;
        }
        CommentBean bean = tipList.get(index++);
        final TextView bubble = new TextView(getContext());
        String name = bean.getCom_name();
        bubble.setText(TextUtils.isEmpty(name) ? bean.getCom_talk() : name + ": " + bean.getCom_talk());
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int pad = dp(8);
        bubble.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#99000000"));
        bg.setCornerRadius(dp(12));
        bubble.setBackgroundDrawable(bg);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad / 2;
        addView(bubble, lp);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(bubble);
            }
        }, com_show_time);
        // onPlayEnd fires when the last bubble appears, not when it goes: three comments at the
        // default timings appear at 0, 2500 and 5000 ms, so onPlayEnd runs at 5000 and the last
        // bubble leaves at 8000.
        if (index < tipList.size()) {
            postDelayed(nextTip, com_switch_time);
        } else if (listener != null) {
            listener.onPlayEnd();
        }
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 gives 18.5, truncated to 18.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the sequence, so a list cut short by detaching never reaches onPlayEnd.
        removeCallbacks(nextTip);
    }
}
