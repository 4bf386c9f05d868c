/*
 * Wraps a short, centered Toast around a custom inflated layout, and switches that view's
 * visibility together with show and cancel.
 */
package com.ixvovo.application.videoplay.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixvovo.extreme.R;

public class VideoToast extends Toast {

    View mToastView;
    int mDuration;
    
    public VideoToast(Context context) {
        super(context);
        
        mToastView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.video_toast_transient_notification, null);
        
        mDuration = Toast.LENGTH_SHORT;
        super.setView(mToastView);
        super.setDuration(mDuration);
        // Centers the toast, then the negative y offset moves it 100 pixels up from the center.
        super.setGravity(Gravity.CENTER, 0, -100);
    }
    
    public void onHide(){
        // The view is left GONE after cancelling, which is why onShow sets it back to VISIBLE
        // before this same toast is shown again.
        mToastView.setVisibility(View.GONE);
        super.cancel();
    }
    
    public void onShow(){
        mToastView.setVisibility(View.VISIBLE);
        super.show();
    }
}
