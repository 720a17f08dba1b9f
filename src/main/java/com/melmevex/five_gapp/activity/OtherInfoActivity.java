/*
 * Shows another user's profile, where that user's uid arrives as the "otherUid" extra. onCreate
 * binds the views and attaches the adapters, then initData starts three POST requests for the
 * profile, recommended users and subscribed games. Each reply reaches mHandler under its
 * RequestCode and fills one part of the screen. This order is required because the handler uses
 * the games adapter and mDisplayImage, and both must exist before any reply arrives. Blank profile
 * counts show as "0", and gender "1" or "2" selects the male or female icon while any other value
 * selects the neutral one.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.CircleImageView;
import com.melmevex.five_gapp.customview.HorizontalListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class OtherInfoActivity extends Activity {
	
	private CircleImageView login_self_head_icon=null;
	private TextView login_nick_name=null;
	private ImageView login_vip_icon=null;
	private ImageView login_user_gender=null;
	private TextView login_level_cn_name=null;
	private TextView login_level_en_name=null;
	private TextView credits_value=null;
	private TextView gold_icon_value=null;
	
	private LinearLayout my_adopt_column;
	private TextView my_adopt_number=null;
	private LinearLayout my_attention_column;
	private TextView my_attention_number=null;
	private LinearLayout my_funs_column;
	private TextView my_funs_number=null;
	
	private Button my_sign_up=null;
	private Button my_answer=null;
	private Button my_collection=null;
	private Button my_forum=null;
	private Button my_exchanged=null;
	
	private HorizontalListView scroll_subscript_games=null;
	
	private Button recomm_change_next;
	private LinearLayout recomm_focus_strangers=null;
	
	private DisplayImage mDisplayImage=null;
	
	private ImageButton button_return=null;
	
	private HorizontalListView certify_labels=null;
	
	private String otherUid="";
	
	/**
	 * The handler replaces this list wholesale with each recommended-users reply before rebuilding
	 * the row.
	 */
	private ArrayList<HashMap<String, String>> mFocusStrangers = new ArrayList<HashMap<String, String>>();
	
	private SelfSubscriptGamesAdapter mSelfSubscriptGamesAdapter=null;
	/**
	 * The games adapter reads this field on every call, so when the handler assigns the reply's
	 * list and calls notifyDataSetChanged, the horizontal list redraws from the new data.
	 */
	private ArrayList<HashMap<String, String>> mSubscriptGames=new ArrayList<HashMap<String, String>>();
	
	private Handler mHandler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_SUBSCRIPTION_GAMES:
				if(msg.obj != null){
					mSubscriptGames=(ArrayList<HashMap<String, String>>) msg.obj;
					mSelfSubscriptGamesAdapter.notifyDataSetChanged();
				}
				break;
			case RequestCode.GET_USER_INFO:
				if(msg.obj!=null) {
					HashMap<String , String> map=(HashMap<String , String>)msg.obj;
					login_nick_name.setText(map.get("uname"));
					login_level_cn_name.setText(map.get("title"));
					login_level_en_name.setText("Lv."+map.get("lv"));
					credits_value.setText(map.get("credit"));
					String accept_count=map.get("accept");
					// A count that is missing or empty in the reply is shown as "0" rather than
					// left blank.
					if("".equals(accept_count) || accept_count == null)
						accept_count="0";
					my_adopt_number.setText(accept_count);
					
					String focus_count=map.get("focus");
					if("".equals(focus_count) || focus_count == null)
						focus_count="0";
					my_attention_number.setText(focus_count);
					
					String fans_count=map.get("fans");
					if("".equals(fans_count) || fans_count == null)
						fans_count="0";
					my_funs_number.setText(fans_count);

					// Shows the default avatar resource until the thumbnail loads, or in its place
					// if it cannot be loaded.
					mDisplayImage.displayImage(map.get("thumb"), login_self_head_icon, R.drawable.avatar);
					String gender=map.get("gender");
					if("1".equalsIgnoreCase(gender)){
						login_user_gender.setImageResource(R.drawable.male);
					}else if("2".equalsIgnoreCase(gender)){
						login_user_gender.setImageResource(R.drawable.female);
					}else{
						login_user_gender.setImageResource(R.drawable.gender_secret);
					}
				}
				break;
			case RequestCode.GET_FOCUS_STRANGERS:
				if(msg.obj!=null) {
					mFocusStrangers = (ArrayList<HashMap<String, String>>) msg.obj;
					addFocusStrangers();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_other_info);
		// Left null when the extra is absent, and each request then sends the text "null" as the
		// uid.
		otherUid = this.getIntent().getStringExtra("otherUid");
		initView();
		setAction();
		initData();
	}
	
	
	/**
	 * 加载用户信息、推荐关注用户和订阅游戏
	 */
	private void initData(){
		// mDisplayImage is created before any request starts because every reply path that shows
		// images depends on it.
		mDisplayImage = new DisplayImage(this);
		getUserInfo(RequestCode.GET_USER_INFO);
		getFocusStrangers(RequestCode.GET_FOCUS_STRANGERS);
		getSubscriptionGames();
	}
	
	
	public void initView(){
		
		button_return=(ImageButton)findViewById(R.id.button_return);
		
		login_self_head_icon=(CircleImageView)findViewById(R.id.self_head_icon);
		login_user_gender=(ImageView)findViewById(R.id.user_gender);
		login_nick_name=(TextView)findViewById(R.id.nick_name);
		login_vip_icon=(ImageView)findViewById(R.id.vip_icon);
		login_level_cn_name=(TextView)findViewById(R.id.level_cn_name);
		login_level_en_name=(TextView)findViewById(R.id.level_en_name);
		credits_value=(TextView)findViewById(R.id.credits_value);
		gold_icon_value=(TextView)findViewById(R.id.gold_icon_value);
		
		certify_labels=(HorizontalListView)findViewById(R.id.certify_labels);
		
		
		my_adopt_column=(LinearLayout)findViewById(R.id.my_adopt_column);
		my_adopt_number=(TextView)findViewById(R.id.my_adopt_number);
		my_attention_column=(LinearLayout)findViewById(R.id.my_attention_column);
		my_attention_number=(TextView)findViewById(R.id.my_attention_number);
		my_funs_column=(LinearLayout)findViewById(R.id.my_funs_column);
		my_funs_number=(TextView)findViewById(R.id.my_funs_number);
		
		my_sign_up=(Button)findViewById(R.id.my_sign_up);
		// On this screen the first action button is relabeled as the follow action.
		my_sign_up.setText(getString(R.string.action_attention));
		my_answer=(Button)findViewById(R.id.my_answer);
		my_collection=(Button)findViewById(R.id.my_collection);
		my_forum=(Button)findViewById(R.id.my_forum);
		my_exchanged=(Button)findViewById(R.id.my_exchanged);
		
		scroll_subscript_games=(HorizontalListView)findViewById(R.id.scroll_subscript_games);
		
		recomm_change_next=(Button)findViewById(R.id.recomm_change_next);
		recomm_focus_strangers=(LinearLayout)findViewById(R.id.recomm_focus_strangers);
		
	}
	
	
	public void setAction(){
		button_return.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		certify_labels.setAdapter(new CertifyLabelsAdapter(this));
		mSelfSubscriptGamesAdapter=new SelfSubscriptGamesAdapter(this);
		scroll_subscript_games.setAdapter(mSelfSubscriptGamesAdapter);
	}
	
	
	/**
	 * 获取用户信息
	 * @param requestCode
	 */
	private void getUserInfo(int requestCode){
		String link="https://app.qa-portal.example/zmember/getinfo";
		String params="uid="+encodeParam(otherUid);
		HttpReqData hrd=new HttpReqData(this , mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	

	/**
	 * 获取推荐关注用户
	 * @param requestCode
	 */
	private void getFocusStrangers(int requestCode){
		String link="http://app.qa-portal.example/zmember/getrecdfocus";
		String params="uid="+encodeParam(otherUid);
		HttpReqData hrd=new HttpReqData(this , mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * Unlike the other two loaders, this one uses a fixed request code, which mHandler matches to
	 * update the games list.
	 */
	private void getSubscriptionGames(){
		String link="http://app.qa-portal.example/zsubgame/getsubgame";
		String params="uid="+encodeParam(otherUid);
		HttpReqData hrd=new HttpReqData(this , mHandler, link, params, RequestCode.GET_SUBSCRIPTION_GAMES);
		hrd.startPostReq();
	}
	
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 动态生成推荐关注用户视图
	 */
	private void addFocusStrangers(){
		// Rebuilds the recommended-users row from mFocusStrangers. A null or empty list returns
		// early, so any views already shown stay in place.
		LayoutInflater minflater=getLayoutInflater();
		if(mFocusStrangers==null || mFocusStrangers.size()==0)
			return;
		recomm_focus_strangers.removeAllViews();
		
		// Each item takes one fifth of the row after four 10 dp gaps. For example, a width of 1080
		// px at density 3 gives (1080 - 4*30) / 5 = 192 px per item. The width is read when the
		// reply arrives, so it reflects whatever layout has been measured by then.
		int allwidth=recomm_focus_strangers.getWidth();
		int onewidth=(allwidth-calculatePadding(10)*4)/5;
		for(int i=0;i<mFocusStrangers.size();i++){
			LinearLayout liner=(LinearLayout)minflater.inflate(R.layout.lay_focus_strangers_item, null);
			ImageView focus_strangers_head_icon=(ImageView)liner.findViewById(R.id.focus_strangers_head_icon);
			ImageView focus_strangers_gender=(ImageView)liner.findViewById(R.id.focus_strangers_gender);
			TextView focus_strangers_nick_name=(TextView)liner.findViewById(R.id.focus_strangers_nick_name);
			
			String photo_url=mFocusStrangers.get(i).get("thumb");
			mDisplayImage.displayImage(photo_url, focus_strangers_head_icon, R.drawable.avatar);
			
			String gender=mFocusStrangers.get(i).get("gender");
			if("1".equalsIgnoreCase(gender)){
				focus_strangers_gender.setImageResource(R.drawable.male);
			}else if("2".equalsIgnoreCase(gender)){
				focus_strangers_gender.setImageResource(R.drawable.female);
			}else{
				focus_strangers_gender.setImageResource(R.drawable.gender_secret);
			}
			focus_strangers_nick_name.setText(mFocusStrangers.get(i).get("uname"));
			LayoutParams params=new LayoutParams(onewidth, LayoutParams.MATCH_PARENT);
			// The first item has no left margin, so the four gaps fall only between the five
			// items.
			if(i>0)
				params.leftMargin=calculatePadding(10);
			recomm_focus_strangers.addView(liner, params);
		}
	}
	
	
	/**
	 * Converts dp to pixels by multiplying by the screen density and truncating the result. For
	 * example, 10 dp at density 2.625 becomes 26.25, which truncates to 26 px.
	 */
	public int calculatePadding(int dpValue){
		float density=getResources().getDisplayMetrics().density;
		return (int) (dpValue*density);
	}
	
	
	/**
	 * Adapts mSubscriptGames for the horizontal list. getItem and getItemId return placeholder
	 * values, so only getCount and getView drive what is displayed.
	 */
	public class SelfSubscriptGamesAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public SelfSubscriptGamesAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mSubscriptGames.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			
			SelfSubscriptGamesItemHolder cHolder=null;
			// New rows are inflated and their holder is stored in the view tag, so recycled rows
			// can reuse the ImageView without looking it up again.
			if(convertView==null){
				cHolder=new SelfSubscriptGamesItemHolder();
				convertView = mInflater.inflate(R.layout.lay_certify_labels_icon, null);
				cHolder.selfSubscriptGamesItem=(ImageView)convertView.findViewById(R.id.certify_label_icon);
				convertView.setTag(cHolder);
			}else{
				cHolder=(SelfSubscriptGamesItemHolder) convertView.getTag();
			}
			
			// Each icon is made square with a side equal to the list's current height, and it is
			// resized on every bind.
			int itemHeight=parent.getHeight();
			LayoutParams params=new LayoutParams(itemHeight, itemHeight);
			cHolder.selfSubscriptGamesItem.setLayoutParams(params);
			
			String thumb=mSubscriptGames.get(positon).get("thumb");
			
			// Draws the game thumbnail with rounded corners of radius 5 and uses the avatar
			// drawable as the placeholder.
			mDisplayImage.displayImageRoundCorner(thumb, cHolder.selfSubscriptGamesItem, 5, R.drawable.avatar);
			
			return convertView;
		}
	}
	
	class SelfSubscriptGamesItemHolder{
		public ImageView selfSubscriptGamesItem=null;
	}
	
	/**
	 * Always reports 20 entries. Each one is an inflated label-icon layout, and this adapter never
	 * sets an image on it.
	 */
	public class CertifyLabelsAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public CertifyLabelsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return 20;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			
			CertifyLabelsItemHolder cHolder=null;
			if(convertView==null){
				cHolder=new CertifyLabelsItemHolder();
				convertView = mInflater.inflate(R.layout.lay_certify_labels_icon, null);
				cHolder.item=(ImageView)convertView.findViewById(R.id.certify_label_icon);
				convertView.setTag(cHolder);
			}else{
				cHolder=(CertifyLabelsItemHolder) convertView.getTag();
			}
			
			return convertView;
		}
	}

	
	class CertifyLabelsItemHolder{
		public ImageView item=null;
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}

}
