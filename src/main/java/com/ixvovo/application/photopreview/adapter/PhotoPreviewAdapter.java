/*
 * Provides the full-size pages of a ViewPager, one per FileNode. Each page is inflated fresh in
 * instantiateItem, added to the container, and returned as its own key. This is why
 * isViewFromObject compares by identity and destroyItem removes the same object. Images load
 * through Glide with a fixed fallback drawable, and taps report the page index to the registered
 * listener.
 */
package com.ixvovo.application.photopreview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.extreme.R;

import java.util.List;

public class PhotoPreviewAdapter extends PagerAdapter {

    /**
     * Caller-owned list. Replacing it through the setter does not refresh existing pages unless
     * the pager is notified.
     */
    List<FileNode> fileNodeArray;

    private Context mContext;
    private onPhotoViewClickListener listener;

    public  PhotoPreviewAdapter(Context context , List<FileNode> fileNodeArray){
        this.mContext = context;
        this.fileNodeArray = fileNodeArray;
    }

    @Override
    public int getCount() {
        // Returns zero for both a null and an empty list.
        if (fileNodeArray != null && fileNodeArray.size() != 0){
            return fileNodeArray.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(mContext , R.layout.photo_preview_detail_item , null);
        // The listener is read when the tap happens, so setOnPhotoViewClickListener must run
        // before the user can tap a page.
        final ImageView iv = (ImageView)view.findViewById(R.id.photo_preview);
        final FileNode item = fileNodeArray.get(position);
        setThumb(item , iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoViewClick(position);
            }
        });
        // The page must be added to the container here because PagerAdapter leaves attaching to
        // instantiateItem.
        container.addView(view);
        return view;
    }

    private void setThumb(FileNode fileNode , ImageView imageView) {
        // There is no placeholder, so the view stays empty until the load finishes or falls back
        // to the error drawable.
        Glide.with(mContext).load(fileNode.getmFilePath())
                .error(R.drawable.ic_camera_photo_preview_default).into(imageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnPhotoViewClickListener(onPhotoViewClickListener myListner){
        this.listener = myListner;
    }


    public interface onPhotoViewClickListener {
        void onPhotoViewClick(int position);
    }

    public List<FileNode> getFileNodeArray() {
        return fileNodeArray;
    }

    public void setFileNodeArray(List<FileNode> fileNodeArray) {
        this.fileNodeArray = fileNodeArray;
    }
}
