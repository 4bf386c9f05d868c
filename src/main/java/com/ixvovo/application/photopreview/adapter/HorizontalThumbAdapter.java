/*
 * Shows a horizontal strip of thumbnails, one per FileNode in a caller-owned list. Each row holds
 * two image views: the big one is shown only for the row equal to mCurrPosition, and the small one
 * is shown for every other row. Both views are loaded through Glide, with a drawable chosen by
 * file type used as placeholder and error image. Taps on a small thumbnail pass the row index to
 * the registered listener. Changing the current position or the list does not redraw anything by
 * itself, so the caller must trigger a rebind.
 */
package com.ixvovo.application.photopreview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.photopreview.view.ThumbViewHolder;
import com.ixvovo.extreme.R;

import java.util.List;

public class HorizontalThumbAdapter extends RecyclerView.Adapter<ThumbViewHolder> {

    /**
     * Shared by reference with the caller, so later changes to that list show up on the next
     * rebind.
     */
    private List<FileNode> fileNodeArray;
    private Context mContext;
    /**
     * Index of the highlighted row. It is compared with each bound position to choose between the
     * big and small view.
     */
    private int mCurrPosition;

    private onThumbViewClickListener listener;

    public HorizontalThumbAdapter(Context context , List<FileNode> fileNodeArray , int position) {
        mContext = context;
        this.fileNodeArray = fileNodeArray;
        mCurrPosition = position;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's root layout parameters are not applied from the
        // RecyclerView.
        View view = View.inflate(mContext, R.layout.photo_preview_thumb_item, null);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, final int position) {
        FileNode item = fileNodeArray.get(position);
        // Both views get the item's image in either branch, so a recycled holder never keeps the
        // previous item's picture in its hidden view.
        if(mCurrPosition == position) {
            holder.ivBig.setVisibility(View.VISIBLE);
            holder.iv.setVisibility(View.GONE);
            setThumb(item , holder.ivBig);
            setThumb(item , holder.iv);
        }else {
            holder.ivBig.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            setThumb(item , holder.iv);
            setThumb(item , holder.ivBig);
        }
        // Only the small view gets a listener, and it is GONE on the current row. The listener
        // field is read at tap time, so setOnThumbViewClickListener must be called before any tap.
        // The position is the one captured at bind time.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThumbViewClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        if (fileNodeArray != null && fileNodeArray.size() != 0){
            return fileNodeArray.size();
        }
        return 0;
    }

    /**
     * The same type-based resource is used while loading and on failure. For example, a node whose
     * path cannot be decoded keeps its file-type icon.
     */
    private void setThumb(FileNode fileNode , ImageView imageView) {
        Glide.with(mContext).load(fileNode.getmFilePath()).placeholder(
                        AdapterType.getPicID(fileNode.getmFileType())).error(AdapterType.getPicID(fileNode.getmFileType())).into(imageView);
    }

    public interface onThumbViewClickListener {
        void onThumbViewClick(int position);
    }

    public void setOnThumbViewClickListener(onThumbViewClickListener myListener) {
        this.listener = myListener;
    }

    public int getmCurrPosition() {
        return mCurrPosition;
    }

    /**
     * Only stores the index. Calling a notify method afterwards is needed for the highlight to
     * move.
     */
    public void setmCurrPosition(int mCurrPosition) {
        this.mCurrPosition = mCurrPosition;
    }

    public List<FileNode> getFileNodeArray() {
        return fileNodeArray;
    }

    public void setFileNodeArray(List<FileNode> fileNodeArray) {
        this.fileNodeArray = fileNodeArray;
    }
}
