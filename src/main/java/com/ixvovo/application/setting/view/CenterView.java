package com.ixvovo.application.setting.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ixvovo.application.Language.Strings;

/**
 * One page of the settings stack. Subclasses inflate their layout into this view and post page
 * messages (0 push, 1 pop) to mHandler. Each page fills the container it is added to.
 */
public class CenterView extends RelativeLayout {

    protected Handler mHandler;
    private LayoutInflater mInflater;
    /**
     * Stays 0 until setCvTitle(int) is called.
     */
    private int mTitleId;
    /**
     * Empty rather than null until a title is set.
     */
    private String mStrTitle = "";

    public CenterView(Context context) {
        this(context, null);
    }

    public CenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setmHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Keeps the id, so the title can be read again in the current language, and the text shown
     * right away.
     */
    public void setCvTitle(int resId) {
        mTitleId = resId;
        mStrTitle = Strings.getString(resId, getContext());
    }

    /**
     * Leaves mTitleId as it was, so getTitleId still returns any id set earlier.
     */
    public void setCvTitle(String title) {
        mStrTitle = title;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public int getTitleId() {
        return mTitleId;
    }

    /**
     * Dropping the handler stops further push or pop messages from pages that check it for null.
     */
    public void deleteObject() {
        removeAllViews();
        mHandler = null;
    }
}
