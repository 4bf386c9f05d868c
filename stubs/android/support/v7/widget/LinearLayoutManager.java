// Stand-in for the support library's LinearLayoutManager (android.support.v7.widget): lays the RecyclerView's items
// out in one row (HORIZONTAL) or one column (VERTICAL) and tells which item shows first.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation: " + orientation);
        }
        mOrientation = orientation;
        if (mRecyclerView != null) {
            mRecyclerView.requestLayout();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    /** Position of the first item that shows (even partly) inside the padded area; -1 when none shows. */
    public int findFirstVisibleItemPosition() {
        if (mRecyclerView == null) {
            return -1;
        }
        int end = mRecyclerView.viewportLength();
        for (int i = 0; i < mRecyclerView.mHolders.size(); i++) {
            View child = mRecyclerView.mHolders.get(i).itemView;
            if (child.getVisibility() == View.GONE || !child.isLaidOut()) {
                continue;
            }
            int start = mRecyclerView.start(child);
            int length = canScrollHorizontally() ? child.getWidth() : child.getHeight();
            if (start < end && start + length > 0) {
                return i;
            }
        }
        return -1;
    }
}
