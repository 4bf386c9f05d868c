package com.ixvovo.application.filemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;
import com.ixvovo.extreme.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Time-line grid: the same cells as the plain grid, grouped under one header per day (the node's
 * time tag). The groups are taken from runs of equal tags in the live file list, so every item
 * position stays the node's index in that list; they are counted again on every
 * notifyDataSetChanged, which drops the days a delete has emptied.
 */
public class CameraDataShowDetailAdapter extends CameraDataShowGridAdapter implements StickyGridHeadersBaseAdapter {

    /**
     * Entry i of each list describes the i-th run of equal tags. The counts add up to
     * mArray.size().
     */
    private final List<String> groupTags = new ArrayList<String>();
    private final List<Integer> groupCounts = new ArrayList<Integer>();

    /**
     * The day map holds the same nodes as the list, in the same order; the groups are read from
     * the list itself so that they can never disagree with the positions.
     */
    public CameraDataShowDetailAdapter(Context context, List<FileNode> array, StickyGridHeadersGridView gridView, Handler handler,
                                       LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays, boolean isTimeLine) {
        super(context, handler, array, isTimeLine);
        // Counted before the grid first asks for headers.
        countGroups();
    }

    @Override
    public void notifyDataSetChanged() {
        // Counted before the super call, which makes the grid read headers and items again.
        countGroups();
        super.notifyDataSetChanged();
    }

    private void countGroups() {
        groupTags.clear();
        groupCounts.clear();
        for (int i = 0; i < mArray.size(); i++) {
            String tag = mArray.get(i).getTimtTag();
            int last = groupTags.size() - 1;
            // Only neighbours merge, so equal tags must be adjacent in the list. Tags A, A, B, A
            // make three groups of 2, 1 and 1.
            if (last >= 0 && String.valueOf(tag).equals(groupTags.get(last))) {
                groupCounts.set(last, groupCounts.get(last) + 1);
            } else {
                groupTags.add(String.valueOf(tag));
                groupCounts.add(1);
            }
        }
    }

    @Override
    public int getNumHeaders() {
        return groupTags.size();
    }

    @Override
    public int getCountForHeader(int header) {
        // header must be below getNumHeaders().
        return groupCounts.get(header);
    }

    @Override
    public View getHeaderView(int header, View convertView, ViewGroup parent) {
        TextView headerView;
        if (convertView instanceof TextView) {
            headerView = (TextView) convertView;
        } else {
            // The header layout's root must be a TextView, or this cast fails.
            headerView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.file_grid_header, parent, false);
        }
        headerView.setText(groupTags.get(header));
        return headerView;
    }
}
