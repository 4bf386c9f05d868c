// Stand-in for the support library's RecyclerView (android.support.v7.widget): a ViewGroup that keeps one bound
// item view per adapter position as its children (getChildAt(i) is item i), lays them out in a row or column as the
// LayoutManager says, and scrolls them by offsetting the children (so a child's getLeft()/getTop() is where it shows
// inside this view). Smooth scrolls take |distance| * LayoutManager.calculateSpeedPerPixel(metrics) milliseconds.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    final List<ViewHolder> mHolders = new ArrayList<>();
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private LayoutManager mLayout;
    private Adapter mAdapter;
    private OnScrollListener mScrollListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    /** How far the content is scrolled along the layout's orientation, in pixels. */
    private int mOffset;
    private int mContentLength;
    private int mPendingPosition = -1;
    private float mDownCoord;
    private float mLastCoord;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollContentTo(mScroller.getCurrX());
                if (!mScroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        rebind();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    /** Makes the item at position the first one shown (as far as the content allows). */
    public void scrollToPosition(int position) {
        stopScroll();
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        View child = mHolders.get(position).itemView;
        if (child.isLaidOut() && !isLayoutRequested()) {
            scrollContentTo(mOffset + start(child));
        } else {
            mPendingPosition = position;
            requestLayout();
        }
    }

    /** Scrolls the content by dx (horizontal layout) or dy (vertical layout), animated. */
    public void smoothScrollBy(int dx, int dy) {
        if (mLayout == null) {
            return;
        }
        int target = clamp(mOffset + (isHorizontal() ? dx : dy));
        if (target == mOffset) {
            return;
        }
        removeCallbacks(mScrollStep);
        // The support library's smoothScrollBy doesn't consult the layout manager for its
        // duration; calculateSpeedPerPixel there belongs to LinearSmoothScroller, also at 25 ms
        // per inch.
        float msPerPixel = mLayout.calculateSpeedPerPixel(getResources().getDisplayMetrics());
        int duration = (int) Math.ceil(Math.abs(target - mOffset) * msPerPixel);
        mScroller.startScroll(mOffset, 0, target - mOffset, 0, duration);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(mScrollStep);
    }

    @SuppressWarnings("unchecked")
    void rebind() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        while (mHolders.size() > count) {
            removeView(mHolders.remove(mHolders.size() - 1).itemView);
        }
        while (mHolders.size() < count) {
            // The view type is always 0 here; the support library passes
            // getItemViewType(position).
            ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
            mHolders.add(holder);
            addView(holder.itemView);
        }
        for (int i = 0; i < count; i++) {
            mAdapter.onBindViewHolder(mHolders.get(i), i);
        }
        requestLayout();
    }

    boolean isHorizontal() {
        return mLayout != null && mLayout.canScrollHorizontally();
    }

    /** Where the child begins inside the padded area, along the orientation. */
    int start(View child) {
        return isHorizontal() ? child.getLeft() - getPaddingLeft() : child.getTop() - getPaddingTop();
    }

    /** Length of the padded area along the orientation. */
    int viewportLength() {
        return isHorizontal() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(offset, mContentLength - viewportLength()));
    }

    private void scrollContentTo(int offset) {
        int delta = clamp(offset) - mOffset;
        if (delta == 0) {
            return;
        }
        mOffset += delta;
        boolean horizontal = isHorizontal();
        for (ViewHolder holder : mHolders) {
            if (horizontal) {
                holder.itemView.offsetLeftAndRight(-delta);
            } else {
                holder.itemView.offsetTopAndBottom(-delta);
            }
        }
        invalidate();
    }

    private void stopScroll() {
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(this, state);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean horizontal = isHorizontal();
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        int along = 0;
        int across = 0;
        for (ViewHolder holder : mHolders) {
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int ws = horizontal ? scrollSpec(widthSpec, padW, lp.width) : getChildMeasureSpec(widthSpec, padW, lp.width);
            int hs = horizontal ? getChildMeasureSpec(heightSpec, padH, lp.height) : scrollSpec(heightSpec, padH, lp.height);
            child.measure(ws, hs);
            along += horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
            across = Math.max(across, horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize((horizontal ? along : across) + padW, widthSpec),
                resolveSize((horizontal ? across : along) + padH, heightSpec));
    }

    private static int scrollSpec(int parentSpec, int padding, int size) {
        return size == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : getChildMeasureSpec(parentSpec, padding, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean horizontal = isHorizontal();
        int[] starts = new int[mHolders.size()];
        int pos = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            starts[i] = pos;
            if (child.getVisibility() != GONE) {
                pos += horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
            }
        }
        mContentLength = pos;
        if (mPendingPosition >= 0 && mPendingPosition < starts.length) {
            mOffset = starts[mPendingPosition];
        }
        mPendingPosition = -1;
        mOffset = clamp(mOffset);
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            int x = getPaddingLeft() + (horizontal ? starts[i] - mOffset : 0);
            int y = getPaddingTop() + (horizontal ? 0 : starts[i] - mOffset);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return trackTouch(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        trackTouch(e);
        return true;
    }

    /** Drags the content with the finger; true while a drag is under way. */
    private boolean trackTouch(MotionEvent e) {
        float coord = isHorizontal() ? e.getX() : e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                mDownCoord = coord;
                mLastCoord = coord;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(coord - mDownCoord) > mTouchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    scrollContentTo(mOffset + Math.round(mLastCoord - coord));
                }
                mLastCoord = coord;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger only ends the drag here; the support library flings on with
                // the release velocity.
                boolean dragged = mScrollState == SCROLL_STATE_DRAGGING;
                setScrollState(SCROLL_STATE_IDLE);
                return dragged;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Rebinds every item (and adds or removes item views when the count changed). */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                // Rebinds at once; in the support library notifyDataSetChanged only marks the data
                // changed, and binding waits for the next layout.
                mRecyclerView.rebind();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /**
     * Has no onScrolled, which the support library calls with each scroll's dx and dy.
     */
    public abstract static class OnScrollListener {
        /** Called with SCROLL_STATE_DRAGGING or SCROLL_STATE_SETTLING when scrolling starts, IDLE when it stops. */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public boolean canScrollHorizontally() {
            return false;
        }

        /** The item view bound at position, or null when there is no such item. */
        public View findViewByPosition(int position) {
            // Gives any bound item, even one scrolled out of view; the support library's
            // LinearLayoutManager gives null for a position that isn't laid out.
            if (mRecyclerView == null || position < 0 || position >= mRecyclerView.mHolders.size()) {
                return null;
            }
            return mRecyclerView.mHolders.get(position).itemView;
        }

        /** Milliseconds a smooth scroll takes per pixel; subclasses override it to change the speed. */
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 25f / displayMetrics.densityDpi;
        }
    }
}
