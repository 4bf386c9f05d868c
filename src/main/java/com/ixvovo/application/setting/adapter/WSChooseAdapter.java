package com.ixvovo.application.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.application.bean.WSChooseBean;
import com.ixvovo.extreme.R;

import java.util.List;

/**
 * Single-choice rows: the title of each bean, with a check mark on the chosen one. The pages pass
 * no handler; choosing is handled by the page's own item listener.
 */
public class WSChooseAdapter extends BaseAdapter {

    private Context mContext;
    private List<WSChooseBean> mBeans;

    public WSChooseAdapter(Context context, List<WSChooseBean> beans, Handler handler) {
        mContext = context;
        mBeans = beans;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Both fields are set on every draw, so a recycled row never shows another row's title or
        // check.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ws_choose_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ws_choose_title);
            holder.check = (ImageView) convertView.findViewById(R.id.ws_choose_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WSChooseBean bean = mBeans.get(position);
        // The stored title text is used as it is, not looked up by id as in WSAdapter.
        holder.title.setText(bean.getWSChTitle());
        // INVISIBLE rather than GONE keeps the mark's space, so titles line up on every row.
        holder.check.setVisibility(bean.isChSelect() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView check;
    }
}
