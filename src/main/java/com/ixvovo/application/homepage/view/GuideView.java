package com.ixvovo.application.homepage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixvovo.application.logmanage.LogWD;

/**
 * First-run coach mark. It covers the activity's content with bgColor, leaves a circular or
 * rectangular hole over the target view and shows the custom view next to the target as the
 * Direction says. Touches outside the custom view are swallowed, so the page underneath cannot be
 * used while the guide shows; only the click views of the custom view react.
 */
public class GuideView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public enum Direction {
        /** custom view centred on the screen */
        CENTER,
        /** custom view just below the target */
        SELF_BOTTOM,
        /** custom view just above the target */
        SELF_TOP,
        /** custom view at the bottom of the screen */
        SCREEN_BOTTOM,
        /** custom view below the target, its right edge on the target's right edge */
        LEFT_BOTTOM
    }

    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    private final View targetView;
    private final View customView;
    private final Direction direction;
    private final MyShape shape;
    private final int bgColor;
    private final int offsetTop;
    /**
     * CLEAR erases the dim colour to transparent inside the saved layer, which makes the hole.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** the target's bounds in this view's coordinates; null until the target has been laid out */
    private Rect targetRect;

    private GuideView(Builder builder) {
        super(builder.context);
        targetView = builder.targetView;
        customView = builder.customView;
        // Without a direction the custom view is centred; without a shape the hole is rectangular.
        direction = builder.direction == null ? Direction.CENTER : builder.direction;
        shape = builder.shape == null ? MyShape.RECTANGULAR : builder.shape;
        bgColor = builder.bgColor;
        offsetTop = builder.offsetTop;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // FrameLayout skips onDraw by default; without this neither dim nor hole is drawn.
        setWillNotDraw(false);
        // swallows every touch the custom view does not take
        setClickable(true);
        if (customView != null) {
            // A view can have only one parent and addView throws otherwise, so it is taken from
            // its old one first.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            addView(customView, customParams());
            // a custom view placed by the target stays hidden until the target has been laid out
            if (direction != Direction.CENTER && direction != Direction.SCREEN_BOTTOM) {
                // Otherwise it would show at the top-left before its margins are known.
                customView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Attaches the overlay to the activity's content at once; the custom view and the hole are
     * placed as soon as the target has been laid out.
     */
    public void show() {
        // A second show while attached does nothing.
        if (getParent() != null) {
            return;
        }
        // The builder's context must be an Activity, or this cast fails.
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs on every layout pass until hide, so the hole follows the target when it moves.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        LogWD.writeMsg(this, 2, "GuideView show direction: " + direction);
    }

    /** Detaches the overlay completely. */
    public void hide() {
        // Removed while still attached. Once detached, getViewTreeObserver gives another observer
        // and the listener would stay registered.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        LogWD.writeMsg(this, 2, "GuideView hide");
    }

    @Override
    public void onGlobalLayout() {
        // Nothing is placed until both the target and this overlay have a size.
        if (targetView == null || targetView.getWidth() == 0 || targetView.getHeight() == 0 || getWidth() == 0) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting the two window positions gives the target's place inside this view, whatever
        // bars lie above both.
        int left = target[0] - self[0];
        int top = target[1] - self[1];
        Rect rect = new Rect(left, top, left + targetView.getWidth(), top + targetView.getHeight());
        // Same rectangle as before: setting the params again would request a layout and call this
        // once more, without end.
        if (rect.equals(targetRect)) {
            return;
        }
        targetRect = rect;
        if (customView != null) {
            customView.setLayoutParams(customParams());
            customView.setVisibility(VISIBLE);
        }
        invalidate();
    }

    /**
     * Keeps the custom view's width (its own params are MATCH_PARENT from the callers); its height
     * wraps the content except for CENTER. Placed next to the target, it is moved down by offsetTop.
     */
    private FrameLayout.LayoutParams customParams() {
        ViewGroup.LayoutParams own = customView.getLayoutParams();
        int width = own == null ? LayoutParams.MATCH_PARENT : own.width;
        // Height is kept only for CENTER. Elsewhere it wraps, so the margins alone place the view
        // next to the target.
        int height = direction == Direction.CENTER && own != null ? own.height : LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (direction == Direction.CENTER) {
            params.gravity = Gravity.CENTER;
            return params;
        }
        if (direction == Direction.SCREEN_BOTTOM) {
            params.gravity = Gravity.BOTTOM;
            return params;
        }
        // Before the target is laid out there are no margins; the view is still hidden then.
        if (targetRect == null) {
            return params;
        }
        switch (direction) {
            case SELF_TOP:
                params.gravity = Gravity.BOTTOM;
                // Margin from this view's bottom to the target's top, less offsetTop. A height of
                // 1000, a target top of 300 and an offsetTop of 20 give 680, so the view ends 20
                // px below the target's top. Margins are clamped at 0.
                params.bottomMargin = Math.max(0, getHeight() - targetRect.top - offsetTop);
                break;
            case LEFT_BOTTOM:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                // Top at the target's bottom plus offsetTop; right edge on the target's right
                // edge.
                params.topMargin = Math.max(0, targetRect.bottom + offsetTop);
                params.rightMargin = Math.max(0, getWidth() - targetRect.right);
                break;
            default:
                // SELF_BOTTOM: top at the target's bottom plus offsetTop.
                params.topMargin = Math.max(0, targetRect.bottom + offsetTop);
                break;
        }
        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer, so CLEAR erases only the dim colour and not the activity drawn
        // underneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(bgColor);
        if (targetRect != null) {
            if (shape == MyShape.CIRCULAR) {
                // The circle fits inside the target: a 200 x 80 target gives radius 40 around its
                // centre.
                float radius = Math.min(targetRect.width(), targetRect.height()) / 2f;
                canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), radius, clearPaint);
            } else {
                canvas.drawRect(targetRect, clearPaint);
            }
        }
        // Composites the layer, hole included, onto the screen.
        canvas.restoreToCount(layer);
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private View customView;
        private View[] clickViews;
        private Direction direction;
        private MyShape shape;
        /**
         * Black with alpha 0xB0, which is 176 of 255, about 69% opaque.
         */
        private int bgColor = Color.argb(0xB0, 0, 0, 0);
        private int offsetTop;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setClickView(View... clickViews) {
            this.clickViews = clickViews;
            return this;
        }

        public Builder setDirction(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setOffsetTop(int offsetTop) {
            this.offsetTop = offsetTop;
            return this;
        }

        /** Ends the chain: hands the listener to every click view and builds the guide. */
        public GuideView setOnClickViewListener(View.OnClickListener listener) {
            if (clickViews != null) {
                for (View view : clickViews) {
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
            return new GuideView(this);
        }
    }
}
