/*
 * Shows the user's profile screen, switching between a logged-out layout and a logged-in layout
 * based on AssertLogin. It fires four POST requests keyed by the uid saved in the "saveUid"
 * preferences, and mHandler renders each result by its request code. The results replace the
 * shared fields userInfo, dotInfo, mFocusStrangers and mSubscriptGames, which click listeners and
 * adapters then read. onCreate must find the views before wiring them, and must create the
 * subscription adapter before any subscription result is handled. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy refreshes the screen on login, logout and profile
 * changes.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.CircleImageView;
import com.melmevex.five_gapp.customview.HorizontalListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class SelfInfoPage extends Activity {
	private ImageButton button_setting;
	private LinearLayout lay_self_info_unlogin_page=null;	//登陆之前的自停留层
	private LinearLayout lay_self_info_login_page=null;		//登陆之后的自停留层
	private boolean isLogin=false; //判断是否登陆（默认未登陆）
	//中间布局（未登录）切换项～～～～～～～～～～～～～～～～～～～～～～～～～
	private Button action_login=null; //登录按钮
	private TextView action_register=null;//注册按钮
	
	//中间布局（已登录）切换项～～～～～～～～～～～～～～～～～～～～～～～～～
	private CircleImageView login_self_head_icon=null;//用户头像
	private TextView login_nick_name =null;//用户昵称
	private ImageView login_vip_icon =null;//认证（VIP）图标
	private ImageView login_user_gender=null;//性别图标
	private TextView login_level_cn_name =null;//等级中文名称
	private TextView login_level_en_name =null;//等级英文名称
	private TextView credits_value =null;//积分
	private TextView gold_icon_value =null;//金币
	private HorizontalListView certify_labels =null;//实名认证标签
	
	private LinearLayout my_adopt_column=null;
	private TextView my_adopt_number=null;
	
	private LinearLayout my_attention_column=null;
	private TextView my_attention_number=null;
	
	private LinearLayout my_funs_column=null;
	private TextView my_funs_number=null;
	
	private Button my_sign_up =null;//签到
	private Button my_answer =null;
	private Button my_collection =null;
	private Button my_forum =null;
	private Button my_exchanged =null;
	//中间布局（已登录）切换项～～～～～～～～～～～～～～～～～～～～～～～～～
	
	//下方布局（已登录）的订阅游戏～～～～～～～～～～～～～～～～～～～～～～～～～
	private HorizontalListView scroll_subscript_games=null;
	//下方布局（已登录）的订阅游戏～～～～～～～～～～～～～～～～～～～～～～～～～
	
	//下方布局（已登录）的推荐关注陌生人～～～～～～～～～～～～～～～～～～～～～～～～～
	private Button recomm_change_next=null;
	private LinearLayout recomm_focus_strangers=null;
	//下方布局（已登录）的推荐关注陌生人～～～～～～～～～～～～～～～～～～～～～～～～～
	//用户info缓存数据～～～～～～～～～～～～～～～～～～～～～～～～～
	private SharedPreferences isNoticeAvailable = null;
	//用户info缓存数据～～～～～～～～～～～～～～～～～～～～～～～～～
	
	private DisplayImage mDisplayImage=null; //图片显示工具类
	/**
	 * Holds the last dot response; it gets values only in mHandler, right before initInfoDot
	 * assigns isNoticeAvailable, so a non-empty id here means the preferences object is already
	 * set.
	 */
	private HashMap<String,String> dotInfo=new HashMap<String,String>();//dotInfo数据
	/**
	 * Replaced as a whole by each user-info response; getCount reads the counts from it, so counts
	 * are 0 until the first response arrives.
	 */
	private HashMap<String,String> userInfo=new HashMap<String,String>();//用户基本数据
	/**
	 * Replaced by each recommended-strangers response; click listeners read it at click time,
	 * using the index stored in the view tag.
	 */
	private ArrayList<HashMap<String, String>> mFocusStrangers=new ArrayList<HashMap<String,String>>(); //关注陌生人数据缓存
	private SelfSubscriptGamesAdapter mSelfSubscriptGamesAdapter=null;
	/**
	 * After a response this holds the server list plus one trailing empty map; the adapter and the
	 * item click listener both treat the last index as the "more" tile.
	 */
	private ArrayList<HashMap<String, String>> mSubscriptGames=new ArrayList<HashMap<String,String>>(); //订阅游戏数据,
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_self_info);
		// initView must run first because setAction attaches listeners and adapters to the views
		// it finds.
		initView();
		setAction();
		// initData runs after setAction because the GET_SUBSCRIPTION_GAMES case in mHandler calls
		// notifyDataSetChanged on the adapter that setAction creates.
		initData();
		registerLogin();//注册广播接收者
	}
	/*
	 * 初始化请求数据分配
	 */
	private void initData() {
		// Shared by addFocusStrangers and SelfSubscriptGamesAdapter.getView, so it must exist
		// before either one runs.
		mDisplayImage=new DisplayImage(SelfInfoPage.this);
		// Each request reports back through mHandler under its own request code, which mHandler
		// uses to pick the matching rendering step.
		getUserInfo(RequestCode.GET_USER_INFO);
		getInfoDot(RequestCode.GET_MY_INFO_DOT);
		getFocusStrangers(RequestCode.GET_FOCUS_STRANGERS);
		getSubscriptionGames();
	}

	public void initView() {
		button_setting=(ImageButton) findViewById(R.id.button_setting);
		lay_self_info_unlogin_page=(LinearLayout) findViewById(R.id.lay_self_info_unlogin_page);
		lay_self_info_login_page=(LinearLayout) findViewById(R.id.lay_self_info_login_page);
		AssertLogin assertLogin=new AssertLogin(SelfInfoPage.this);
		// Login state is read only once here; after that the broadcast receiver keeps the two
		// containers in step with login and logout.
		isLogin=assertLogin.isLogin();
		if (isLogin) {
			lay_self_info_unlogin_page.setVisibility(View.GONE);
			lay_self_info_login_page.setVisibility(View.VISIBLE);
		}else {
			lay_self_info_unlogin_page.setVisibility(View.VISIBLE);
			lay_self_info_login_page.setVisibility(View.GONE);
		}
		//初始化中间布局（未登录）切换项～～～～～～～～～～～～～～～～～～
		action_login=(Button)lay_self_info_unlogin_page.findViewById(R.id.login);
		action_register=(TextView) lay_self_info_unlogin_page.findViewById(R.id.register);
		//初始化中间布局（未登录）切换项～～～～～～～～～～～～～～～～～～
		//初始化中间布局（已登录）切换项～～～～～～～～～～～～～～～～～～
		login_self_head_icon=(CircleImageView)lay_self_info_login_page.findViewById(R.id.self_head_icon);
		login_user_gender=(ImageView) lay_self_info_login_page.findViewById(R.id.user_gender);
		login_nick_name=(TextView) lay_self_info_login_page.findViewById(R.id.nick_name);
		login_vip_icon =(ImageView) lay_self_info_login_page.findViewById(R.id.vip_icon);
		login_level_cn_name =(TextView) lay_self_info_login_page.findViewById(R.id.level_cn_name);
		login_level_en_name =(TextView) lay_self_info_login_page.findViewById(R.id.level_en_name);
		credits_value =(TextView) lay_self_info_login_page.findViewById(R.id.credits_value);
		gold_icon_value =(TextView) lay_self_info_login_page.findViewById(R.id.gold_icon_value);
		certify_labels =(HorizontalListView) lay_self_info_login_page.findViewById(R.id.certify_labels);
		my_adopt_column=(LinearLayout) findViewById(R.id.my_adopt_column);
		my_adopt_number=(TextView) findViewById(R.id.my_adopt_number);
		my_attention_column=(LinearLayout) findViewById(R.id.my_attention_column);
		my_attention_number=(TextView) findViewById(R.id.my_attention_number);
		my_funs_column=(LinearLayout) findViewById(R.id.my_funs_column);
		my_funs_number=(TextView) findViewById(R.id.my_funs_number);
		my_sign_up =(Button) findViewById(R.id.my_sign_up);
		my_answer =(Button) findViewById(R.id.my_answer);
		my_collection =(Button) findViewById(R.id.my_collection);
		my_forum =(Button) findViewById(R.id.my_forum);
		my_exchanged =(Button) findViewById(R.id.my_exchanged);
		//初始化中间布局（已登录）切换项～～～～～～～～～～～～～～～～～～
		scroll_subscript_games=(HorizontalListView) findViewById(R.id.scroll_subscript_games);
		recomm_change_next=(Button) findViewById(R.id.recomm_change_next);
		recomm_focus_strangers=(LinearLayout) findViewById(R.id.recomm_focus_strangers);
		//我的问答
		my_adopt_column.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SelfInfoPage.this,MyAskAnswer.class);
				intent.putExtra("myaskcount", getCount("ask_count"));
				intent.putExtra("myanswercount", getCount("answer_count"));
				startActivity(intent);
			}
		});
		//关注
		my_attention_column.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SelfInfoPage.this,MyAttentionFans.class);
				intent.putExtra("index", 0);
				// Passes the counts as the strings currently shown on screen, not as ints; the
				// fans listener below sends the same extras and differs only in passing index 1.
				intent.putExtra("attention_number", my_attention_number.getText().toString());
				intent.putExtra("funs_number", my_funs_number.getText().toString());				
				startActivity(intent);	
			}
		});
		//粉丝
		my_funs_column.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SelfInfoPage.this,MyAttentionFans.class);
				intent.putExtra("index", 1);				
				intent.putExtra("attention_number", my_attention_number.getText().toString());
				intent.putExtra("funs_number", my_funs_number.getText().toString());				
				startActivity(intent);	
			}
		});
	}
	/*
	 * 初始化按钮或者view的监听
	 */
	public void setAction() {
		button_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SelfInfoPage.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
		//未登录监听动作
		setUnLoginAllClick();
		//添加界面认证标签
		certify_labels.setAdapter(new CertifyLabelsAdapter(SelfInfoPage.this));
		//添加订阅游戏
		mSelfSubscriptGamesAdapter=new SelfSubscriptGamesAdapter(SelfInfoPage.this);
		scroll_subscript_games.setAdapter(mSelfSubscriptGamesAdapter);
		scroll_subscript_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only the trailing placeholder opens ManageSubscription. For example, with 3
				// subscribed games the size is 4, so only position 3 reacts; taps on real games do
				// nothing.
				if (position==mSubscriptGames.size()-1) {
					Intent mIntent=new Intent();
			       	mIntent.setClass(SelfInfoPage.this, ManageSubscription.class);
			       	// The extra is the literal four-character text "null", not a null reference.
			       	mIntent.putExtra("preActivity" ,"null");
			      	startActivity(mIntent);
				}	
			}
		});
		//我的问答监听
		my_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving the server id as "seen" makes initInfoDot find equal ids on the next
				// refresh and leave the dot off. An absent or empty id skips the save but still
				// opens the page.
				String askid=dotInfo.get("askid");
				if (!TextUtils.isEmpty(askid)) {
					isNoticeAvailable.edit().putString("askid", askid).commit();
					my_answer.setBackgroundResource(android.R.color.transparent);//去掉红点
				}
				Intent intent=new Intent(SelfInfoPage.this,MyAskAnswer.class);
				intent.putExtra("myaskcount", getCount("ask_count"));
				intent.putExtra("myanswercount", getCount("answer_count"));
				startActivity(intent);
			}
		});
		//我的收藏监听
		my_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same seen-id step as the answer button, under the "collectionid" key.
				String collectionid=dotInfo.get("collectionid");
				if (!TextUtils.isEmpty(collectionid)) {
					isNoticeAvailable.edit().putString("collectionid", collectionid).commit();
					my_collection.setBackgroundResource(android.R.color.transparent);//去掉红点
				}
				Intent intent=new Intent(SelfInfoPage.this,MyCollectionActivity.class);
				startActivity(intent);
			}
		});
		//我的论坛监听
		my_forum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same seen-id step, under the "forumid" key; the post and reply counts come from
				// userInfo through getCount.
				String forumid=dotInfo.get("forumid");
				if (!TextUtils.isEmpty(forumid)) {
					isNoticeAvailable.edit().putString("forumid", forumid).commit();
					my_forum.setBackgroundResource(android.R.color.transparent);//去掉红点
				}
				Intent intent=new Intent(SelfInfoPage.this,MyPostReply.class);
				intent.putExtra("mypostcount", getCount("post_count"));
				intent.putExtra("myreplycount", getCount("reply_count"));
				startActivity(intent);
			}
		});
		//积分兑换记录监听
		my_exchanged.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same seen-id step, under the "mallid" key.
				String mallid=dotInfo.get("mallid");
				if (!TextUtils.isEmpty(mallid)) {
					isNoticeAvailable.edit().putString("mallid", mallid).commit();
					my_exchanged.setBackgroundResource(android.R.color.transparent);//去掉红点
				}
				Intent intent=new Intent(SelfInfoPage.this,IntegralExchangeLogActivity2.class);
				startActivity(intent);
			}
		});
	}
	/*
	 * 注册点击事件
	 */
	private void setUnLoginAllClick() {
		//登陆按钮监听
		action_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				mIntent.setClass(SelfInfoPage.this, LoginActivity.class);
				startActivity(mIntent);
			}
		});
		// Makes the register TextView clickable so its click listener below receives taps.
		action_register.setClickable(true);
		action_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				mIntent.setClass(SelfInfoPage.this, RegisterActivity.class);
				startActivity(mIntent);
				
			}
		});
	}
	/**
	 * 请求用户基本数据
	 * @param requestCode 请求码
	 */
	private void getUserInfo(int requestCode){
		String link="https://app.gameportal.example/zmember/getinfo";
		// The uid defaults to an empty string, so with no saved uid the request is still sent,
		// with the body "uid=".
		String uid=this.getSharedPreferences("saveUid", 0).getString("uid", "");
		// The body is plain form-style text built by string joining; the same pattern is used by
		// the three request methods below.
		String params="uid="+uid;		
		HttpReqData hrd=new HttpReqData(SelfInfoPage.this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	/**
	 * 请求数据infodot
	 * @param requestCode 请求码
	 */
	private void getInfoDot(int requestCode){
		String link="http://app.gameportal.example/zmember/getinfodot";
		String uid=this.getSharedPreferences("saveUid", 0).getString("uid", "");
		String params="uid="+uid;
		HttpReqData hrd=new HttpReqData(SelfInfoPage.this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	/**
	 * 请求陌生人数据
	 * @param requestCode 请求码
	 */
	private void getFocusStrangers(int requestCode){
		String link="http://app.gameportal.example/zmember/getrecdfocus";
		String uid=this.getSharedPreferences("saveUid", 0).getString("uid", "");
		String params="uid="+uid;		
		HttpReqData hrd=new HttpReqData(SelfInfoPage.this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	/**
	 * 获取订阅游戏的列表
	 */
	private void getSubscriptionGames(){
		String link="http://app.gameportal.example/zsubgame/getsubgame";
		String uid=this.getSharedPreferences("saveUid", 0).getString("uid", "");
		String params="uid="+uid;			
		// Unlike the other three request methods, this one takes no parameter and always uses
		// GET_SUBSCRIPTION_GAMES.
		HttpReqData hrd=new HttpReqData(SelfInfoPage.this, mHandler, link, params, RequestCode.GET_SUBSCRIPTION_GAMES);
		hrd.startPostReq();
	}
	/*
	 * 用户基本数据中的个数（没有时为0）
	 */
	private int getCount(String key){
		String count=userInfo.get(key);
		// A missing or empty value gives 0, and "12" gives 12. Text that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
	}
	/*
	 * infodot点的初始化
	 */
	private void initInfoDot(HashMap<String, String> map){
    	if (map!=null) {
			//获取缓存数据
			isNoticeAvailable=this.getSharedPreferences("isNoticeAvailable", 0);
			String saveaskid=isNoticeAvailable.getString("askid", "");
			String savecollectionid=isNoticeAvailable.getString("collectionid", "");
			String saveforumid=isNoticeAvailable.getString("forumid", "");
			String savemallid=isNoticeAvailable.getString("mallid", "");					
			//网络数据item
			String askid=map.get("askid");
			String collectionid=map.get("collectionid");
			String forumid=map.get("forumid");
			String mallid=map.get("mallid");
			//背景清空
			my_answer.setBackgroundResource(android.R.color.transparent);
			my_collection.setBackgroundResource(android.R.color.transparent);
			my_forum.setBackgroundResource(android.R.color.transparent);
			my_exchanged.setBackgroundResource(android.R.color.transparent);
			//添加相应红点
			if (!saveaskid.equalsIgnoreCase(askid)) {
				my_answer.setBackgroundResource(R.drawable.button_right_top_redhot);
			}
			if (!savecollectionid.equalsIgnoreCase(collectionid)) {
				my_collection.setBackgroundResource(R.drawable.button_right_top_redhot);
			}
			if (!saveforumid.equalsIgnoreCase(forumid)) {
				my_forum.setBackgroundResource(R.drawable.button_right_top_redhot);
			}
			if (!savemallid.equalsIgnoreCase(mallid)) {
				my_exchanged.setBackgroundResource(R.drawable.button_right_top_redhot);
			}
    	}		
	}
	/*
	 * 动态添加关注的陌生人数据
	 */
	private void addFocusStrangers(){
		LayoutInflater minflater = getLayoutInflater();
		// A null or empty list leaves any previously added stranger views in place.
		if (mFocusStrangers!=null && mFocusStrangers.size()!=0) {
			recomm_focus_strangers.removeAllViews();
			int allwidth=recomm_focus_strangers.getWidth();
			// Splits the row width into five columns with four 10dp gaps. For example, 1080 px at
			// density 3 gives 30 px gaps and (1080-120)/5 = 192 px per item.
			int onewidth=(allwidth-calculatePadding(10)*4)/5;
			// Every stranger gets a view, though the width is sized for five per row.
			for (int i = 0; i < mFocusStrangers.size(); i++) {
				LinearLayout liner=(LinearLayout) minflater.inflate(R.layout.lay_focus_strangers_item, null);
				ImageView focus_strangers_head_icon=(ImageView) liner.findViewById(R.id.focus_strangers_head_icon);
				ImageView focus_strangers_gender=(ImageView) liner.findViewById(R.id.focus_strangers_gender);
				TextView focus_strangers_nick_name=(TextView) liner.findViewById(R.id.focus_strangers_nick_name);
				String photo_url=mFocusStrangers.get(i).get("thumb");
				mDisplayImage.displayImage(photo_url, focus_strangers_head_icon, R.drawable.avatar);
				String gender=mFocusStrangers.get(i).get("gender");
				// Gender "1" shows the male icon and "2" the female icon; any other value,
				// including null, shows the secret icon.
				if ("1".equalsIgnoreCase(gender)) {
					focus_strangers_gender.setImageResource(R.drawable.male);
				} else if ("2".equalsIgnoreCase(gender)) {
					focus_strangers_gender.setImageResource(R.drawable.female);
					
				} else {
					focus_strangers_gender.setImageResource(R.drawable.gender_secret);
				}
				focus_strangers_nick_name.setText(mFocusStrangers.get(i).get("uname"));		
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(onewidth , LinearLayout.LayoutParams.MATCH_PARENT);
				// Only items after the first get a left margin, so five items have exactly the
				// four gaps counted in onewidth.
				if (i>0) {
					params.leftMargin=calculatePadding(10);
				}				
				// The tag stores the position, so the shared listener looks up the uid in
				// mFocusStrangers when tapped instead of capturing it now.
				liner.setTag(i);
				liner.setClickable(true);
				liner.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						int index=(Integer) v.getTag();
						String otherUid=mFocusStrangers.get(index).get("uid");
						Intent mIntent=new Intent();
						mIntent.setClass(SelfInfoPage.this, OtherInfoActivity.class);
						mIntent.putExtra("otherUid", otherUid);
						startActivity(mIntent);
					}
				});
				recomm_focus_strangers.addView(liner,params);
			}
		}
	}
	
	/**
	 * Converts dp to pixels and truncates toward zero: 10dp at density 1.5 gives 15 px, and at
	 * density 2.75 gives 27 px.
	 */
	public int calculatePadding(int dpValue){
		float density = getResources().getDisplayMetrics().density;
		return (int) (dpValue * density);
    }	
     
	
	/**
	 * 保存用户信息
	 * @param info 用户信息
	 */
	public void saveMyInfo(HashMap<String,String> info) {
		// Caches the nickname and photo in the "saveUid" preferences, then broadcasts
		// "com.melmevex.getInfo.success" so other receivers can reload them; a null map skips both
		// steps.
		if (info!=null) {
			String nickname=info.get("nickname");
			String photo=info.get("photo");
			SharedPreferences userInfo=this.getSharedPreferences("saveUid", 0); //缓存昵称和头像
			// Each value is committed in its own edit, so there are two separate synchronous
			// writes.
			userInfo.edit().putString("nickname", nickname).commit();
			userInfo.edit().putString("photo", photo).commit();
			Intent mIntent=new Intent("com.melmevex.getInfo.success");
			sendBroadcast(mIntent);
		}
	}
	/*
	 * handler信息处理
	 */
    private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries the request code, and msg.obj is a map or a list depending on the
			// case. A null obj is ignored, so the screen keeps its previous data.
			switch (msg.what) {
			case RequestCode.GET_USER_INFO: //请求获取用户基本数据所返回的json
				if (msg.obj!=null) {					
					HashMap<String, String> map=(HashMap<String, String>) msg.obj;
					// Replacing userInfo lets getCount in the click listeners see the new counts.
					userInfo=map;
					//缓存用户信息
					saveMyInfo(map);
					login_nick_name.setText(map.get("uname"));//用户昵称
					login_level_cn_name.setText(map.get("title"));//等级中文名称
					login_level_en_name.setText("Lv."+map.get("lv"));//等级英文名称
					credits_value.setText(map.get("credit"));//积分
					//采纳
					String accept_count=map.get("accept");
					// A missing or empty count is shown as "0".
					if ("".equals(accept_count)||accept_count==null) {
						accept_count="0";
					}
					my_adopt_number.setText(accept_count);
					//关注数
					String focus_count=map.get("focus");
					if ("".equals(focus_count)||focus_count==null) {
						focus_count="0";
					}
					my_attention_number.setText(focus_count);
					//粉丝数
					String fans_count=map.get("fans");
					if ("".equals(fans_count)||fans_count==null) {
						fans_count="0";
					}
					my_funs_number.setText(fans_count);
					DisplayImage disImage=new DisplayImage(SelfInfoPage.this);
					disImage.displayImage(map.get("thumb"), login_self_head_icon, R.drawable.avatar);
					//性别gender
					String gender=map.get("gender");
					if ("1".equalsIgnoreCase(gender)) {
						login_user_gender.setImageResource(R.drawable.male);
					}else if ("2".equalsIgnoreCase(gender)) {
						login_user_gender.setImageResource(R.drawable.female);
					}else {
						login_user_gender.setImageResource(R.drawable.gender_secret);
					}
				}
				break;
			case RequestCode.GET_MY_INFO_DOT: //热点
				if (msg.obj!=null) {
					// dotInfo is stored before initInfoDot, so the buttons' seen-id saves use the
					// same ids that set the dots.
					dotInfo=(HashMap<String, String>) msg.obj;
					initInfoDot(dotInfo);
				}
				break;
			case RequestCode.GET_FOCUS_STRANGERS:
				if (msg.obj!=null) {
					mFocusStrangers=(ArrayList<HashMap<String, String>>) msg.obj;
					addFocusStrangers();
				}
				break;
			case RequestCode.GET_SUBSCRIPTION_GAMES:
				if (msg.obj!=null) {
					mSubscriptGames=(ArrayList<HashMap<String, String>>) msg.obj;
					// Appending an empty map makes the adapter show n+1 items, with the last as
					// the "more" tile. An empty server list leaves only that tile.
					HashMap<String, String> map=new HashMap<String, String>();
					mSubscriptGames.add(map);
					mSelfSubscriptGamesAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	/**
	 * 自定义认证标签适配器
	 */
	public class CertifyLabelsAdapter extends BaseAdapter{
		private LayoutInflater mInflater;		
		public CertifyLabelsAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A fixed count of 20, independent of any data.
			return 20;
		}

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
			CertifyLabelsItemHolder cHolder=null;
			// The holder is stored in the view tag so recycled views skip findViewById.
			if (convertView==null) {
				cHolder=new CertifyLabelsItemHolder();
				convertView=mInflater.inflate(R.layout.lay_certify_labels_icon, null);
				cHolder.item=(ImageView) convertView.findViewById(R.id.certify_label_icon);
				convertView.setTag(cHolder);
			}else {
				cHolder=(CertifyLabelsItemHolder) convertView.getTag();
			}
			return convertView;
		}
		
	}
	/**
	 * 自定义认证标签
	 */
	class CertifyLabelsItemHolder{
		public ImageView item=null;
		
	}
	/*
	 * 自定义订阅游戏适配器
	 */
	public class SelfSubscriptGamesAdapter extends BaseAdapter{
		private LayoutInflater mInflater;		
		public SelfSubscriptGamesAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Includes the trailing placeholder appended in mHandler.
			return mSubscriptGames.size();
		}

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
			SelfSubscriptGamesItemHolder cHolder=null;
			if (convertView==null) {
				cHolder=new SelfSubscriptGamesItemHolder();
				convertView=mInflater.inflate(R.layout.lay_certify_labels_icon, null);
				cHolder.selfSubscriptGamesItem=(ImageView) convertView.findViewById(R.id.certify_label_icon);
				convertView.setTag(cHolder);
			}else {
				cHolder=(SelfSubscriptGamesItemHolder) convertView.getTag();
			}
			// Each tile is a square whose side is the list's current height.
			int itemHeight=parent.getHeight();
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemHeight , itemHeight);
			cHolder.selfSubscriptGamesItem.setLayoutParams(params);
			String s=mSubscriptGames.get(position).get("thumb");
			if (position<mSubscriptGames.size()-1) {
				mDisplayImage.displayImageRoundCorner(s, cHolder.selfSubscriptGamesItem, 5, R.drawable.default_head_icon);
			}else {
				mDisplayImage.displayLocalImage("drawable://" + R.drawable.more_subscription, cHolder.selfSubscriptGamesItem);
			}
			return convertView;
		}
		
	}
	/*
	 * 自定义查看更多view
	 */
	class SelfSubscriptGamesItemHolder{
		public ImageView selfSubscriptGamesItem=null;	
	}


	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in registerLogin, which runs in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mBroadcastReceiver;
	private void registerLogin(){
		mBroadcastReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String action=arg1.getAction();
				// On login the text fields are cleared, the visible container is chosen from the
				// new login state, and all four requests run again.
				if(action.equals("com.melmevex.login.success")){
					login_nick_name.setText("");
					credits_value.setText("");
					login_level_en_name.setText("");
					AssertLogin assertLogin=new AssertLogin(SelfInfoPage.this);
					isLogin=assertLogin.isLogin();
					if (isLogin) {
						lay_self_info_unlogin_page.setVisibility(View.GONE);
						lay_self_info_login_page.setVisibility(View.VISIBLE);
					}else {
						lay_self_info_unlogin_page.setVisibility(View.VISIBLE);
						lay_self_info_login_page.setVisibility(View.GONE);
					}
					getUserInfo(RequestCode.GET_USER_INFO);
					getInfoDot(RequestCode.GET_MY_INFO_DOT);
					getFocusStrangers(RequestCode.GET_FOCUS_STRANGERS);
					getSubscriptionGames();
				}else if (action.equals("com.melmevex.logout.success")) {
					// On logout the avatar and text reset and the containers switch, but no
					// request is made and the cached maps are left unchanged.
					login_self_head_icon.setImageResource(R.drawable.avatar);
					login_nick_name.setText("");
					login_nick_name.setText("");
					credits_value.setText("");
					login_level_en_name.setText("");
					AssertLogin assertLogin=new AssertLogin(SelfInfoPage.this);
					isLogin=assertLogin.isLogin();
					Log.d("test", "SelfInfoPage out"+isLogin);
					if (isLogin) {
						lay_self_info_unlogin_page.setVisibility(View.GONE);
						lay_self_info_login_page.setVisibility(View.VISIBLE);
					}else {
						lay_self_info_unlogin_page.setVisibility(View.VISIBLE);
						lay_self_info_login_page.setVisibility(View.GONE);
					}
				}else if (action.equals("com.melmevex.changenickname.success")) {
					getUserInfo(RequestCode.GET_USER_INFO);
				}else if (action.equals("com.melmevex.change_headicon.success")) {
					getUserInfo(RequestCode.GET_USER_INFO);
				}
			}
		};
		// The filter admits exactly the four actions tested in onReceive, so getAction is set
		// whenever the receiver runs.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.melmevex.login.success");	
		myIntentFilter.addAction("com.melmevex.logout.success");	
		myIntentFilter.addAction("com.melmevex.changenickname.success");	
		myIntentFilter.addAction("com.melmevex.change_headicon.success");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		
	}

}
