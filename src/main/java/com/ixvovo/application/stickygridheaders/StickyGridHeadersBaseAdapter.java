package com.ixvovo.application.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items come in groups, each shown under its own header. The items keep their
 * plain positions (getView, getItem); the groups follow each other in item order, so group 0 holds
 * the first getCountForHeader(0) items, group 1 the next ones, and so on.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getNumHeaders();

    /**
     * A count of 0 or less gives the group no cells at all, not even a header row.
     */
    int getCountForHeader(int header);

    /**
     * header runs from 0 to getNumHeaders() - 1.
     */
    View getHeaderView(int header, View convertView, ViewGroup parent);
}
