/*
 * Feeds a list view from a list of string maps. Each map with a keyword key becomes a suggestion
 * row showing that keyword and a history icon, and any other map becomes the fixed clear-history
 * row. getItemViewType sorts rows into these two kinds, so getView only ever receives a recycled
 * view of the matching layout.
 */
package com.melmevex.five_gapp.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the search history. Each row shows its "keyword"; a row without one is the
 * "clear history" row that the caller puts last.
 */
public class HistoryAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;

	public HistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list by reference; the list view only redraws once notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setData(ArrayList<HashMap<String, String>> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, here 0 and 1, or
		// recycling would mix the two layouts.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).containsKey("keyword") ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			// The clear row has nothing to bind, so a recycled view is returned unchanged.
			return view != null ? view : inflater.inflate(R.layout.clear_suggestion_history, parent, false);
		}
		if (view == null) {
			view = inflater.inflate(R.layout.search_suggestion, parent, false);
		}
		((TextView) view.findViewById(R.id.suggestion_title)).setText(mData.get(position).get("keyword"));
		((ImageView) view.findViewById(R.id.history_icon)).setImageResource(R.drawable.search_resu_suggestion_item_left);
		return view;
	}
}
