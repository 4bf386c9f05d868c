// Stand-in for the UVC camera library's preview view (com.serenegiant.usb.widget): a plain View that draws the latest
// preview frame over its whole area. It has no real surface: the Callback gets a null Surface, "created" once the
// view is attached and has a size, "destroyed" when it is detached.
package com.serenegiant.usb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class UVCCameraTextureView extends View implements CameraViewInterface {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mBounds = new Rect();
    private Callback mCallback;
    private Bitmap mFrame;
    private boolean mSurfaceCreated;

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
        reportCreated();
    }

    @Override
    public void showFrame(Bitmap frame) {
        Bitmap old = mFrame;
        mFrame = frame;
        if (old != null && old != frame) {
            old.recycle();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportCreated();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reportCreated();
        if (mSurfaceCreated) {
            mCallback.onSurfaceChanged(this, null, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSurfaceCreated) {
            mSurfaceCreated = false;
            mCallback.onSurfaceDestroy(this, null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame != null && !mFrame.isRecycled()) {
            mBounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mFrame, null, mBounds, mPaint);
        }
    }

    private void reportCreated() {
        if (!mSurfaceCreated && mCallback != null && isAttachedToWindow() && getWidth() > 0 && getHeight() > 0) {
            mSurfaceCreated = true;
            mCallback.onSurfaceCreated(this, null);
        }
    }
}
