/*
 * Shows a weekly and monthly ranking screen. onCreate wires the views, starts one POST request per
 * period and fills the header with the nickname and avatar stored in the "saveUid" preferences.
 * mHandler receives each reply by request code. It stores the period's "rank" list and "myself"
 * map, and only the week reply also makes that list the displayed one. The tab buttons point mData
 * at the stored list for their period, refresh the adapter and slide the indicator. The adapter
 * and the item-click listener both read mData, and the click also reads selfData to open a detail
 * screen.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class RankList extends Activity {
	
	private ImageButton button_return = null;
	private ImageButton button_info = null;
	private ListView mlist_content = null;
	private List_Adapter mAdapter = null;
	private DisplayImage mDisplayImage = null;
	private Button week_rank_button = null;
	private Button month_rank_button = null;
	private ImageView circle_icon = null;
	private ImageView blue_indicator = null;
	private TextView circle_talent_name = null;
	private TextView myTodayRank = null;
	private TextView myTodayRankMost = null;
	private LinearLayout bottom_column = null;
	private RelativeLayout top_6_column = null;

	private HashMap<String, String> myUserInfo = new HashMap<String, String>();
	private HashMap<String, Object> weekRankData = new HashMap<String, Object>();
	private HashMap<String, String> weekselfData = new HashMap<String, String>();
	private HashMap<String, Object> monthRankData = new HashMap<String, Object>();
	private HashMap<String, String> monthselfData = new HashMap<String, String>();
	/**
	 * The "myself" map of the period currently shown in the header; it is set only by
	 * initSelfRankInfo and is null until the first call.
	 */
	private HashMap<String, String> selfData = null;
	private ArrayList<HashMap<String, String>> mweekRankList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> mmonthRankList = new ArrayList<HashMap<String, String>>();
	/**
	 * The list that the adapter and the click listener read; it is reassigned to the week or month
	 * list object itself, not filled with a copy.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Either "week" or "month"; the tab buttons set it and it is passed to the detail screen under
	 * the "type" key.
	 */
	private String type = "week";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_rank_list);
		initView();
		// Must run after initView, because it uses mDisplayImage and circle_talent_name, which
		// initView creates.
		getUserInfo();
	}

	public void initView(){
		
		button_return = (ImageButton) findViewById(R.id.button_return);
		button_info = (ImageButton) findViewById(R.id.button_info);
		button_info.setVisibility(View.GONE);
		mlist_content = (ListView) findViewById(R.id.list_content);
		circle_icon = (ImageView) findViewById(R.id.circle_icon);
		blue_indicator = (ImageView) findViewById(R.id.blue_indicator);
		circle_talent_name = (TextView) findViewById(R.id.circle_talent_name);
		myTodayRank = (TextView) findViewById(R.id.myTodayRank);
		myTodayRankMost = (TextView) findViewById(R.id.myTodayRankMost);
		
		week_rank_button = (Button) findViewById(R.id.week_rank);
		month_rank_button = (Button) findViewById(R.id.month_rank);
		
		button_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		// The adapter is attached before the requests start because the handler calls
		// mAdapter.notifyDataSetChanged when the week reply arrives.
		mAdapter = new List_Adapter(this);
		mlist_content.setAdapter(mAdapter);
		mlist_content.setOnItemClickListener(new ListItemClick());
		mDisplayImage = new DisplayImage(this);
		// Both periods are requested at once; mHandler tells the replies apart by msg.what, so
		// each request code must match a case there.
		getRankList(RequestCode.GET_WEEK_RANK_LIST,"week");
		getRankList(RequestCode.GET_MONTH_RANK_LIST,"month");
		
		//周榜
		week_rank_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "week";
				// If the week reply has not arrived yet, this is still the empty list and map set
				// up by the field initializers.
				mData = mweekRankList;
				mAdapter.notifyDataSetChanged();
				initSelfRankInfo(weekselfData);
				
				Animation animation = AnimationUtils.loadAnimation(RankList.this, R.anim.translate_to_left);
				animation.setFillBefore(false);
				// fillAfter keeps the indicator at the end position of the slide instead of
				// snapping back once the animation ends.
				animation.setFillAfter(true);
				blue_indicator.startAnimation(animation);
				
			}
		});
		//月榜
		month_rank_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "month";
				mData = mmonthRankList;
				mAdapter.notifyDataSetChanged();
				initSelfRankInfo(monthselfData);
				
				Animation animation = AnimationUtils.loadAnimation(RankList.this, R.anim.translate_to_right);
				animation.setFillBefore(false);
				animation.setFillAfter(true);
				blue_indicator.startAnimation(animation);
			}
		});
		
		setListViewHeight();
	}
	
	/**
	 * Waits for the first pre-draw in which the list has a real height, then shrinks the list by
	 * the heights of the bottom and top columns. For example, listHeight 1200, bottom 150 and top
	 * 300 give 1200 - 450 = 750.
	 */
	public void setListViewHeight(){
		top_6_column = (RelativeLayout) findViewById(R.id.top_6_column);
		bottom_column = (LinearLayout) findViewById(R.id.bottom_column);
		ViewTreeObserver vto = mlist_content.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			@Override 
			public boolean onPreDraw() { 
				int height1 = bottom_column.getHeight();
				int height2 = top_6_column.getHeight();
				int listHeight = mlist_content.getHeight(); 
				if(listHeight > 0){
					// The listener removes itself before changing the height. If it stayed, the
					// next pass would measure 750 and shrink the list again to 300, and so on.
					mlist_content.getViewTreeObserver().removeOnPreDrawListener(this); 
					// This cast requires the list's parent to be a LinearLayout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mlist_content.getLayoutParams();
					Log.i("test", "----listHeight = "+listHeight); 
					params.height = listHeight-(height1+height2);
					Log.i("test", "----params.height = "+params.height); 
					mlist_content.setLayoutParams(params);
				}
				// Returning true lets the current draw pass go ahead; a listener that returns
				// false would cancel it.
				return true; 
			} 
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Shows the rank and answer count for the chosen period. It also keeps the map so that item
	 * clicks send that same period's total and answercount.
	 */
	private void  initSelfRankInfo(HashMap<String, String> selfData){
		String my_rank = selfData.get("my_rank");
		String num = selfData.get("answercount");
		
		myTodayRank.setText(my_rank);
		myTodayRankMost.setText(num);
		this.selfData = selfData;
	}
	
	public void getUserInfo(){
		SharedPreferences userInfo = getSharedPreferences("saveUid", Context.MODE_PRIVATE);
		userInfo.getString("uid", "");
		String nickname = userInfo.getString("nickname", "");
		String myIconUrl = userInfo.getString("photo", "");
		
		circle_talent_name.setText(nickname);
		// The avatar drawable is shown when the stored photo URL cannot be displayed.
		mDisplayImage.displayImage(myIconUrl, circle_icon, R.drawable.avatar);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * Sends a form-style body, for example uid 42 with type "week" gives "uid=42&type=week". The
	 * uid is the one saved under "uid" in the "saveUid" preferences, or an empty string if none is
	 * saved.
	 */
	private void getRankList(int requestCode,String type){
		
		String link = "http://app.example/user/rank";
		SharedPreferences userInfo = getSharedPreferences("saveUid", Context.MODE_PRIVATE);
		String uid = userInfo.getString("uid", "");
		String params = "uid="+uid+"&type="+type;
		// The result comes back to mHandler with requestCode as msg.what and the parsed map as
		// msg.obj.
		HttpReqData hrd = new HttpReqData(RankList.this,mHandler,link,
				params,requestCode);
		hrd.startPostReq();
	}
	
	
	/**
	 * Expects msg.obj to be a map with a "myself" map and a "rank" list. A null obj leaves the
	 * stored data for that period unchanged.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//周榜
			case RequestCode.GET_WEEK_RANK_LIST:
				if(msg.obj != null){
					
					weekRankData = (HashMap<String, Object>) msg.obj;
					weekselfData = (HashMap<String, String>) weekRankData.get("myself");
					mweekRankList = (ArrayList<HashMap<String, String>>) weekRankData.get("rank");
					// The week reply becomes the displayed list and header, because week is the
					// default tab.
					mData = mweekRankList;
					initSelfRankInfo(weekselfData);
					
					mAdapter.notifyDataSetChanged();
				}
				break;
			//月榜
			case RequestCode.GET_MONTH_RANK_LIST:
				if(msg.obj != null){
					
					monthRankData = (HashMap<String, Object>) msg.obj;
					monthselfData = (HashMap<String, String>) monthRankData.get("myself");
					// The month data is only stored here; the month tab button later points mData
					// at it.
					mmonthRankList = (ArrayList<HashMap<String, String>>) monthRankData.get("rank");
					
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * arg2 is the row position and indexes mData directly. The detail screen opens only when all
	 * seven values are non-empty; otherwise the click does nothing. total and answercount come
	 * from the viewer's own selfData, not from the clicked row.
	 */
	class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			HashMap<String, String> map = mData.get(arg2);
			if(!map.isEmpty()){
				
				String nickname = mData.get(arg2).get("nickname");
				String uid = mData.get(arg2).get("uid");
				String num = mData.get(arg2).get("num");
				String photo = mData.get(arg2).get("photo");
				String rank_num = mData.get(arg2).get("rank_num");
				String total = selfData.get("total");
				String answercount = selfData.get("answercount");
				
				if (!TextUtils.isEmpty(nickname)&&!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(num)
						&&!TextUtils.isEmpty(photo)&&!TextUtils.isEmpty(rank_num)&&!TextUtils.isEmpty(total)
						&&!TextUtils.isEmpty(answercount)) {
					
					Intent intent = new Intent(RankList.this,RankListItemUserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("nickname", nickname);
					bundle.putString("uid", uid);
					bundle.putString("num", num);
					bundle.putString("photo", photo);
					bundle.putString("rank_num", rank_num);
					bundle.putString("total", total);
					bundle.putString("answercount", answercount);
					bundle.putString("type", type);
					intent.putExtras(bundle);
					startActivity(intent);
					// The detail screen opens with the activity_open animation; 0 means the
					// outgoing screen gets no animation.
					overridePendingTransition(R.anim.activity_open, 0);
				}
				
			}
		}

	}
	
	/**
	 * The row count follows whichever list mData currently points to. getItem and getItemId return
	 * fixed values, and the click listener reads mData instead.
	 */
	public class List_Adapter extends BaseAdapter{
		
		private LayoutInflater mInflater = null;
		public List_Adapter(Context con) {
			mInflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			return mData.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is supplied. The ViewHolder stored as the
			// tag saves repeated findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.rank_list_item, null);
				holder.index_num = (TextView) convertView.findViewById(R.id.index_num);
				holder.index_icon = (ImageView) convertView.findViewById(R.id.index_icon);
				holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.telent_name = (TextView) convertView.findViewById(R.id.telent_name);
				holder.accept_num = (TextView) convertView.findViewById(R.id.accept_num);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// Rows 0 to 2 show medal images and all other rows show the "rank_num" text. Each
			// branch sets both visibilities because a recycled row may come from the other kind,
			// for example a row reused from position 1 for position 5.
			if(position == 0){
				holder.index_num.setVisibility(View.GONE);
				holder.index_icon.setVisibility(View.VISIBLE);
				holder.index_icon.setImageResource(R.drawable.rank_top_one);
			}else if(position == 1){
				holder.index_num.setVisibility(View.GONE);
				holder.index_icon.setVisibility(View.VISIBLE);
				holder.index_icon.setImageResource(R.drawable.rank_top_two);
			}else if(position == 2){
				holder.index_num.setVisibility(View.GONE);
				holder.index_icon.setVisibility(View.VISIBLE);
				holder.index_icon.setImageResource(R.drawable.rank_top_three);
			}else{
				holder.index_num.setVisibility(View.VISIBLE);
				holder.index_icon.setVisibility(View.GONE);
				holder.index_num.setText(mData.get(position).get("rank_num"));
			}
			
			String img_url = mData.get(position).get("photo");
			// Loads the row's "photo" with a corner radius of 20, falling back to the avatar
			// drawable.
			mDisplayImage.displayImageRoundCorner(img_url, holder.head_icon,20,R.drawable.avatar);
			holder.telent_name.setText(mData.get(position).get("nickname"));
			holder.accept_num.setText(mData.get(position).get("num"));
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds the five child views of one inflated row and is kept as that row's tag.
	 */
	class ViewHolder{
		public TextView index_num = null;
		public ImageView index_icon = null;
		public ImageView head_icon = null;
		public TextView telent_name = null;
		public TextView accept_num = null;
	}

}
