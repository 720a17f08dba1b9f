/*
 * A list adapter that shows a user's questions or answers as rows with a fixed icon, a title, a
 * status label and a date. Each row's data is a string map read by the keys "title", "is_accept",
 * "quest_date" and "aid". btnIndex decides how the status label is worded. setData swaps the whole
 * list and removeItem drops one entry, and both refresh the list. Each row's delete button reports
 * the adapter's index and that row's "aid" to the callback set through
 * setonItemClickDeletedInterface.
 */
package com.melmevex.five_gapp.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.activity.MyInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 其他身份信息   如回答列表和提问列表
 *
 */
public class MyInfoOtherAdapter extends BaseAdapter {
	/**
	 * The constructor and setData store the caller's list itself, so removeItem also removes the
	 * entry from the list the caller holds.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Stays -1 until setIndex is called; every delete button reports this same value, whatever its
	 * row.
	 */
	private int index = -1 ;
	/**
	 * Selects the label mode used in getView, 1 to 3; it starts at 1.
	 */
	private int btnIndex = 1;
	/**
	 * This callback must be set before any delete button is clicked, because the click handler
	 * calls it without a null check.
	 */
	private MyInfoActivity.onItemClickDeletedInterface clickDeletedInterface;

	public MyInfoOtherAdapter(Context mContext,
			ArrayList<HashMap<String, String>> arrayList) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.arrayList = arrayList;
	}

	public void setData(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}
	
	public void setIndex(int index){
		this.index = index ;
	}
	
	public ArrayList<HashMap<String, String>> getData() {
		return arrayList;
	}
	
	public void setBtnIndex(int btnIndex){
		this.btnIndex = btnIndex ;
	}
	
	public void setonItemClickDeletedInterface(MyInfoActivity.onItemClickDeletedInterface clickDeletedInterface){
		this.clickDeletedInterface = clickDeletedInterface;
	}
	
	/**
	 * position must be between 0 and getCount()-1, otherwise ArrayList.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void removeItem(int position){
		arrayList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes for later rows after removeItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only for
		// newly inflated rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myinfo_other_list_item,null);
			holder.question_icon = (ImageView) convertView.findViewById(R.id.question_icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.question_type = (TextView) convertView.findViewById(R.id.question_type);
			holder.answer_num = (TextView) convertView.findViewById(R.id.answer_num);
			holder.question_time = (TextView) convertView.findViewById(R.id.question_time);
			holder.delete_ll = (LinearLayout) convertView.findViewById(R.id.delete_ll);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> info = arrayList.get(position);
		// The icon is set on every bind, so recycled rows always show the same icon.
		holder.question_icon.setImageResource(R.drawable.search_resu_suggestion_item_left);
		holder.title.setText(info.get("title"));
		
		// The test ignores case, so "YES" counts as solved; a null is_accept gives the pending
		// text. Mode 1 hides answer_num and says 待回答, while modes 2 and 3 say 待解决. Any other value
		// sets no label, so a recycled row keeps its old text.
		switch (btnIndex) {
		case 1:
			holder.answer_num.setVisibility(View.INVISIBLE);
			holder.question_type.setText(("yes".equalsIgnoreCase(info.get("is_accept")))?"已解决":"待回答");
			break;
		case 2:
			holder.question_type.setText(("yes".equalsIgnoreCase(info.get("is_accept")))?"已解决":"待解决");
			break;
		case 3:
			holder.question_type.setText(("yes".equalsIgnoreCase(info.get("is_accept")))?"已解决":"待解决");
			break;
		}
		holder.question_time.setText(info.get("quest_date"));
		// A new listener is attached on every bind and holds this row's map, so a recycled view
		// always reports the aid of the row it now shows.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickDeletedInterface.setonItemClickDelete(index, info.get("aid"));
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView question_icon;// 提问标题类型
		TextView title;// 提问标题内容
		TextView question_type;// 提问类型（已解决等）
		TextView answer_num;// 回答的条数
		TextView question_time;// 提问时间
		LinearLayout delete_ll;
		Button delete;
	}

}
