/*
 * Shows the questions of one category, whose id and display name arrive as the intent extras "gid"
 * and "gname", as a paged list with pull-to-refresh and load-more. Every fetch goes through
 * getSearchAskList, which posts the page number and gid and tags the request with a code. The
 * reply comes back to mHandler, where the first-page code replaces mData and the later-page code
 * appends to it. List_Adapter and ListItemClick both read mData by position, and currentPage is
 * the shared paging cursor that the refresh listener, the load-more listener and the handler all
 * move.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某一分类（gid）下的问答列表
 * 
 */
public class DistinguishSuggestion extends Activity {
	private ImageButton button_return = null;
	private LoadMoreListView mlist_search_result = null;
	/**
	 * Page number sent to the server: starts at 1, refresh resets it, load-more raises it before
	 * the request, and a failed load-more lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Page-size threshold: a later page that returns fewer rows than this, for example 7, is taken
	 * as the last one and load-more is switched off.
	 */
	private final int ONCE_NUMBERS = 10;
	private LinearLayout no_result_column = null;
	private SwipeRefreshLayout mPullToRefreshView = null;
	private List_Adapter mAdapter = null;
	private String key_gid = "";
	private String key_name = "";
	private TextView result_text = null;
	private Button ask_other = null;
	private RelativeLayout bottom_column = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_distinguish_suggest);
		key_gid = getIntent().getStringExtra("gid");
		key_name = getIntent().getStringExtra("gname");
		initView();
	}

	public void initView() {
		button_return = (ImageButton) findViewById(R.id.button_return);
		ask_other = (Button) findViewById(R.id.ask_other);
		mlist_search_result = (LoadMoreListView) findViewById(R.id.list_search_result);
		result_text = (TextView) findViewById(R.id.result_text);
		result_text.setText(key_name);
		no_result_column = (LinearLayout) findViewById(R.id.no_result_column);
		bottom_column = (RelativeLayout) findViewById(R.id.bottom_column);
		mPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);

		button_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		ask_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到提问页面
				Intent mIntent = new Intent();
				// The ask screen gets an empty keyword string, and this screen finishes so Back
				// does not return to it.
				mIntent.putExtra("search_keywords", "");
				mIntent.setClass(DistinguishSuggestion.this, AskQuetionActivity.class);
				DistinguishSuggestion.this.startActivity(mIntent);
				DistinguishSuggestion.this.finish();
			}
		});

		// The adapter reads the mData field directly, so each change to mData must be followed by
		// notifyDataSetChanged.
		mAdapter = new List_Adapter(DistinguishSuggestion.this);
		// 先为listview设置Adapter，并设为空
		mlist_search_result.setAdapter(mAdapter);
		mlist_search_result.setOnItemClickListener(new ListItemClick());

		mPullToRefreshView.setColorScheme(android.R.color.holo_purple, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		mlist_search_result.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The counter moves before the request, so the handler can undo it if the reply
				// carries no data.
				currentPage = currentPage + 1;
				getSearchAskList(currentPage, key_gid, RequestCode.GET_ASKLIST_BY_SEARCH_AGAIN);
			}

		});

		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 1;
				// Earlier pages may have switched load-more off, so a refresh turns it back on
				// before fetching page 1 again.
				mlist_search_result.setCanLoadMore(true);
				getSearchAskList(currentPage, key_gid, RequestCode.GET_ASKLIST_BY_SEARCH);
			}
		});

		setListHeight();
		getSearchAskList(currentPage, key_gid, RequestCode.GET_ASKLIST_BY_SEARCH);// 获得数据

	}

	/**
	 * Shrinks the refresh layout by the height of the bottom bar. A pre-draw listener is used
	 * because both heights read 0 until layout has run. Example: a list height of 1200 and a bar
	 * height of 150 give a height of 1050.
	 */
	public void setListHeight() {
		final ViewTreeObserver vto = mPullToRefreshView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int mbottom_height = bottom_column.getHeight();
				int list_height = mPullToRefreshView.getHeight();
				if (list_height > 0) {
					// The listener removes itself after the first pass with a non-zero height, so
					// the height is cut only once.
					mPullToRefreshView.getViewTreeObserver().removeOnPreDrawListener(this);

					ViewGroup.LayoutParams params = mPullToRefreshView.getLayoutParams();
					params.height = list_height - mbottom_height;
					mPullToRefreshView.setLayoutParams(params);
				}
				// Returning true lets the current frame draw in every case.
				return true;
			}
		});
	}

	/**
	 * Receives HttpReqData replies: msg.what holds the request code and msg.obj holds the row
	 * list, or null.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<HashMap<String, String>> mTempData = null;
			switch (msg.what) {
			case RequestCode.GET_ASKLIST_BY_SEARCH: {
				// The refresh spinner stops whatever the outcome.
				mPullToRefreshView.setRefreshing(false);
				if (msg.obj != null) {
					// The first page replaces mData with the received list object.
					mData = (ArrayList<HashMap<String, String>>) msg.obj;
					mAdapter.notifyDataSetChanged();
					// An empty first page swaps the list for the no-result panel and disables
					// paging.
					if (mData.size() == 0) {
						mlist_search_result.setCanLoadMore(false);
						no_result_column.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}
				} else {
					// A null reply is handled the same way as an empty first page.
					mlist_search_result.setCanLoadMore(false);
					no_result_column.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}

				break;
			}
			case RequestCode.GET_ASKLIST_BY_SEARCH_AGAIN: {
				// 获得数据
				mlist_search_result.onLoadMoreComplete();
				if (msg.obj != null) {
					mTempData = (ArrayList<HashMap<String, String>>) msg.obj;// 获得数据

					if (mTempData.size() == 0) {
						// An empty later page ends paging and leaves currentPage where it is.
						mlist_search_result.setCanLoadMore(false);
					} else {
						addToData(mTempData);
						if (mTempData.size() < ONCE_NUMBERS) {
							mlist_search_result.setCanLoadMore(false);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A null reply rolls the counter back, so the next load-more asks for the same
					// page again.
					currentPage = currentPage - 1;
				}
				break;
			}
			}
		}
	};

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

	/**
	 * Builds a form body such as "page=3&gid=12" and starts a POST; requestCode picks which
	 * handler branch gets the reply.
	 */
	private void getSearchAskList(int page, String gid, int requestCode) {

		String link = "http://app.qa-site.example/ask/asklist";
		String params = "page=" + page + "&gid=" + gid;

		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();

	}

	/**
	 * Rows shared by the adapter and the click listener; each map carries title, nickname,
	 * quest_date, answercount, aid and uid.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

	/**
	 * Appends the new rows in server order after the existing ones.
	 */
	private void addToData(ArrayList<HashMap<String, String>> mTempData) {
		for (int i = 0; i < mTempData.size(); i++) {
			HashMap<String, String> oneObject = mTempData.get(i);
			mData.add(oneObject);
		}
	}

	/**
	 * Opens QAactivity with the aid and uid of the tapped row.
	 */
	class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// A position equal to mData.size() has no backing row and is ignored.
			if (arg2 != mData.size()) {
				String aid = mData.get(arg2).get("aid");
				String uid = mData.get(arg2).get("uid");
				Intent mIntent = new Intent();
				mIntent.setClass(DistinguishSuggestion.this, QAactivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("uid", uid);
				DistinguishSuggestion.this.startActivity(mIntent);
			}
		}
	}

	/**
	 * The row count is mData.size(); getItem and getItemId return fixed values, so callers index
	 * mData instead.
	 */
	public class List_Adapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public List_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
			// A new row inflates the layout once and caches its four TextViews in the view tag; a
			// recycled row reuses them.
			ViewHolder vholder = null;
			if (convertView == null) {
				vholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_result_item, null);
				vholder.result_descrip = (TextView) convertView.findViewById(R.id.result_item_descrip);
				vholder.user_name = (TextView) convertView.findViewById(R.id.userName);
				vholder.ask_time = (TextView) convertView.findViewById(R.id.ask_time);
				vholder.hm_look = (TextView) convertView.findViewById(R.id.hm_look);
				convertView.setTag(vholder);
			} else {
				vholder = (ViewHolder) convertView.getTag();
			}

			vholder.result_descrip.setText(mData.get(position).get("title"));
			// The nickname is prefixed with the user_name string resource.
			vholder.user_name.setText(getString(R.string.user_name) + mData.get(position).get("nickname"));
			vholder.ask_time.setText(mData.get(position).get("quest_date"));
			vholder.hm_look.setText(mData.get(position).get("answercount"));

			return convertView;
		}
	}

	class ViewHolder {
		public TextView result_descrip = null;
		public TextView user_name = null;
		public TextView ask_time = null;
		public TextView hm_look = null;
	}
}
