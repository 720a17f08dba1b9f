/*
 * Binds a list of string maps to rows of my_ask_answer_list_item, filling four of the row's text
 * views and hiding the other two. The list is held by reference and shared with MyAskFragment,
 * which appends pages and calls notifyDataSetChanged. Rows are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.melmevex.five_gapp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

import java.util.HashMap;
import java.util.List;

/** 
 * 我的提问列表的Adapter
 */
public class MyAskAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<HashMap<String, String>> mList;
    /**
     * 构造器
     *
     * @param context Context
     * @param list List<HashMap<String, String>>
     */
    MyAskAdapter(Context context, List<HashMap<String, String>> list){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }
    /**
     * getCount 返回集合的个数
     *
     * @return int
     */
    public int getCount() {
        return mList.size();
    }
    /**
     * getItem 返回指定编号的List item对象
     *
     * @param position int
     * @return Object
     */
    public Object getItem(int position) {
        return mList.get(position);
    }
    /**
     * getItemId
     *
     * @param position int
     * @return long
     */
    public long getItemId(int position) {
        // The id is just the position, not an id taken from the data.
        return position;
    }
    /**
     * 返回指定编号position的List item视图
     *
     * @param position int
     * @param convertView View
     * @param parent ViewGroup
     * @return View
     */
    public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;

        // A fresh view is inflated and its views are looked up once; a reused view gets its holder
        // back from the tag.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.my_ask_answer_list_item, null);
            holder = new ViewHolder();        
            
            holder.post_name = (TextView) convertView.findViewById(R.id.post_name);
            // These views are hidden only when a row is first inflated; since rows are created
            // only here, reused rows stay hidden.
            holder.post_name.setVisibility(View.GONE);
			holder.post_content = (TextView) convertView.findViewById(R.id.post_content);
			holder.last_time = (TextView) convertView.findViewById(R.id.last_time);
			holder.game_name = (TextView) convertView.findViewById(R.id.game_name);
			holder.reply_count = (TextView) convertView.findViewById(R.id.reply_count);
			holder.reply_integral = (TextView) convertView.findViewById(R.id.reply_integral);
            
            holder.reply_integral.setVisibility(View.GONE);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)(convertView.getTag());
        }
		HashMap<String, String> hashMap = mList.get(position);
		
		// This adapter reads the server's own keys (title, quest_date, gname, answercount), so the
		// fragment passes its maps unchanged.
		holder.post_content.setText(hashMap.get("title"));
		holder.last_time.setText(hashMap.get("quest_date"));
		holder.game_name.setText(hashMap.get("gname"));
		// The count is shown with a fixed suffix; a missing answercount key turns into the text
		// null in front of that suffix.
		holder.reply_count.setText(hashMap.get("answercount")+"个回答");

        return convertView;
    }

    /** 
    * 列表项控件的封装 
    */
    class ViewHolder{
		TextView post_name;//回复名称
        TextView post_content;//回复内容
		TextView last_time;//回复时间
		TextView game_name;//游戏名称
		TextView reply_count;//回复个数
		TextView reply_integral;//回答的积分数
    }
    
    
  }
