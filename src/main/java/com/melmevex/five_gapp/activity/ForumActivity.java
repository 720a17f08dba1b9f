/*
 * Shows a paged, pull-to-refresh list of forum topics and lets a logged-in user open the screen
 * for posting a new one. initView wires the views and sends the first page request. getTopiclist
 * posts a page number through HttpReqData, and the reply comes back to mHandler tagged with the
 * request code it was sent with. The handler either replaces mData (first page or refresh) or
 * appends to it (later pages), and List_Adapter reads mData each time it draws. currentPage is
 * shared by the refresh listener, the load-more listener and the handler, which steps it back when
 * a later page fails.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumActivity extends Activity {
	/**返回按钮**/
	private ImageButton button_return = null;
	/**我要发表按钮**/
	private Button send_posts = null;
	/**论坛list**/
	private LoadMoreListView mforum_list = null;
	/**无结果显示**/
	private LinearLayout no_result_column = null;
	/** 当前页*/
	private int currentPage = 1;

	/**
	 * Page size the server is expected to return; a later page with fewer rows than this is taken
	 * as the last one, so 7 rows on page 3 turns load-more off.
	 */
	private final int ONCE_NUMBERS = 10;

	private SwipeRefreshLayout mPullToRefreshView = null;

	private List_Adapter mAdapter = null;
	private DisplayImage mDisplayImage = null;
	/** 数据*/
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_forum);
		// initView must run after setContentView, because every findViewById in it looks in this
		// layout.
		initView();
	}

	public void initView() {
		button_return = (ImageButton) findViewById(R.id.button_return);
		send_posts = (Button) findViewById(R.id.button_send);
		no_result_column = (LinearLayout) findViewById(R.id.no_result_column);
		mforum_list = (LoadMoreListView)findViewById(R.id.forum_list);
		mPullToRefreshView = (SwipeRefreshLayout)findViewById(R.id.main_pull_refresh_view);

		/**返回*/
		button_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**发表话题**/
		send_posts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isLogin = false;
				/** 检测是否登录 **/
				AssertLogin assertLogin = new AssertLogin(ForumActivity.this);
				isLogin = assertLogin.isLogin();
				// The topic editor opens only for a logged-in user; otherwise AssertLogin shows
				// its login prompt and no screen is started.
				if (!isLogin) {
					assertLogin.alertLoginDialog();
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(ForumActivity.this, AddTopic.class);
					startActivity(mIntent);
				}
			}
		});


		// The adapter is attached before the first request is sent, so the handler's
		// notifyDataSetChanged calls always have an adapter to refresh.
		mAdapter = new List_Adapter(this);
		mforum_list.setAdapter(mAdapter);
		// Taps are resolved against mData by position in ListItemClick, not through the adapter's
		// getItem, which returns null.
		mforum_list.setOnItemClickListener(new ListItemClick());

		mPullToRefreshView.setColorScheme(android.R.color.holo_purple,
				android.R.color.holo_green_light, android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// A refresh restarts at page 1 and uses the first-page code, so its reply replaces
				// mData instead of being appended to it.
				currentPage = 1;
				/**每次刷新都让加载更多可用**/
				mforum_list.setCanLoadMore(true);
				getTopiclist(currentPage,RequestCode.GET_TOPIC_LIST);
			}

		});
		mforum_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page number is advanced before the request is sent, so currentPage already
				// names the page in flight when its reply reaches the handler.
				getTopiclist(++currentPage,RequestCode.GET_TOPIC_LIST_AGAIN);
			}
		});
		// The image loader is created here and used by getView for every row; no row is drawn
		// before data arrives, since getCount is 0 until then.
		mDisplayImage =new DisplayImage(this);

		/**获取话题列表**/
		getTopiclist(currentPage,RequestCode.GET_TOPIC_LIST);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	 @Override
	  protected void onPause() {
	     super.onPause();
	     // Paired with the StatService.onResume call in onResume, so the statistics service gets
	     // both ends of each visible period of this screen.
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
	class ListItemClick  implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A position equal to mData.size(), one past the last topic, is ignored, so only rows
			// backed by an entry open ForumDetail with that entry's "fid" extra.
			if(position!=mData.size()){
				String fid = mData.get(position).get("fid");
				Intent mIntent = new Intent();
				mIntent.setClass(ForumActivity.this, ForumDetail.class);	
				mIntent.putExtra("fid", fid);
				startActivity(mIntent);
			}
		}

	}
	/**
	 * 获取论坛话题列表
	 * @param page
	 */
	private void getTopiclist(int page, final int requestCode) {
		String link = "http://app.forum-host.example/zforum/getforumlist";
		// Only the page number is sent; the request code, not the parameters, decides how the
		// reply is merged into mData.
		String params = "page="+page;

		// requestCode is handed over together with mHandler; the handler's cases 1060 and 1061 match
		// the two values used by the callers here.
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}

	/**
	 * Appends the rows of a later page, in order, after the rows already shown.
	 */
	private void addToData(ArrayList<HashMap<String, String>> mTempData) {
		for(int i=0;i<mTempData.size();i++) {
			HashMap<String, String> oneObject = mTempData.get(i);
			mData.add(oneObject);
		}

	}

	public class List_Adapter extends BaseAdapter {

		private LayoutInflater mInflater;                   

		public List_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}                                                   

		/**
		 * Reads the mData field on every call, so the list the handler swaps in on the first page
		 * is picked up without making a new adapter.
		 */
		public int getCount() {
			return mData.size();
		}                                                  

		public Object getItem(int position) {
			return null;
		}                                                  

		public long getItemId(int position) {
			return 0;
		}                                                  

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;                              

			// A row is inflated only when no recycled view is offered; its child views are cached
			// in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {                      
				holder = new ViewHolder();                  
				convertView = mInflater.inflate(R.layout.forum_list_item, null);

				holder.answer_head_icon = (ImageView)convertView.findViewById(R.id.head_icon);
				holder.answer_head_name = (TextView)convertView.findViewById(R.id.head_name);
				holder.top_icon = (ImageView)convertView.findViewById(R.id.top_icon);
				holder.answer_time = (TextView)convertView.findViewById(R.id.answer_time);
				holder.answer_content = (TextView)convertView.findViewById(R.id.answer_content);
				holder.descrip_pic = (ImageView)convertView.findViewById(R.id.descrip_pic);
				holder.hm_reply = (TextView)convertView.findViewById(R.id.hm_reply);
				holder.descrip_pic_column = (RelativeLayout)convertView.findViewById(R.id.descrip_pic_column);
				convertView.setTag(holder);                 
			} else {                                        
				holder = (ViewHolder) convertView.getTag();                   
			}
			String head_icon_url = mData.get(position).get("photo");
			mDisplayImage.displayImageRoundCorner(head_icon_url, holder.answer_head_icon, 10, R.drawable.avatar);

			holder.answer_head_name.setText(mData.get(position).get("nickname"));
			holder.answer_time.setText(mData.get(position).get("pub_time"));

			String top_level = mData.get(position).get("top");
			// The top field picks the pin badge: "1", "2" and "3" each show their own drawable,
			// while "0", a missing value or anything else hides it; every branch sets visibility,
			// so a recycled row never keeps an old badge.
			if("0".equalsIgnoreCase(top_level)){
				holder.top_icon.setVisibility(View.GONE);
			}else if("1".equalsIgnoreCase(top_level)){
				holder.top_icon.setVisibility(View.VISIBLE);
				holder.top_icon.setImageResource(R.drawable.top_level1);
			}else if("2".equalsIgnoreCase(top_level)){
				holder.top_icon.setVisibility(View.VISIBLE);
				holder.top_icon.setImageResource(R.drawable.top_level2);
			}else if("3".equalsIgnoreCase(top_level)){
				holder.top_icon.setVisibility(View.VISIBLE);
				holder.top_icon.setImageResource(R.drawable.top_level3);
			}else{
				holder.top_icon.setVisibility(View.GONE);
			}
			holder.answer_content.setText(mData.get(position).get("content"));

			String descrip_img_url = mData.get(position).get("thumb");

			// A row whose thumb is null or empty hides the whole picture block; the other branch
			// makes the block visible again, since a recycled row may have hidden it.
			if(TextUtils.isEmpty(descrip_img_url)){
				holder.descrip_pic_column.setVisibility(View.GONE);
			}else{
				holder.descrip_pic_column.setVisibility(View.VISIBLE);
				mDisplayImage.displayImage(descrip_img_url, holder.descrip_pic);
			}
			holder.hm_reply.setText(mData.get(position).get("comment"));
			return convertView;
		}
	}
	/**
	 *
	 * 功能描述:论坛list item必要控件
	 */
	class ViewHolder {
		/** 回复者头像**/
		public	ImageView answer_head_icon = null;
		/**回复者昵称**/
		public	TextView answer_head_name = null;
		/**回复时间**/
		public	TextView answer_time = null;
		/**置顶按钮**/
		public ImageView top_icon = null;
		/**回复内容**/
		public TextView answer_content = null;
		/**描述图片**/
		public ImageView descrip_pic = null;
		/**回复数**/
		public TextView hm_reply = null;
		public RelativeLayout descrip_pic_column = null;
	}
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what) {
			case RequestCode.GET_TOPIC_LIST:
				// The spinner is stopped whatever the reply, so a failed first-page request does
				// not leave it turning.
				mPullToRefreshView.setRefreshing(false);
				if(null != msg.obj){
					// The first page replaces mData outright, dropping any rows that earlier
					// load-more replies had appended.
					mData = (ArrayList<HashMap<String, String>>) msg.obj;
					mAdapter.notifyDataSetChanged();

					/**当没有请求到数据的时候**/
					if(mData.size()==0){
						// An empty first page is treated like a null reply: load-more is turned
						// off and the list area is swapped for the no-result view.
						mforum_list.setCanLoadMore(false);	
						no_result_column.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}else{
						// After a filled first page the list is moved back to its first row.
						mforum_list.requestFocusFromTouch();
						mforum_list.setSelection(0);
					}
				}else{
					mforum_list.setCanLoadMore(false);	
					no_result_column.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}

				break;

			case RequestCode.GET_TOPIC_LIST_AGAIN:
				// The load-more state is ended first so a later scroll can ask for another page; a
				// null reply (the request failed) steps the page back, so that scroll asks for it again.
				mforum_list.onLoadMoreComplete();
				if(null!=msg.obj){
					ArrayList<HashMap<String, String>> mTempData = (ArrayList<HashMap<String, String>>) msg.obj;
					// An empty later page means there are no more pages, so load-more is turned
					// off and nothing is added.
					if(mTempData.size()==0){
						mforum_list.setCanLoadMore(false);	
					}else{
						addToData(mTempData);
						if(mTempData.size()<ONCE_NUMBERS){
							mforum_list.setCanLoadMore(false);
						}
						mAdapter.notifyDataSetChanged();
					}

				}else{
					currentPage--;
				}
				break;
			default:
				break;
			}
		}
	};

}
