/*
 * Feeds search suggestion rows, each showing the "gname" value of a map with every
 * case-insensitive match of the current search text drawn in orange. setData must run before the
 * list asks for a count, because mData starts as null and getCount reads it directly.
 */
package com.melmevex.five_gapp.page;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionAdapter extends BaseAdapter 
{
	private ArrayList<HashMap<String, String>> mData = null;
	private Context context;
	private String searchText;
	
	public SuggestionAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Replaces both the rows and the highlight text; the list redraws only once the caller
	 * notifies it.
	 */
	public void setData(ArrayList<HashMap<String, String>> data, String searchText)
	{
		this.mData = data;
		this.searchText = searchText;
	}
	
	@Override
	public int getCount() 
	{
		return this.mData.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		ViewHolder viewholder;
		if(view == null)
		{
			viewholder = new ViewHolder();
			view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.search_suggestion, null);

			viewholder.title = (TextView) view.findViewById(R.id.suggestion_title);
			viewholder.img = (ImageView) view.findViewById(R.id.history_icon);
			
			view.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) view.getTag();
		}
		
		// 高亮显示所有与搜索词匹配的部分(不区分大小写)
		int mstart = 0;
		String search_target = "";
		search_target = mData.get(i).get("gname");
		if(!TextUtils.isEmpty(search_target))
		{
			SpannableString msp = new SpannableString(search_target);
			int find = 0;
			while(find !=-1)
			{
				// Both strings are upper-cased so matching ignores case, and each search resumes
				// just after the last match so matches never overlap: for "Apple apple" and "app"
				// it finds 0, then 6 from start 3, then -1, giving spans [0,3) and [6,9).
				find = search_target.toUpperCase().indexOf(searchText.toUpperCase(),mstart);
				// An empty search text matches at every index; this check stops before any span is
				// set.
				if(find==-1 || searchText.length()==0) break;
				msp.setSpan(new ForegroundColorSpan(Color.rgb(234, 120, 6)), find, find+searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mstart = find+searchText.length();
			}
   			viewholder.title.setText(msp);
		}else{
			// A row without a name gets empty text so a recycled view does not keep an old title.
			viewholder.title.setText("");
		}
		viewholder.img.setImageResource(R.drawable.search_resu_suggestion_item_left);
		return view;
	}

	class ViewHolder
	{
    	ImageView img;
    	TextView title;
	}
	
}
