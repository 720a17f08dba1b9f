/*
 * Binds each daily entry to one row that has a main picture with a time, and two smaller stories
 * with picture and title. The list it reads is passed in by the owning activity and is not copied,
 * so changes the activity makes show up after notifyDataSetChanged. Taps on the three parts of a
 * row are forwarded to the registered OnDailyItemClickListener as index 0, 1 or 2, together with
 * the entry.
 */
package com.melmevex.five_gapp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.DailyData;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;

public class DailyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Loads picture URLs into ImageViews, with a fallback drawable for each one.
	 */
	private DisplayImage displayImage = null;
	private ArrayList<DailyData> arrayList = null;

	/**
	 * Has to be set before any row is tapped, since the row listeners call it without a null
	 * check.
	 */
	private OnDailyItemClickListener clickListener;

	public DailyListAdapter(Context context, ArrayList<DailyData> varList) {
		this.mContext = context;
		displayImage = new DisplayImage(mContext);
		this.inflater = LayoutInflater.from(context);
		this.arrayList = varList;
	}

	/**
	 * Only replaces the reference; the caller still has to call notifyDataSetChanged.
	 */
	public void setData(ArrayList<DailyData> varList) {
		this.arrayList = varList;
	}

	public ArrayList<DailyData> getData() {
		return this.arrayList;
	}

	public interface OnDailyItemClickListener {
		void onDailyItemClick(int typeNum, DailyData dailyData);
	}

	public void setOnDailyItemClickListener(OnDailyItemClickListener varListener) {
		this.clickListener = varListener;
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView top_icon;
		TextView daily_time;
		LinearLayout center_ll;
		ImageView center_icon;
		TextView conter_des;
		LinearLayout bottom_ll;
		ImageView bottom_icon;
		TextView bottom_des;
	}

	@Override
	public int getCount() {
		return (arrayList == null) ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return (arrayList == null) ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across reordering.
		return (arrayList == null) ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DailyData dailyData;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.daily_list_item, null);

			holder.top_icon = (ImageView) convertView.findViewById(R.id.top_icon);
			holder.daily_time = (TextView) convertView.findViewById(R.id.daily_time);
			holder.center_ll = (LinearLayout) convertView.findViewById(R.id.center_ll);
			holder.center_icon = (ImageView) convertView.findViewById(R.id.center_icon);
			holder.conter_des = (TextView) convertView.findViewById(R.id.conter_des);
			holder.bottom_ll = (LinearLayout) convertView.findViewById(R.id.bottom_ll);
			holder.bottom_icon = (ImageView) convertView.findViewById(R.id.bottom_icon);
			holder.bottom_des = (TextView) convertView.findViewById(R.id.bottom_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry is expected to have a non-null mMainData and at least two mOtherDataList
		// entries, because the lines below read indexes 0 and 1.
		dailyData = arrayList.get(position);

		displayImage.displayImage(dailyData.mMainData.pic, holder.top_icon,R.drawable.user_top_bg);
		displayImage.displayImage(dailyData.mOtherDataList.get(0).pic,holder.center_icon, R.drawable.ic_launcher);
		displayImage.displayImage(dailyData.mOtherDataList.get(1).pic,holder.bottom_icon, R.drawable.ic_launcher);

		holder.daily_time.setText(dailyData.time);
		holder.conter_des.setText(dailyData.mOtherDataList.get(0).title);
		holder.bottom_des.setText(dailyData.mOtherDataList.get(1).title);

		// The listeners are set again on every bind, so a recycled row reports the entry it shows
		// now and not the one it was first built for.
		holder.top_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onDailyItemClick(0, dailyData);
			}
		});
		
		holder.center_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onDailyItemClick(1, dailyData);
			}
		});
		
		holder.bottom_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onDailyItemClick(2, dailyData);
			}
		});

		return convertView;
	}
}
