/*
 * Lists camera resolutions in a list view, one row per resolution showing its size as
 * "widthxheight", with a check image visible only on the row whose width and height both equal
 * those of the config passed in. The list and config are kept as given, so the adapter shows
 * whatever they hold when rows are drawn. Rows are inflated from the item layout once and then
 * recycled, with their child views cached in a ViewHolder stored in the row's tag.
 */
package com.ixvovo.application.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.extreme.R;

import java.util.ArrayList;

public class ResolutionChooseAdapter extends BaseAdapter {

	private ArrayList<AOADeviceCameraResolution> resolutionArray;
	private Context mContext;
	private AOADeviceCameraConfig aoaDeviceCameraConfig;

	public ResolutionChooseAdapter(Context context, AOADeviceCameraConfig aoaDeviceCameraConfig,
								   ArrayList<AOADeviceCameraResolution> resolutionArray) {
		this.mContext = context;
		this.aoaDeviceCameraConfig = aoaDeviceCameraConfig;
		this.resolutionArray = resolutionArray;
	}

	@Override
	public int getCount() {
		// A null or empty list both give a count of zero, so the list shows no rows instead of
		// failing on a null list.
		if (resolutionArray != null && resolutionArray.size() > 0) {
			return resolutionArray.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// No null check here; the list view only asks for positions below the count, which is zero
		// for a null list.
		return resolutionArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;// 视图容器
		// A new row is inflated and its two child views are looked up once and kept in the holder;
		// a recycled row reads the same holder back from its tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.subtitle_audio_dialog_item, null);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.tv_SADialog_item_content);
			viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_SADialog_item);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AOADeviceCameraResolution aoaDeviceCameraResolution = resolutionArray.get(position);
		LogWD.writeMsg(this, 2, "显示当前分辨率信息: aoaDeviceCameraResolution.toString(): " + aoaDeviceCameraResolution.toString());
		// For example, a width of 1920 and a height of 1080 give the text "1920x1080".
		String resoltionText = aoaDeviceCameraResolution.wWidth + "x" + aoaDeviceCameraResolution.wHeight;
		viewHolder.contentTv.setText(resoltionText);
		// Both sides must match: with a 1920x1200 config, a 1920x1080 row stays unchecked. The
		// else branch must hide the check, because a recycled row may have shown it before.
		if (aoaDeviceCameraResolution.wWidth == aoaDeviceCameraConfig.wWidth &&
				aoaDeviceCameraResolution.wHeight == aoaDeviceCameraConfig.wHeight) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setImageResource(R.drawable.ic_item_select);
		} else {
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView contentTv;
		ImageView checkBox;
	}
}
