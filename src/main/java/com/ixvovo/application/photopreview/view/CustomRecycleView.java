package com.ixvovo.application.photopreview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo preview's thumbnail strip. Its scroll listener hears only the user's scrolling: the
 * strip's own centring scroll (smoothToCenter, run when the page changes) is not passed on, because
 * the listener turns the strip's position back into a page change.
 */
public class CustomRecycleView extends RecyclerView {

    /**
     * Updated only through the wrapper below, so it stays idle until setOnScrollListener is
     * called.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /** a scroll started by smoothToCenter is under way */
    private boolean centering;

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Only state changes reach the given listener; onScrolled is not passed on.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // While centring, every state change is swallowed, including the final idle, which
                // ends the centring.
                if (centering) {
                    centering = newState != SCROLL_STATE_IDLE;
                    return;
                }
                if (listener != null) {
                    listener.onScrollStateChanged(recyclerView, newState);
                }
            }
        });
    }

    /**
     * Smooth-scrolls the strip so that the item at position sits in the middle of it; not while the
     * user is dragging the strip.
     */
    public void smoothToCenter(int position) {
        LayoutManager layout = getLayoutManager();
        // Centring would fight the user's finger.
        if (layout == null || scrollState == SCROLL_STATE_DRAGGING) {
            return;
        }
        View child = layout.findViewByPosition(position);
        // A row that is not laid out is jumped to without animation and without centring.
        if (child == null) {
            scrollToPosition(position);
            return;
        }
        centering = true;
        if (layout.canScrollHorizontally()) {
            // Example: width 1000 with 20 px padding each side gives centre 500. A child from 600
            // to 700 has centre 650, so the strip scrolls by 150.
            int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            smoothScrollBy((child.getLeft() + child.getRight()) / 2 - center, 0);
        } else {
            int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
            smoothScrollBy(0, (child.getTop() + child.getBottom()) / 2 - center);
        }
        // nothing to scroll: no state change will end the centring
        if (scrollState == SCROLL_STATE_IDLE) {
            centering = false;
        }
    }
}
