/*
 * Shows a paged, pull-to-refresh list of daily entries and opens a web page for whichever story in
 * an entry is tapped. Requests go through getDailyList, and each reply comes back as a message to
 * mHandler on the UI thread. The handler keeps one growing dailyList that the adapter shares, and
 * the page field tracks which page was last asked for. A refresh resets page to 1, which makes the
 * handler clear the list when the reply arrives, and each load-more first increments page.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.DailyData;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DailyListActivity extends Activity {
	
	/**
	 * Created once in initData with the same dailyList instance, so list changes show after
	 * notifyDataSetChanged.
	 */
	private DailyListAdapter adapter;

	private SwipeRefreshLayout dailyListPullToRefreshView;
	private LoadMoreListView dailyListview;
	private ImageView button_return;
	/**
	 * 1-based page index sent to the server; it is moved back by one when a page request returns
	 * no object.
	 */
	private int page = 1;
	/**
	 * Sent as the cid parameter; nothing in this class assigns it, so it stays empty.
	 */
	private String cid = "";
	private ArrayList<DailyData> dailyList;
	
	/**
	 * Handles replies from HttpReqData on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Both loading indicators are stopped first, for every reply, so neither stays
			// spinning even when the reply is empty or failed.
			dailyListPullToRefreshView.setRefreshing(false);
			dailyListview.onLoadMoreComplete();
			switch (msg.what) {
			case RequestCode.GET_DAILY_LIST:
				if (msg.obj != null) {
					if (page == 1) {
						// A first-page reply replaces the list instead of appending, which is what
						// makes pull-to-refresh start over.
						dailyList.clear();
					}
					ArrayList<DailyData> dailyDatas = (ArrayList<DailyData>) msg.obj;
					if (dailyDatas == null || dailyDatas.isEmpty()) {
						Log.d("test", "GET_GIFT_GIFTLIST 返回的数据为空");
						// An empty page means there is nothing further, so load-more is switched
						// off, and the list is still redrawn because a first page may just have
						// cleared it.
						dailyListview.setCanLoadMore(false);
						adapter.notifyDataSetChanged();
						return;
					}
					dailyList.addAll(dailyDatas);
					if (!dailyList.isEmpty()) {
						// Sorting runs over the whole merged list, so rows from separate pages end
						// up interleaved by time and not in arrival order.
						orderListData();
					}
					
					if(adapter == null){
						adapter = new DailyListAdapter(DailyListActivity.this,dailyList);
					}else{
						adapter.setData(dailyList);
					}
					adapter.notifyDataSetChanged();
					// fewer than a full page (10) means there is nothing more to load
					if (dailyDatas.size() < 10) {
						dailyListview.setCanLoadMore(false);
					}
				} else if (page > 1) {
					// With no result object, the page counter is rolled back so the next load-more
					// asks for the same page again (e.g. page 3 fails, page returns to 2, the next
					// scroll asks for 3).
					page = page - 1;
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
		setContentView(R.layout.daily_list_activity);
		initView();
		initData();
		getDailyList(RequestCode.GET_DAILY_LIST, page,cid);
	}
	
	private void initView() {
		button_return = (ImageView) findViewById(R.id.button_return);
		dailyListPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.daily_list_pullToRefreshView);
		dailyListview = (LoadMoreListView) findViewById(R.id.daily_listview);
		dailyListPullToRefreshView.setColorScheme(
				android.R.color.holo_purple, 
				android.R.color.holo_green_light, 
				android.R.color.holo_blue_bright, 
				android.R.color.holo_orange_light);
		dailyListPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list itself is not cleared here; the handler clears it when the page-1 reply
				// arrives, so old rows stay visible until then.
				page = 1;
				getDailyList(RequestCode.GET_DAILY_LIST, page, cid);
				// Re-enabled because an earlier short or empty page may have turned load-more off.
				dailyListview.setCanLoadMore(true);
			}
		});
		dailyListview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								// Pre-increment, so the request asks for the next page and page
								// keeps that value unless the handler rolls it back.
								getDailyList(RequestCode.GET_DAILY_LIST, ++page,cid);
							}
				});
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		dailyList = new ArrayList<DailyData>();
		if(adapter == null){
			adapter = new DailyListAdapter(DailyListActivity.this, dailyList);
			// The index says which story in the entry was tapped: 0 is the main story, while 1 and
			// 2 are the first and second entries of mOtherDataList. Each case passes that story's
			// title and a pid parameter to WebViewActivity.
			adapter.setOnDailyItemClickListener(new DailyListAdapter.OnDailyItemClickListener() {		
				@Override
				public void onDailyItemClick(int index, DailyData dailyData) {
					Intent intent = new Intent(DailyListActivity.this,WebViewActivity.class);
					switch (index) {
					case 0:
						intent.putExtra("isFirstLoadUrl", "no");
						intent.putExtra("title", dailyData.mMainData.title);
						intent.putExtra("link", "http://app.portal.example/paper/newsurl");
						intent.putExtra("params", "pid="+dailyData.mMainData.pid);
						break;
					case 1:
						intent.putExtra("isFirstLoadUrl", "no");
						intent.putExtra("title", dailyData.mOtherDataList.get(0).title);
						intent.putExtra("link", "http://app.portal.example/paper/newsurl");
						intent.putExtra("params", "pid="+dailyData.mOtherDataList.get(0).pid);
						break;
					case 2:
						intent.putExtra("isFirstLoadUrl", "no");
						intent.putExtra("title", dailyData.mOtherDataList.get(1).title);
						intent.putExtra("link", "http://app.portal.example/paper/newsurl");
						intent.putExtra("params", "pid="+dailyData.mOtherDataList.get(1).pid);
						break;

					default:
						break;
					}
					// For any other index the activity still starts, with none of the extras.
					startActivity(intent);
				}
			});
		}
		dailyListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void getDailyList(int requestCode,int page,String cid) {
		String link = "http://app.portal.example/paper/newslist";
		// The uid saved under "saveUid" is sent with every request, or an empty string if none is
		// saved.
		final SharedPreferences sp_setting = getSharedPreferences("saveUid",0);
		String uid = sp_setting.getString("uid", "");
		
		// Built as a form-style query string, e.g. uid empty, page 2 and cid empty give
		// "uid=&page=2&cid=".
		String params = "uid=" + uid + "&page=" + page + "&cid=" + cid;

		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	// newest first
	private void orderListData() {
		// Time values are compared as strings and the result is negated, so larger strings come
		// first, e.g. "12" sorts before "11".
		Collections.sort(dailyList, new Comparator<DailyData>() {
			@Override
			public int compare(DailyData arg0, DailyData arg1) {
				return -arg0.time.compareTo(arg1.time);
			}
		});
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
}
