package com.ixvovo.application.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.ixvovo.extreme.R;

/**
 * A settings page holding one list (R.id.setting_listview). The one-argument constructor inflates
 * ws_main_info itself; pages built through the two-argument constructor inflate it themselves.
 * Either way mSettingListview is taken from the child that carries the list when it is added.
 */
public class WsCenterView extends CenterView {

    protected ListView mSettingListview;

    public WsCenterView(Context context) {
        super(context);
        // Inflating into this view fires onViewAdded, so mSettingListview is set before a subclass
        // constructor uses it.
        getInflater().inflate(R.layout.ws_main_info, this);
    }

    public WsCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The first list found is kept; later children never replace it. If no child carries a
        // ListView, it stays null.
        if (mSettingListview == null) {
            View list = child.findViewById(R.id.setting_listview);
            if (list instanceof ListView) {
                mSettingListview = (ListView) list;
            }
        }
    }
}
