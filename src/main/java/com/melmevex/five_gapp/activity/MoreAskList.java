/*
 * Shows a paged list of questions fetched by POST requests, with pull-to-refresh, load-more paging
 * and an optional filter chosen on another screen. Each request goes through HttpReqData, and its
 * reply comes back as a message on mHandler tagged with the request code. The handler either
 * replaces mData (first page, refresh, new filter) or appends to it (load more), then notifies the
 * adapter, which reads mData directly. currentPage, isFilterEnable and the three filter fields are
 * shared state that decide the page and request used by every later refresh or load more. Once a
 * filter has been chosen, refresh and load more keep sending it for the rest of the activity's
 * life.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAskList extends Activity {

	private ImageButton button_return = null;
	private Button button_filter = null;
	private LoadMoreListView mlist_answers = null;
	
	/**
	 * Page number sent as "page", starting at 1; refresh and a new filter reset it to 1, and load
	 * more advances it.
	 */
	private int currentPage = 1;
	/**
	 * A load-more page with fewer rows than this, for example 7 against 10, is taken as the last
	 * page, so load more is switched off.
	 */
	private final int ONCE_NUMBERS = 10;
	
	private SwipeRefreshLayout mPullToRefreshView = null;
	
	private List_Adapter mAdapter = null;
	
	private DisplayImage mDisplayImage = null;
	
	/**
	 * Set when a filter result arrives and never cleared here, so from then on refresh and load
	 * more send the three filter values below.
	 */
	private boolean isFilterEnable = false;
	private String afterFilterorder = "";
	private String afterFilternoanswer = "";
	private String afterFiltergid = "";
	/**
	 * Passed as the request code to startActivityForResult, but onActivityResult compares it with
	 * resultCode, so the filter screen must finish with this result code for its choice to be
	 * applied.
	 */
	private final int SELECT_FILTER_RESULT_CODE = 2016;
	
	/**
	 * Shown in place of the refresh layout when a first-page reply is empty or null.
	 */
	private LinearLayout no_result_column = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_ask_list);
		initView();
	}
	
	/*
	 * 初始化界面
	 */
	public void initView(){
		button_return = (ImageButton)findViewById(R.id.button_return);
		button_filter = (Button)findViewById(R.id.button_filter);
		mlist_answers = (LoadMoreListView)findViewById(R.id.list_answers);
		no_result_column = (LinearLayout)findViewById(R.id.no_result_column);
		
		mPullToRefreshView = (SwipeRefreshLayout)findViewById(R.id.main_pull_refresh_view);
		
		mPullToRefreshView.setColorScheme(android.R.color.holo_purple, 
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, 
				android.R.color.holo_orange_light);
		
		button_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button_filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(MoreAskList.this, FilterQuestion.class);
				// The filter screen's choice comes back through onActivityResult.
				startActivityForResult(mIntent, SELECT_FILTER_RESULT_CODE);
			}
		});
		
		mAdapter = new List_Adapter(this);
		mlist_answers.setAdapter(mAdapter);
		mlist_answers.setOnItemClickListener(new ListItemClick());
		
		mlist_answers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The page number advances before the request and is rolled back when the reply
				// is null. Codes 1010 and 1019 append to mData, while 1009 and 1018 replace it.
				currentPage = currentPage + 1;
				if(isFilterEnable == true){
					//过滤后的加载更多
					getMoreFilterAskList(afterFilterorder,afterFilternoanswer,afterFiltergid,currentPage, RequestCode.GET_FILTER_ASKLIST_AGAIN);
				}else{
					//没有被过滤时的加载更多
					getMoreAskList(currentPage,RequestCode.GET_ASKLIST_BY_CLICK_AGAIN);
				}
			}
		});
		
		mDisplayImage = new DisplayImage(this);
		// First load is page 1 without a filter; its reply replaces mData under
		// GET_ASKLIST_BY_CLICK.
		getMoreAskList(currentPage,RequestCode.GET_ASKLIST_BY_CLICK);
		
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Refresh uses the same request codes as a first load, so its reply replaces mData
            	// instead of appending to it.
            	currentPage = 1;
            	mlist_answers.setCanLoadMore(true);//重置是否可以加载更多
            	if(isFilterEnable == true){
            		getMoreFilterAskList(afterFilterorder,afterFilternoanswer,afterFiltergid,currentPage, RequestCode.GET_FILTER_ASKLIST);
            	}else{
            		getMoreAskList(currentPage, RequestCode.GET_ASKLIST_BY_CLICK);
            	}
            }
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, and data is read without a null check, so a matching result
		// must carry extras with order, noanswer and gid.
		if(SELECT_FILTER_RESULT_CODE == resultCode){
			//选择过滤之后
			isFilterEnable = true;
			mlist_answers.setCanLoadMore(true);//重置是否可以加载更多
			// An earlier empty reply may have hidden the list, so it is made visible again before
			// the filtered request goes out.
			no_result_column.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			mlist_answers.setOnItemClickListener(new ListItemClick());
			afterFilterorder = data.getExtras().getString("order");
			afterFilternoanswer = data.getExtras().getString("noanswer");
			afterFiltergid = data.getExtras().getString("gid");
			currentPage = 1;
			getMoreFilterAskList(afterFilterorder,afterFilternoanswer,afterFiltergid,currentPage, RequestCode.GET_FILTER_ASKLIST);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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
	
	/*
	 * 获取提问列表
	 */
	private void getMoreAskList(int page,int requestCode){
		String linkAddress = "http://app.gameask.example/ask/asklist";
		// The unfiltered body carries only the page, for example "page=2".
		String requestData = "page=" + page;
		HttpReqData hrd = new HttpReqData(MoreAskList.this, mHandler, linkAddress, requestData, requestCode);
		hrd.startPostReq();
	}
	
	/*
	 * 获取过滤之后的提问列表
	 */
	private void getMoreFilterAskList(String order,String noanswer,String gid,int page,int requestCode){
		String linkAddress = "http://app.gameask.example/ask/asklist";
		// Filter values are joined as they are, with no encoding: page 1 with order a, noanswer b
		// and gid c gives "page=1&order=a&noanswer=b&gid=c".
		String requestData = "page=" + page + "&order=" + order + "&noanswer=" + noanswer + "&gid=" + gid;
		HttpReqData hrd = new HttpReqData(MoreAskList.this, mHandler, linkAddress, requestData, requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * Rows as maps from field name to string, read by position in the adapter and the click
	 * handlers; a first-page reply swaps in a new list and load more appends to the current one.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String,String>>();
	/*
	 * 添加加载更多拿到的数据
	 */
	private void addToData(ArrayList<HashMap<String, String>> mTempData){
		// Rows are added in reply order after the earlier pages, and repeated rows are kept.
		for(int i=0;i<mTempData.size();i++){
			HashMap<String, String> oneObject = mTempData.get(i);
			mData.add(oneObject);
		}
	}
	
	/**
	 * getItem and getItemId return placeholders, so click handlers look rows up in mData by
	 * position instead.
	 */
	public class List_Adapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public List_Adapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Rows are recycled: a view is inflated and its child views are cached in a ViewHolder
			// only when convertView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.more_ask_list_item, null);
				holder.answer_head_icon = (ImageView)convertView.findViewById(R.id.head_icon);
				holder.answer_head_name = (TextView)convertView.findViewById(R.id.head_name);
				holder.question_credits_icon = (ImageView)convertView.findViewById(R.id.question_credits_icon);
				holder.question_credits_value = (TextView)convertView.findViewById(R.id.question_credits_value);
				holder.have_pics = (ImageView)convertView.findViewById(R.id.have_pics);
				holder.answer_time = (TextView)convertView.findViewById(R.id.answer_time);
				holder.answer_title = (TextView)convertView.findViewById(R.id.answer_title);
				holder.label_game_name = (Button)convertView.findViewById(R.id.label_game_name);
				holder.hm_reply = (TextView)convertView.findViewById(R.id.hm_reply);
				holder.i_want_to_answer = (Button)convertView.findViewById(R.id.i_want_to_answer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String head_icon_url = mData.get(position).get("photo");
			// The avatar URL comes from "photo", with R.drawable.avatar as the fallback image.
			mDisplayImage.displayImage(head_icon_url, holder.answer_head_icon, R.drawable.avatar);
			
			String chinese_ask = MoreAskList.this.getString(R.string.user_ask);
			holder.answer_head_name.setText(mData.get(position).get("nickname") + " " + chinese_ask);
			
			//用户豆豆
			String creditsValue = mData.get(position).get("credit");
			// An empty or missing credit leaves both credit views as the recycled row last had
			// them; "0" hides them, and any other value shows it.
			if(!TextUtils.isEmpty(creditsValue)){
				if("0".equalsIgnoreCase(creditsValue)){
					holder.question_credits_icon.setVisibility(View.GONE);
					holder.question_credits_value.setVisibility(View.GONE);
				}else{
					holder.question_credits_icon.setVisibility(View.VISIBLE);
					holder.question_credits_value.setVisibility(View.VISIBLE);
					holder.question_credits_value.setText(creditsValue);
				}
			}
			
			String is_img = mData.get(position).get("is_img");
			// The picture marker is hidden only for "no" in any letter case; any other value,
			// including a missing one, shows it.
			if("no".equalsIgnoreCase(is_img)){
				holder.have_pics.setVisibility(View.GONE);
			}else{
				holder.have_pics.setVisibility(View.VISIBLE);
			}
			
			//提问的时间
			holder.answer_time.setText(mData.get(position).get("quest_date"));
			
			holder.answer_title.setText(mData.get(position).get("title"));
			holder.label_game_name.setText(mData.get(position).get("gname"));
			// The row position is stored on the button so its click handler can look up that row's
			// gid and gname at click time.
			holder.label_game_name.setTag(position);
			
			String answer_count_label = MoreAskList.this.getString(R.string.answer_count);
			// The label is followed by the raw answercount string.
			holder.hm_reply.setText(answer_count_label + mData.get(position).get("answercount"));
			
			holder.label_game_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer)v.getTag();
					String gid = mData.get(index).get("gid");
					String gname = mData.get(index).get("gname");
					Intent mIntent = new Intent();
					mIntent.setClass(MoreAskList.this, OneGameAskList.class);
					mIntent.putExtra("gid", gid);
					mIntent.putExtra("gname", gname);
					startActivity(mIntent);
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Child views of one row, cached on the row view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public ImageView answer_head_icon = null;
		public TextView answer_head_name = null;
		public ImageView question_credits_icon = null;
		public TextView answer_time = null;
		public TextView question_credits_value = null;
		public ImageView have_pics = null;
		public TextView answer_title = null;
		public Button label_game_name = null;
		public TextView hm_reply = null;
		public Button i_want_to_answer = null;
	}
	
	/*
	 * Handle
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_ASKLIST_BY_CLICK:
				//第一次进来的数据
				mPullToRefreshView.setRefreshing(false);
				if(msg.obj != null){
					mData = (ArrayList<HashMap<String, String>>)msg.obj;
					mAdapter.notifyDataSetChanged();
					if(mData.size() == 0){
						mlist_answers.setCanLoadMore(false);//没有更多数据
						no_result_column.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}
				}else{
					mlist_answers.setCanLoadMore(false);//没有更多数据
					no_result_column.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				break;
			case RequestCode.GET_ASKLIST_BY_CLICK_AGAIN:
				//不进行过滤的情况下，其加载更多
				mlist_answers.onLoadMoreComplete();
				if(msg.obj != null){
					ArrayList<HashMap<String, String>> mTempData = (ArrayList<HashMap<String, String>>)msg.obj;
					if(mTempData.size() == 0){
						mlist_answers.setCanLoadMore(false);//没有更多数据
					}else{
						addToData(mTempData);
						// For example, a full page of 10 is appended and load more stays on, while
						// a page of 4 is appended and ends paging.
						if(mTempData.size() < ONCE_NUMBERS){
							mlist_answers.setCanLoadMore(false);//没有更多数据
						}
						mAdapter.notifyDataSetChanged();
					}
				}else{
					currentPage = currentPage - 1;
				}
				break;
			// Same handling as the first unfiltered page, but for replies to filtered requests.
			case RequestCode.GET_FILTER_ASKLIST:
				//过滤之后的数据
				mPullToRefreshView.setRefreshing(false);
				if(msg.obj != null){
					mData = (ArrayList<HashMap<String, String>>)msg.obj;
					mAdapter.notifyDataSetChanged();
					if(mData.size() == 0){
						mlist_answers.setCanLoadMore(false);//没有更多数据
						no_result_column.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}
				}else{
					mlist_answers.setCanLoadMore(false);//没有更多数据
					no_result_column.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				break;
			case RequestCode.GET_FILTER_ASKLIST_AGAIN:
				//过滤情况下的加载更多
				mlist_answers.onLoadMoreComplete();
				if(msg.obj != null){
					ArrayList<HashMap<String, String>> mTempData = (ArrayList<HashMap<String, String>>)msg.obj;
					if(mTempData.size() == 0){
						mlist_answers.setCanLoadMore(false);//没有更多数据
					}else{
						addToData(mTempData);
						if(mTempData.size() < ONCE_NUMBERS){
							mlist_answers.setCanLoadMore(false);//没有更多数据
						}
						mAdapter.notifyDataSetChanged();
					}
				}else{
					currentPage = currentPage - 1;
				}
				break;
			default:
				break;
			}
		}
	};
	
    class ListItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// 点击的不是加载更多的底部时才跳转
			if(position != mData.size()){
				String aid = mData.get(position).get("aid");
				String uid = mData.get(position).get("uid");
				Intent mIntent = new Intent();
				mIntent.setClass(MoreAskList.this, QAactivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("uid", uid);
				startActivity(mIntent);
			}
		}
    	
    }

}
