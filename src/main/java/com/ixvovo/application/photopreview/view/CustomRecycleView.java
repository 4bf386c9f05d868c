package com.ixvovo.application.photopreview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo preview's thumbnail strip.
 */
public class CustomRecycleView extends RecyclerView {

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Smooth-scrolls the strip so that the item at position sits in the middle of it. */
    public void smoothToCenter(int position) {
        LayoutManager layout = getLayoutManager();
        if (layout == null) {
            return;
        }
        View child = layout.findViewByPosition(position);
        if (child == null) {
            scrollToPosition(position);
            return;
        }
        if (layout.canScrollHorizontally()) {
            int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            smoothScrollBy((child.getLeft() + child.getRight()) / 2 - center, 0);
        } else {
            int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
            smoothScrollBy(0, (child.getTop() + child.getBottom()) / 2 - center);
        }
    }
}
