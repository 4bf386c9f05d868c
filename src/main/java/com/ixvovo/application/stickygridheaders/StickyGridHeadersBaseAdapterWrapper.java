package com.ixvovo.application.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * The cells the grid really shows: for each group a header row (the header cell, which spans the
 * whole row, then empty cells up to the row's end), the group's items, and empty cells up to the
 * end of the last row. Only item cells are enabled; cellToItem turns a cell back into the item
 * position of the wrapped adapter.
 */
class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {

    static final int TYPE_ITEM = 0;
    static final int TYPE_HEADER = 1;
    static final int TYPE_FILLER = 2;
    /**
     * Kept apart from -1 so that isHeaderRow can tell the fillers of a header row from the fillers
     * after the items.
     */
    private static final int HEADER_ROW = -2;

    private final StickyGridHeadersBaseAdapter delegate;
    private final StickyGridHeadersGridView gridView;
    private int numColumns = 1;
    private int[] cellType = new int[0];
    /** item position for item cells, HEADER_ROW for the cells of a header row, -1 for the others */
    private int[] cellItem = new int[0];
    /** the group every cell belongs to */
    private int[] cellHeader = new int[0];

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuild first: the grid reads getCount and the cell types as soon as it is notified.
            rebuild();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            rebuild();
            notifyDataSetInvalidated();
        }
    };

    StickyGridHeadersBaseAdapterWrapper(StickyGridHeadersBaseAdapter delegate, StickyGridHeadersGridView gridView, int numColumns) {
        this.delegate = delegate;
        this.gridView = gridView;
        // A count below 1 becomes 1, so rowCeil never divides by zero.
        this.numColumns = Math.max(1, numColumns);
        // release() must be called when this wrapper is dropped, or the delegate keeps notifying
        // it.
        delegate.registerDataSetObserver(observer);
        rebuild();
    }

    void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        rebuild();
        notifyDataSetChanged();
    }

    void release() {
        delegate.unregisterDataSetObserver(observer);
    }

    /**
     * Two passes: the first sizes the arrays, the second fills them. Example: 3 columns and groups
     * of 4, 0 and 2 items give 3+6, nothing, and 3+3 cells, 15 in all; the items are 0-3, then
     * 4-5.
     */
    private void rebuild() {
        int headers = delegate.getNumHeaders();
        int total = 0;
        for (int h = 0; h < headers; h++) {
            int count = delegate.getCountForHeader(h);
            if (count > 0) {
                // One header row of numColumns cells, plus the items rounded up to whole rows.
                total += numColumns + rowCeil(count);
            }
        }
        cellType = new int[total];
        cellItem = new int[total];
        cellHeader = new int[total];
        int cell = 0;
        // The item position runs on across groups, which matches the delegate's plain positions
        // because skipped groups hold no items.
        int item = 0;
        for (int h = 0; h < headers; h++) {
            int count = delegate.getCountForHeader(h);
            if (count <= 0) {
                continue;
            }
            for (int c = 0; c < numColumns; c++) {
                put(cell++, c == 0 ? TYPE_HEADER : TYPE_FILLER, HEADER_ROW, h);
            }
            // Example: 3 columns and 4 items give rowEnd = cell + 6, so the last 2 cells are
            // fillers.
            int rowEnd = cell + rowCeil(count);
            for (int i = 0; i < count; i++) {
                put(cell++, TYPE_ITEM, item++, h);
            }
            while (cell < rowEnd) {
                put(cell++, TYPE_FILLER, -1, h);
            }
        }
    }

    private int rowCeil(int count) {
        // Rounds up to a whole row: count 4 with 3 columns gives (4+2)/3*3 = 6.
        return (count + numColumns - 1) / numColumns * numColumns;
    }

    private void put(int cell, int type, int item, int header) {
        cellType[cell] = type;
        cellItem[cell] = item;
        cellHeader[cell] = header;
    }

    /** The wrapped adapter's position of an item cell; -1 for headers and empty cells. */
    int cellToItem(int cell) {
        // Out-of-range positions, for instance from before a rebuild, map to -1 instead of
        // throwing.
        return cell >= 0 && cell < cellItem.length && cellItem[cell] >= 0 ? cellItem[cell] : -1;
    }

    /** The group a cell belongs to; -1 past the end. */
    int headerOf(int cell) {
        return cell >= 0 && cell < cellHeader.length ? cellHeader[cell] : -1;
    }

    /** True for every cell of a header row. */
    boolean isHeaderRow(int cell) {
        return cell >= 0 && cell < cellItem.length && cellItem[cell] == HEADER_ROW;
    }

    StickyGridHeadersBaseAdapter getDelegate() {
        return delegate;
    }

    @Override
    public int getCount() {
        return cellType.length;
    }

    @Override
    public Object getItem(int position) {
        int item = cellToItem(position);
        // Guards against the delegate having shrunk since the last rebuild.
        return item >= 0 && item < delegate.getCount() ? delegate.getItem(item) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the cell position, so ids change whenever the cells are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover TYPE_ITEM, TYPE_HEADER and TYPE_FILLER (0 to 2).
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // No bounds check: position must be below getCount().
        return cellType[position];
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int item = cellToItem(position);
        // the items may have been removed by a delete that has not been notified yet
        return item >= 0 && item < delegate.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = cellType[position];
        if (type == TYPE_HEADER) {
            // A recycled view is reused only if it is a HeaderCell.
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            // The header view already inside the cell is passed to the delegate as its
            // convertView.
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            View header = delegate.getHeaderView(cellHeader[position], old, cell);
            if (header != old) {
                cell.removeAllViews();
                cell.addView(header);
            }
            // forceLayout makes the reused view measure again for its new content.
            cell.forceLayout();
            return cell;
        }
        int item = cellItem[position];
        // An item cell whose item is gone falls through and shows as an empty cell.
        if (type == TYPE_ITEM && item < delegate.getCount()) {
            return delegate.getView(item, convertView, parent);
        }
        // A recycled item view is not a FillerView, so an item cell that became empty gets a new
        // one.
        View filler = convertView instanceof FillerView ? convertView : new FillerView(parent.getContext());
        filler.forceLayout();
        return filler;
    }

    /** Header cell: laid out across the whole row, over the row's empty cells. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Spans the grid's content width. Before the grid's first layout its width is 0, so
            // the column width times the column count is used, e.g. 120 x 3 = 360.
            int width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec) * numColumns;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell. A grid row is as tall as its last cell, so an empty cell takes the height of the
     * cell before it in the row (the grid adds a cell before measuring it).
     */
    private static class FillerView extends View {
        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    // The first child of the row (index 0) has nothing before it and gets height
                    // 0.
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
