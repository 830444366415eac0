/*
 * A horizontal list that, with setPager(true), snaps each swipe to one centred item through a
 * PagerSnapHelper and reports page events like a ViewPager. onScrolled turns the first visible
 * item's left edge into a position and fraction for onPageScrolled. onScrollStateChanged forwards
 * every state change and, when scrolling stops, selects the item the snap helper finds.
 * setCurrentItem jumps in code and selects its target after the next layout, and mCurrentPosition
 * holds the last selected page.
 */
package com.fennora.sdk.sen.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal RecyclerView that can page like a ViewPager: one item per swipe, snapped to the
 * centre. It sets up its own horizontal LinearLayoutManager.
 */
public class PagerRecyclerView extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Mirrors whether snapHelper is attached; setCurrentItem centres its target only while it is
     * true.
     */
    private boolean pager = false;
    /**
     * The settled page, -1 until one has settled.
     */
    private int mCurrentPosition = -1;
    private PageChangeListener pageChangeListener;

    public PagerRecyclerView(Context context) {
        this(context, null);
    }

    public PagerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * true snaps every swipe to one page; false scrolls freely.
     */
    public void setPager(boolean pager) {
        if (this.pager != pager) {
            this.pager = pager;
            // Attaching to null detaches the helper, and the check above skips calls that would
            // not change anything.
            snapHelper.attachToRecyclerView(pager ? this : null);
        }
    }

    /**
     * Jumps to the page and, once it is laid out, centres it and reports it as selected.
     */
    public void setCurrentItem(final int position) {
        // scrollToPosition only brings the item into view, often at an edge. The posted step runs
        // after layout, when the item's view exists.
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                if (pager && getLayoutManager() != null) {
                    View view = getLayoutManager().findViewByPosition(position);
                    if (view != null) {
                        int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), view);
                        // A zero distance means the item is already centred, so no extra scroll is
                        // made.
                        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                            scrollBy(distance[0], distance[1]);
                        }
                    }
                }
                // Runs even when pager is off or the view was not found, and even for the page
                // already current, so the listener always hears of the jump.
                selectPage(position);
            }
        });
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (pageChangeListener != null && getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            int position = manager.findFirstVisibleItemPosition();
            View first = manager.findViewByPosition(position);
            if (first != null && first.getWidth() > 0) {
                // A first item 1000 px wide with its left edge at -250 gives offsetPixels 250 and
                // positionOffset 0.25. Items of width 0 are skipped to avoid dividing by zero.
                int offsetPixels = -first.getLeft();
                pageChangeListener.onPageScrolled(position, (float) offsetPixels / first.getWidth(), offsetPixels);
            }
        }
    }

    /**
     * A page counts as selected when scrolling comes to rest on a page other than the current one.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            // The item nearest the centre, as PagerSnapHelper picks it, is taken as the settled
            // page.
            View snapView = snapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                int position = getLayoutManager().getPosition(snapView);
                // A swipe that settles back on the same page reports nothing.
                if (position != mCurrentPosition) {
                    selectPage(position);
                }
            }
        }
    }

    private void selectPage(int position) {
        // Set before the listener runs, so getCurrentPosition inside onPageSelected already
        // returns the new page.
        mCurrentPosition = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }
}
