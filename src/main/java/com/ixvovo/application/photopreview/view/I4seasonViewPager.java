package com.ixvovo.application.photopreview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo preview's pager (one page per photo).
 */
public class I4seasonViewPager extends ViewPager {

    /**
     * Constructor for creating the pager in code.
     */
    public I4seasonViewPager(Context context) {
        super(context);
    }

    /**
     * Needed when the pager is inflated from a layout.
     */
    public I4seasonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
