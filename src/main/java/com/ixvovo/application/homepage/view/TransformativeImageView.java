package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvovo.application.i4seasonUtil.Constant;

/**
 * The live preview. The picture is drawn zoomed by Constant.CAMERA_SCALING around the view's
 * centre and moved by Constant.roateX / roateY, the values the home page's pinch and drag gestures
 * keep. As in the surface preview (LoopThread), the drag offset only counts while zoomed in; at a
 * zoom of 1.0 or less the picture is drawn as laid out.
 */
public class TransformativeImageView extends ImageView {

    public TransformativeImageView(Context context) {
        super(context);
    }

    public TransformativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = (float) Constant.CAMERA_SCALING;
        // The offset is skipped too, so a drag left over from a zoomed state does not shift the
        // unzoomed picture.
        if (scale <= 1.0f) {
            super.onDraw(canvas);
            return;
        }
        // Restoring to this count undoes the translate and scale, so later drawing on the same
        // canvas is not moved.
        int count = canvas.save();
        // Translating before scaling keeps the offset in view pixels: a roateX of 20 moves the
        // picture 20 px at any zoom.
        canvas.translate(Constant.roateX, Constant.roateY);
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
