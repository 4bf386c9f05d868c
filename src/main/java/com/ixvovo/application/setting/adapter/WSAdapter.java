package com.ixvovo.application.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSBean;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.extreme.R;

import java.util.List;

/**
 * Rows of the root settings list. Titles are read from each bean's title id on every draw, so a
 * language change shows after notifyDataSetChanged. The handler passed in is the page-stack
 * handler, which takes only page messages, so the switch rows are saved here.
 */
public class WSAdapter extends BaseAdapter {

    private Context mContext;
    private List<WSBean> mBeans;
    private SpUtils mSpUtils;

    public WSAdapter(Context context, List<WSBean> beans, Handler handler) {
        mContext = context;
        mBeans = beans;
        // Made once for the adapter and shared by all rows.
        mSpUtils = new SpUtils(context);
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Rows marked canNotSelect (the time-stamp row) are changed through their switch only. */
    @Override
    public boolean isEnabled(int position) {
        // Disabled rows get no item clicks; their switch still works.
        return !mBeans.get(position).isCanNotSelect();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ws_setting_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ws_item_title);
            holder.onOff = (Switch) convertView.findViewById(R.id.ws_item_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WSBean bean = mBeans.get(position);
        // A title id of 0 means none; the bean's own text is shown instead.
        holder.title.setText(bean.getTitleId() != 0 ? Strings.getString(bean.getTitleId(), mContext) : bean.getWSTitle());
        // The listener is cleared first so that setting the state of a recycled row saves nothing.
        holder.onOff.setOnCheckedChangeListener(null);
        if (bean.isHasOnOff()) {
            holder.onOff.setVisibility(View.VISIBLE);
            // Set while the listener is null, so showing the saved state is not saved again.
            holder.onOff.setChecked(bean.isOn());
            // A new listener per draw binds the row to the bean it shows now, not to the bean it
            // showed before being recycled.
            holder.onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every switch row updates its bean in memory; only click type 7 is also
                    // saved, under TIME_STAMP.
                    bean.setOn(isChecked);
                    if (bean.getClickType() == 7) {
                        LogWD.writeMsg(this, 8, "time stamp switch: " + isChecked);
                        mSpUtils.putBoolean(Constant.TIME_STAMP, isChecked);
                    }
                }
            });
        } else {
            // Rows without a switch keep the null listener set above.
            holder.onOff.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
        Switch onOff;
    }
}
