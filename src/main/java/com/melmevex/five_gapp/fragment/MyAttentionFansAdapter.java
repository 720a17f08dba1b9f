/*
 * Binds string maps to user rows showing an avatar, a name, the last login time, a follow-state
 * button and a horizontal strip of label icons. Taps on the follow button go to the
 * BtnOnClickerListener with the row's position, so the owner decides what a tap does. Views are
 * found once per inflated row and reused through a ViewHolder in the tag. The click listener and
 * the label strip's adapter are set anew each time a row is bound.
 */
package com.melmevex.five_gapp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.CircleImageView;
import com.melmevex.five_gapp.customview.HorizontalListView;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.HashMap;
import java.util.List;

/** 
 * 关注/粉丝列表的Adapter
 */
public class MyAttentionFansAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<HashMap<String, String>> mList;
    /**
     * Receives follow-button taps; it must be set before any tap, since the click handler calls it
     * without a null check.
     */
    private BtnOnClickerListener btnOnClickerListener;  
    /**
     * 构造器
     *
     * @param context Context
     * @param list List<HashMap<String, String>>
     */
    MyAttentionFansAdapter(Context context, List<HashMap<String, String>> list){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }
    public void setBtnOnClickerListener(BtnOnClickerListener mbtnOnClickerListener){
    	btnOnClickerListener=mbtnOnClickerListener;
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
    public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder;

        if(convertView==null){
            convertView = mInflater.inflate(R.layout.my_attention_fans_list_item, null);
            holder = new ViewHolder();        
            
            holder.head_icon = (CircleImageView) convertView.findViewById(R.id.head_icon);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.login_last_time = (TextView) convertView.findViewById(R.id.login_last_time);
			holder.attention = (TextView) convertView.findViewById(R.id.attention);
			holder.play_games = (HorizontalListView) convertView.findViewById(R.id.play_games);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder)(convertView.getTag());
        }
		HashMap<String, String> hashMap = mList.get(position);
		
		
		DisplayImage xImage = new DisplayImage(mContext);
    	xImage.displayImage(hashMap.get("image"), holder.head_icon, R.drawable.avatar);
		holder.user_name.setText(hashMap.get("username"));
		// The login time gets a fixed prefix; a missing key shows as the text null after that
		// prefix.
		holder.login_last_time.setText("最近登录："+hashMap.get("login_last_time"));
		String myAttention=hashMap.get("attention");
		// "0" shows 加关注, "1" shows 已关注 and "2" shows 相互关注, each with its background. Any other
		// value keeps what a reused row showed before.
		if("0".equals(myAttention)){
			holder.attention.setText("加关注");
			holder.attention.setBackgroundResource(R.drawable.attention_state_bg);
			holder.attention.setClickable(true);
		}else if("1".equals(myAttention)){
			holder.attention.setText("已关注");
			holder.attention.setBackgroundResource(R.drawable.attention_state_bg);
		}else if("2".equals(myAttention)){
			holder.attention.setText("相互关注");
			holder.attention.setBackgroundResource(R.drawable.game_package_over);
		}
		
		// A new listener is set on every bind, so a reused row reports its current position.
		// Setting a click listener also makes the view clickable, whatever the branch above did.
		holder.attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnOnClickerListener.onClick(position);
			}
		});
		// A fresh label adapter is attached on every bind; it does not read this row's map.
		holder.play_games.setAdapter(new CertifyLabelsAdapter(mContext));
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
		HorizontalListView play_games;//玩的游戏
    }
    

    /** 认证标签列表对应Adapter */
    class CertifyLabelsAdapter extends BaseAdapter {

    	private LayoutInflater mInflater;
    	
    	/**
    	 * 构造器
    	 * @param context Context
    	 */
    	public CertifyLabelsAdapter(Context context){
    		mInflater = LayoutInflater.from(context);
    	}

    	@Override
    	public int getCount() {
    		// Always eight labels, whatever the row's data.
    		return 8;
    	}
    	/**
    	 * Neither the item nor the id carries data: getItem returns null and every id is 0.
    	 */
    	@Override
    	public Object getItem(int position) {
    		return null;
    	}
    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {

    		CertifyLabelsItemHolder cHolder = null;

    		// The icon view is looked up once and cached, but no image is set here, so each item
    		// shows what the layout defines.
    		if(convertView == null){
    			cHolder = new CertifyLabelsItemHolder();
    			convertView = mInflater.inflate(R.layout.lay_certify_labels_icon, null);
    			cHolder.item = (ImageView) convertView.findViewById(R.id.certify_label_icon);
    			convertView.setTag(cHolder);
    		}else 
    			cHolder = (CertifyLabelsItemHolder)convertView.getTag();

    		return convertView;
    	}
    	/** 认证标签的组合*/
    	class CertifyLabelsItemHolder{
    		public ImageView item = null;
    	}
    }
    /**
     * Callback for follow-button taps; position is the adapter row whose button was tapped.
     */
    interface BtnOnClickerListener {  
      public abstract void onClick(int position);  
   } 

  }
