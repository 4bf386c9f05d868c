package com.ixvovo.application.photopreview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smooth scrolls can be slowed down, so the thumbnail strip glides to the
 * current photo instead of jumping.
 */
public class ScrollSpeedLinearLayoutManager extends LinearLayoutManager {

    /** how many times longer than normal a smooth scroll takes */
    private float speedFactor = 1f;

    public ScrollSpeedLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Makes every later smooth scroll four times slower; nothing here returns it to normal speed.
     */
    public void setSpeedSlow() {
        speedFactor = 4f;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return super.calculateSpeedPerPixel(displayMetrics) * speedFactor;
    }
}
