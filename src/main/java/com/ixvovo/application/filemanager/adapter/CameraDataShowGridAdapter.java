package com.ixvovo.application.filemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.extreme.R;

import java.util.List;

/**
 * Plain thumbnail grid of the saved files. Positions are indexes in the live file list, which the
 * delete code shrinks in place; the list is read again on every notifyDataSetChanged. Videos carry
 * a video mark, and in edit mode every cell shows whether its file is selected.
 */
public class CameraDataShowGridAdapter extends BaseAdapter {

    protected final Context mContext;
    /**
     * The file manager's own list, not a copy. After changing it, call notifyDataSetChanged so
     * positions match it again.
     */
    protected final List<FileNode> mArray;
    private boolean isEditMode = false;

    /**
     * The handler (the file manager's) and the flag are not needed here: the grid's item clicks
     * reach the file manager directly.
     */
    public CameraDataShowGridAdapter(Context context, Handler handler, List<FileNode> array, boolean isTimeLine) {
        mContext = context;
        mArray = array;
    }

    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        // Every visible cell redraws to show or hide its selection mark.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end of a shrunk list this gives null, not an exception.
        return position < mArray.size() ? mArray.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when an earlier file is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only views this adapter made are reused; anything else is inflated fresh.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_grid_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.file_grid_item_image);
            holder.videoMark = (ImageView) convertView.findViewById(R.id.file_grid_item_video);
            holder.selectMark = (ImageView) convertView.findViewById(R.id.file_grid_item_select);
            convertView.setTag(holder);
        }
        // square cells: as tall as the grid's columns are wide
        if (parent instanceof GridView && ((GridView) parent).getColumnWidth() > 0) {
            int size = ((GridView) parent).getColumnWidth();
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Replaced only when the height differs, since every setLayoutParams requests a new
            // layout.
            if (params == null || params.height != size) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            }
        }
        // a delete running on its worker thread may already have shrunk the list
        FileNode node = position < mArray.size() ? mArray.get(position) : null;
        if (node == null) {
            // Stops a load still pending for the old file from landing in this reused cell.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.videoMark.setVisibility(View.GONE);
            holder.selectMark.setVisibility(View.GONE);
            return convertView;
        }
        // Every type but a video, 0 included, gets the photo placeholder.
        int picId = AdapterType.getPicID(node.getmFileType());
        // Glide 3 takes a frame of a video file when the file is not a picture
        Glide.with(mContext).load(node.getmFilePath()).placeholder(picId).error(picId).centerCrop().dontAnimate()
                .into(holder.image);
        // Only type 2 is a video.
        holder.videoMark.setVisibility(node.getmFileType() == 2 ? View.VISIBLE : View.GONE);
        if (isEditMode) {
            holder.selectMark.setVisibility(View.VISIBLE);
            holder.selectMark.setImageResource(node.ismFileIsSelected() ? R.drawable.ic_file_item_selected : R.drawable.ic_file_item_unselected);
        } else {
            holder.selectMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        ImageView videoMark;
        ImageView selectMark;
    }
}
