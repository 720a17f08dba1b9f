/*
 * Binds each map in the given list to a collection row showing title, quest_date and answercount.
 * The list is held by reference, so the caller changes it and then notifies the adapter. Rows are
 * recycled through convertView.
 */
package com.melmevex.five_gapp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

import java.util.HashMap;
import java.util.List;

/** 我的收藏列表的Adapter: the saved questions of request 1034 (title, date, answer count). */
public class MyCollectionAdapter extends BaseAdapter {
	private List<HashMap<String, String>> mList;
	private LayoutInflater inflater;

	public MyCollectionAdapter(Context context, List<HashMap<String, String>> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so ids don't stay with a row when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false so the ListView adds it itself; recycled views skip
			// this and are only rebound below.
			convertView = inflater.inflate(R.layout.my_collection_list_item, parent, false);
		}
		HashMap<String, String> map = mList.get(position);
		((TextView) convertView.findViewById(R.id.question_title)).setText(map.get("title"));
		((TextView) convertView.findViewById(R.id.question_time)).setText(map.get("quest_date"));
		((TextView) convertView.findViewById(R.id.answer_num)).setText(map.get("answercount"));
		return convertView;
	}
}
