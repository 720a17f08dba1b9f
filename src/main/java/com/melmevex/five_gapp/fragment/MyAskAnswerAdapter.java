/*
 * Binds string maps to user rows showing an avatar, a name, the last login time, a follow-state
 * label and a strip of small icons. Each call to getView loads images through a new DisplayImage
 * and rebuilds the icon strip from scratch. The other views are found once and reused through a
 * ViewHolder in the view's tag. The list is held by reference, so appending to it and calling
 * notifyDataSetChanged refreshes the rows.
 */
package com.melmevex.five_gapp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.CircleImageView;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.HashMap;
import java.util.List;

/** 
 * 用户列表（头像、关注状态、玩的游戏）的Adapter
 */
public class MyAskAnswerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<HashMap<String, String>> mList;
    /**
     * 构造器
     *
     * @param context Context
     * @param list List<HashMap<String, String>>
     */
    MyAskAnswerAdapter(Context context, List<HashMap<String, String>> list){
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

        if(convertView==null){
            // Only a fresh view is inflated and searched; the holder then rides in its tag, so a
            // reused row skips the lookups.
            convertView = mInflater.inflate(R.layout.my_ask_answer_list_item, null);
            holder = new ViewHolder();        
            
            holder.head_icon = (CircleImageView) convertView.findViewById(R.id.head_icon);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.login_last_time = (TextView) convertView.findViewById(R.id.login_last_time);
			holder.attention = (TextView) convertView.findViewById(R.id.attention);
			holder.play_games = (LinearLayout) convertView.findViewById(R.id.play_games);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)(convertView.getTag());
        }
		HashMap<String, String> hashMap = mList.get(position);
		
		// A new loader is made for each row that is bound, then used for the avatar and all eight
		// icons.
		DisplayImage xImage = new DisplayImage(mContext);
    	xImage.displayImage(hashMap.get("image"), holder.head_icon, R.drawable.avatar);
		holder.user_name.setText(hashMap.get("username"));
		holder.login_last_time.setText(hashMap.get("login_last_time"));
		String myAttention=hashMap.get("attention");
		// The attention value picks the label and background: "0" gives 加关注, "1" gives 相互关注 and
		// "2" gives 已关注. Any other value, or a missing key, leaves whatever a reused row showed
		// before.
		if("0".equals(myAttention)){
			holder.attention.setText("加关注");
			holder.attention.setBackgroundResource(R.drawable.myinfo_btn_normal);
		}else if("1".equals(myAttention)){
			holder.attention.setText("相互关注");
			holder.attention.setBackgroundResource(R.drawable.game_package_over);
		}else if("2".equals(myAttention)){
			holder.attention.setText("已关注");
			holder.attention.setBackgroundResource(R.drawable.myinfo_btn_normal);
		}
		
		// 复用的列表项里已有上次添加的图标，先清空
		holder.play_games.removeAllViews();
		// Adds eight image views of 50 by 50, each given the same image key as the avatar. The
		// size is in raw pixels, so it does not scale with screen density.
		for(int i=0;i<8;i++){
			ImageView img=new ImageView(mContext);
			ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(50,50);
			img.setLayoutParams(lp);
			xImage.displayImage(hashMap.get("image"), img, R.drawable.avatar);
			holder.play_games.addView(img);
		}

        return convertView;
    }

    /** 
    * 列表项控件的封装 
    */
    class ViewHolder{
    	CircleImageView head_icon;//用户头像
        TextView user_name;//用户名称
        TextView login_last_time;//登录最近时间
		TextView attention;//关注按钮
		LinearLayout play_games;//玩的游戏
    }
    
    
  }
