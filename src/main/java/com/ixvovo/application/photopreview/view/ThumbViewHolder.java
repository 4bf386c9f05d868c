/*
 * Holds the two image views of a thumbnail row: iv for normal rows and ivBig for the highlighted
 * row. They are looked up once when the holder is created.
 */
package com.ixvovo.application.photopreview.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvovo.extreme.R;

public class ThumbViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv;
    public ImageView ivBig;

    public ThumbViewHolder(View itemView) {
        super(itemView);
        iv = (ImageView) itemView.findViewById(R.id.photo_preview_thumb);
        ivBig = (ImageView) itemView.findViewById(R.id.photo_preview_thumb_big);
    }
}
