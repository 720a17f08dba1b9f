/*
 * Shows a paged list of questions for the games the user subscribes to, with a horizontal row of
 * game chips that filters the list. Start-up fires two POST requests through HttpReqData: one for
 * the subscribed games, which builds the chips, and one for page 1 of all subscribed questions.
 * Every reply comes back to mHandler, keyed by request code. A pull-to-refresh or chip tap
 * replaces mData, while a load-more at the bottom appends to it. currentPage, isFilterEnable and
 * filtergid are shared by the listeners and decide which page and which endpoint the next request
 * uses.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class SubspriptionGamesAskList extends Activity {
	private ImageButton button_return = null;
	private ImageButton manageSuscriptionGames = null;
	private LinearLayout mHorizonCategory = null;
	private LoadMoreListView mlist_answers = null;
	private LinearLayout no_result_column = null;
	/**
	 * One-based page number for the next or last request; refresh and chip taps reset it to 1, and
	 * load-more raises it before asking.
	 */
	private int currentPage = 1;
	/**
	 * Expected page size: a load-more reply with fewer rows than this is taken as the last page.
	 */
	private final int ONCE_NUMBERS = 10;
	private SwipeRefreshLayout mPullToRefreshView = null;
	private List_Adapter mAdapter = null;
	private DisplayImage mDisplayImage = null;
	/**
	 * Becomes true on the first chip tap and is never cleared, so from then on refresh and
	 * load-more go through getFilterAskList with filtergid.
	 */
	private boolean isFilterEnable = false;
	private String filtergid = "";
	/**
	 * The chip drawn in the highlight colour, so the next tap can turn it back to grey.
	 */
	private TextView currentFilterItem = null;
	
	/**
	 * Rows backing the adapter; a refresh reply replaces the whole list object, which the adapter
	 * picks up because it reads this field on each call.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	/**
	 * Subscribed games from the server, with a synthetic "all" entry inserted at index 0; chip
	 * tags index into this list.
	 */
	private ArrayList<HashMap<String, String>> mSubscriptionGames = new ArrayList<HashMap<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_games_ask_list);
		initView();
	}
	@SuppressWarnings("unchecked")
	public void initView(){
		button_return = (ImageButton) findViewById(R.id.button_return);
		manageSuscriptionGames = (ImageButton) findViewById(R.id.manageSuscriptionGames);
		mHorizonCategory = (LinearLayout) findViewById(R.id.horizon_category);
		no_result_column = (LinearLayout) findViewById(R.id.no_result_column);
		mlist_answers = (LoadMoreListView) findViewById(R.id.list_answers);
		mPullToRefreshView =(SwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);
		
		button_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		manageSuscriptionGames.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(SubspriptionGamesAskList.this, ManageSubscription.class);
				mIntent.putExtra("preActivity", "SubspriptionGamesAskList");
				startActivity(mIntent);
				// The list closes itself after opening the manage screen, passing its own name as
				// preActivity.
				SubspriptionGamesAskList.this.finish();
			}
		});
		
		mAdapter = new List_Adapter(this);
		mlist_answers.setAdapter(mAdapter);
		mlist_answers.setOnItemClickListener(new ListItemClick());
		mPullToRefreshView.setColorScheme(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
		mlist_answers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The page is raised before the reply arrives; a null reply lowers it again in
				// mHandler, so the same page is asked for next time.
				currentPage += 1;
				if (isFilterEnable) {
					getFilterAskList(filtergid, currentPage, RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST_AGAIN);
				}else {
					getAskList(currentPage, RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST_AGAIN);
				}
			}
		});
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
             @Override
             public void onRefresh() {
            	 currentPage = 1;
               //重新获取数据
            	mlist_answers.setCanLoadMore(true);
            	if (isFilterEnable) {
            		
            		getFilterAskList(filtergid, currentPage,RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST);
				}else {
					getAskList(currentPage, RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST);
				}
             }
           });
		mDisplayImage = new DisplayImage(this);
		// Both requests go out at once, and their replies may arrive in either order; each one
		// touches only its own views.
		getSubscriptionGames();
		getAskList(currentPage, RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * @功能	动态向木块添加view
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void addSuscriptViews(){
		
		
		 // With no games loaded, no chips are added, not even the "all" chip.
		 if(mSubscriptionGames==null||mSubscriptionGames.size()<=0) return;
		 
		 CategoryItemClick mCategoryItemClick = new CategoryItemClick();
		 
		 LayoutInflater mLayoutInflater=LayoutInflater.from(this);
		 
		 for(int i=0;i< mSubscriptionGames.size();i++){
			
			 RelativeLayout rtl =  (RelativeLayout)mLayoutInflater.inflate(R.layout.filter_item, null);
			 
			 TextView tv =  (TextView)rtl.findViewById(R.id.filter_item);
			 tv.setText(mSubscriptionGames.get(i).get("gname"));
			  
			  tv.setClickable(true);
			  tv.setOnClickListener(mCategoryItemClick);
			  // The tag is the chip's index in mSubscriptionGames, read back by CategoryItemClick
			  // to find the gid.
			  tv.setTag(i);
			  
			  // Index 0 is the "all" entry, highlighted at the start to match the unfiltered list
			  // that is loaded on start-up.
			  if (i==0) {
				  Log.i("test", "----position 0 set default color----");
				  tv.setTextColor(Color.rgb(0, 153, 255));
				  currentFilterItem = tv;
			}
			 ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			 mHorizonCategory.addView(rtl, params);
		 }
	}
	
	/**
	 * 获取订阅的游戏列表
	 */
	private void getSubscriptionGames(){
		String link="http://app.shop.example/zsubgame/getsubgame";
		String uid = getSharedPreferences("saveUid", MODE_PRIVATE).getString("uid", "");
		String params="uid="+uid;
		HttpReqData hrd=new HttpReqData(this, mHandler, link, params,RequestCode.GET_SUBSCRIPTION_GAMES);
		hrd.startPostReq();
	}
	
	
	/**
	 * 获得订阅游戏的问题列表
	 */
	private void getAskList(int page,int requestCode){
		String link="http://app.shop.example/user/allsub";
		String uid = getSharedPreferences("saveUid", MODE_PRIVATE).getString("uid", "");
		// The uid comes from the "saveUid" preferences and is an empty string when none is stored.
		String params="page="+page+"&uid="+uid;
		HttpReqData hrd=new HttpReqData(this, mHandler, link, params,requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * 获得选择的列表
	 */
	@SuppressWarnings("unchecked")
	private void getFilterAskList(String gid,int page,int requestCode){
		// A new filter may follow an empty result, so load-more is re-enabled, the empty-state
		// view is hidden and the list is shown again before the request goes out.
		mlist_answers.setCanLoadMore(true);
		no_result_column.setVisibility(View.GONE);
		mPullToRefreshView.setVisibility(View.VISIBLE);
		String link="";
		String params="";
		// The "all" chip uses the same request as getAskList, keyed by uid; any other gid asks for
		// that game's questions by gid alone.
		if ("all".equalsIgnoreCase(gid)) {
			link="http://app.shop.example/user/allsub";
			String uid = getSharedPreferences("saveUid", MODE_PRIVATE).getString("uid", "");
			params = "page="+page+"&uid="+uid;
		}else {
			
			link="http://app.shop.example/ask/asklist";
			params="page="+page+"&gid="+gid;
		}
		
		HttpReqData hrd=new HttpReqData(this, mHandler, link, params,requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * 	mHandler
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<HashMap<String, String>> mTempData = null;
			switch (msg.what) {
			
			case RequestCode.GET_SUBSCRIPTION_GAMES:
				//获取订阅的游戏列表
				if (msg.obj!=null) {
					// A null reply leaves no chips at all; otherwise, for example, three games
					// from the server become four entries, with "all" at index 0 and tags 0 to 3.
					mSubscriptionGames = (ArrayList<HashMap<String, String>>) msg.obj;
					HashMap<String, String> all = new HashMap<String, String>();

					all.put("gid", "all");
					all.put("gname", getString(R.string.subscription_all));
					mSubscriptionGames.add(0, all);
					addSuscriptViews();
				}
				break;
				
			case RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST:
				//下拉刷新得到的数据为1020
				mPullToRefreshView.setRefreshing(false);
				if (msg.obj!=null) {
					// A refresh replaces the rows rather than adding to them, then the list is
					// scrolled back to the top.
					mData = (ArrayList<HashMap<String, String>>) msg.obj;
					mAdapter.notifyDataSetChanged();
					// An empty or null first page turns off load-more and swaps the list for the
					// no-result view.
					if (mData.size() == 0) {
						mlist_answers.setCanLoadMore(false);
						no_result_column.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}else {
						mlist_answers.requestFocusFromTouch();
						mlist_answers.setSelection(0);
					}
				}else {
					mlist_answers.setCanLoadMore(false);
					no_result_column.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				
				break;
			case RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST_AGAIN:
				//上拉获取数据列表   1021
				mlist_answers.onLoadMoreComplete();
				if (msg.obj!=null) {
					mTempData = (ArrayList<HashMap<String, String>>)msg.obj;
					// An empty extra page ends paging without touching the adapter; currentPage
					// stays on the page that came back empty.
					if (mTempData.size() == 0) {
						mlist_answers.setCanLoadMore(false);
						break;
					}
					addToData(mTempData);
					
					// For example, a page with 7 rows is appended, and then paging stops, since 7
					// is under 10.
					if (mTempData.size()<ONCE_NUMBERS) {
						mlist_answers.setCanLoadMore(false);
					}
					mAdapter.notifyDataSetChanged();
				}else {
					// A null reply is treated as a failed load: the page number is rolled back so
					// the next load-more retries the same page.
					currentPage -= 1;
				}
				break;
			}
		};
	};
	/**
	 * @功能	将新得到的信息放到原数据中
	 * @param mTempData
	 */
	private void addToData(ArrayList<HashMap<String, String>> mTempData) {
		// Rows are appended in server order after the existing ones.
		for (int i = 0; i < mTempData.size(); i++) {
			HashMap<String, String> oneObject = mTempData.get(i);
			mData.add(oneObject);
		}
	}
	
	/**
	 * 问题列表适配器
	 */
	public class List_Adapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public List_Adapter(Context context) {
			
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			// The count is read from the current mData on every call, so a reassigned list shows
			// after notifyDataSetChanged.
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder item_holder;
			// Recycled rows reuse the holder kept in their tag, so findViewById runs only when a
			// row view is first inflated.
			if (convertView == null) {
				// convertView是显示item的视图模板
				// 引用item.xml模板

				item_holder=new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.more_ask_list_item, null);
				
				item_holder.answer_head_icon=(ImageView) convertView.findViewById(R.id.head_icon);
				item_holder.answer_head_name=(TextView) convertView.findViewById(R.id.head_name);
				item_holder.answer_time=(TextView) convertView.findViewById(R.id.answer_time);
				item_holder.answer_title=(TextView) convertView.findViewById(R.id.answer_title);
				item_holder.label_game_name=(TextView) convertView.findViewById(R.id.label_game_name);
				item_holder.hm_reply=(TextView) convertView.findViewById(R.id.hm_reply);
				item_holder.i_want_to_answer=(Button) convertView.findViewById(R.id.i_want_to_answer);
				
				convertView.setTag(item_holder);
				
			}else {
				
				// convertView不为空则需要取出模板上的视图控件对象
				item_holder=(ViewHolder) convertView.getTag();

			}
			
			//   赋值
			String head_icon_url = mData.get(position).get("photo");//头像请求路径
			mDisplayImage.displayImage(head_icon_url, item_holder.answer_head_icon,R.drawable.avatar);
			
			String chinese_ask= getString(R.string.user_ask);
			
			item_holder.answer_head_name.setText(mData.get(position).get("nickname")+" "+chinese_ask);//昵称
			item_holder.answer_time.setText(mData.get(position).get("quest_date"));
			item_holder.answer_title.setText(mData.get(position).get("title"));
			item_holder.label_game_name.setText(mData.get(position).get("gname"));
			
			String addStr=getString(R.string.answer_count);
			// The reply count is shown as the label text directly followed by the server's
			// "answercount" value.
			item_holder.hm_reply.setText(addStr+mData.get(position).get("answercount"));
			
			return convertView;
		}
		
	}

	class ViewHolder{

		public ImageView answer_head_icon = null;
		public TextView answer_head_name = null;
		public TextView answer_time = null;
		public TextView answer_title = null;
		public TextView label_game_name = null;
		public TextView hm_reply = null;
		public Button i_want_to_answer = null;

	}
	
	class CategoryHolder{
		public TextView item = null;
	}
	
	class ListItemClick implements android.widget.AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// A click at position mData.size(), one row past the last data row, opens nothing;
			// other rows open QAactivity with that row's aid and uid.
			if (arg2 != mData.size()) {
				String aid=mData.get(arg2).get("aid");
				String uid=mData.get(arg2).get("uid");
				Intent mIntent=new Intent();
				mIntent.setClass(SubspriptionGamesAskList.this, QAactivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("uid", uid);
				startActivity(mIntent);
			}
		}
	}
	
	class CategoryItemClick implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			// The old chip is greyed before the new one is highlighted, so only one chip shows as
			// selected.
			if (currentFilterItem != null) {
				currentFilterItem.setTextColor(Color.rgb(102, 102, 102));
			}
			int index = (Integer) v.getTag();
			Log.i("test", "----position = "+index+"----");
			if (v!= null ) {
				TextView tv = (TextView)v;
				currentFilterItem = tv;
				currentFilterItem.setTextColor(Color.rgb(0, 153, 255));
					// Tapping any chip, including "all", turns filtering on and restarts at page 1
					// for that chip's gid.
					isFilterEnable = true;
					
					filtergid = mSubscriptionGames.get(index).get("gid");
					currentPage = 1;								
					getFilterAskList(filtergid,currentPage, RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST);
			}
		}
	}

}
