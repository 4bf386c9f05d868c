package com.ixvovo.application.stickygridheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose items are grouped under headers (StickyGridHeadersBaseAdapter). Each group starts on
 * a new row with its header across the whole row, and the header of the group at the top stays
 * pinned to the top while its items scroll under it, until the next header pushes it away.
 * Item clicks report the position in the given adapter; headers and empty cells are not clickable.
 */
public class StickyGridHeadersGridView extends GridView {

    private StickyGridHeadersBaseAdapterWrapper wrapper;
    /** no initial value: GridView's constructor already sets it from the XML through setNumColumns */
    private int numColumns;
    private View pinnedHeader;
    /** bottom of the pinned header as last drawn, 0 when none is drawn */
    private int pinnedBottom;
    /** the press under way began on the pinned header */
    private boolean pressOnPinned;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Keeps the value as given; the wrapper clamps it to at least 1.
        this.numColumns = numColumns;
        if (wrapper != null) {
            wrapper.setNumColumns(numColumns);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its delegate before it is replaced.
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
        // The old header view came from the old adapter, so it must not be handed to the new one
        // as a convertView.
        pinnedHeader = null;
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            // Other adapters go to GridView as they are, with no header rows and nothing pinned.
            wrapper = new StickyGridHeadersBaseAdapterWrapper((StickyGridHeadersBaseAdapter) adapter, this, numColumns);
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (wrapper == null) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                // position is a cell of the wrapper; the listener gets the item position as both
                // position and id.
                int item = wrapper.cellToItem(position);
                // a press that began on the pinned header is a press on the header
                boolean onHeader = pressOnPinned;
                // Cleared on every click, so the next click does not inherit it.
                pressOnPinned = false;
                if (item >= 0 && !onHeader) {
                    listener.onItemClick(parent, view, item, item);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // pinnedBottom comes from the last draw; a press starting above it counts as a press
            // on the pinned header.
            pressOnPinned = ev.getY() < pinnedBottom;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reset first, so when nothing is pinned no press is taken for a header press.
        pinnedBottom = 0;
        if (wrapper == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int group = wrapper.headerOf(first);
        // Nothing is pinned when the first visible cell belongs to a header row whose top is not
        // above the top padding, since the real header is then fully in view (&& binds before ||).
        if (group < 0 || wrapper.isHeaderRow(first) && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        // The last pinned view is passed back as convertView, so it can be reused.
        pinnedHeader = wrapper.getDelegate().getHeaderView(group, pinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Exact content width; UNSPECIFIED height lets the header take its natural height.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedHeader.getMeasuredHeight();
        pinnedHeader.layout(0, 0, width, height);
        int top = getPaddingTop();
        // the next group's header row pushes the pinned header up
        for (int i = 0; i < getChildCount(); i++) {
            int cell = first + i;
            if (wrapper.isHeaderRow(cell) && wrapper.headerOf(cell) != group) {
                // Example: header height 40 and the next header row's top at 25 give top -15, so
                // the pinned header slides up.
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        int count = canvas.save();
        // Clips to the padded content, so a header pushed up does not draw over the top padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(count);
        // In view coordinates, the same as ev.getY() in dispatchTouchEvent.
        pinnedBottom = top + height;
    }
}
