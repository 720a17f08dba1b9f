/*
 * Shows a paged list of questions for one game, picked by the "gid" intent extra, fetched in pages
 * through HttpReqData. Each request carries a request code, and the reply comes back to mHandler
 * under that code. Pull-to-refresh, the first load and each filter choice reset to page 1 and
 * replace the list. Scrolling to the end asks for the next page and appends it. The page counter,
 * the filter flag and the filter strings are shared by all these paths and decide which request is
 * sent. mData backs both the adapter and the row click handler, and tapping a row opens QAactivity
 * with that row's "aid" and "uid".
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
import android.widget.PopupWindow;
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

public class OneGameAskList extends Activity {

	private ImageButton button_return = null;
	private Button button_filter = null;
	private LoadMoreListView mlist_answers = null;
	/**
	 * 1-based page number for the next request; load-more raises it before sending, and a null
	 * load-more reply lowers it again so the same page is asked for next time.
	 */
	private int currentPage = 1;
	/**
	 * Used only to spot the last page: a load-more reply with fewer rows, e.g. 7, turns load-more
	 * off. It is compared but never sent, so this relies on the server returning pages of this
	 * size.
	 */
	private final int ONCE_NUMBERS = 10;
	private SwipeRefreshLayout mPullToRefreshView = null;
	private List_Adapter mAdapter;
	private TextView alertTitle = null;
	/**
	 * Starts false and is set true by any filter button, never back to false; it picks filtered or
	 * plain requests for refresh and load-more.
	 */
	private boolean isFilterEnable = false;
	/**
	 * The last chosen filter's order and noanswer values, kept so refresh and later pages repeat
	 * the same filter.
	 */
	private String afterFilterorder = "";
	private String afterFilternoanswer = "";
	private Button pop_filter_default = null;
	private Button pop_filter_no_answer = null;
	private Button pop_filter_reward = null;
	private DisplayImage mDisplayImage = null;
	private LinearLayout no_result_column = null;
	private String gid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_ask_list);
		
		Intent fromIntent = getIntent();
		// Read before initView, because initView sends the first request and every request appends
		// gid.
		gid = fromIntent.getStringExtra("gid");
		
		initView();
		// The filter button's listener only touches popFilter when clicked, so building the popup
		// after initView is enough as long as it happens before any click.
		initPopFilter();
	}
	
	public void initView(){
		
		//返回
		button_return = (ImageButton) findViewById(R.id.button_return);
		
		alertTitle = (TextView) findViewById(R.id.alter_title);
		Intent fromIntent = getIntent();
		alertTitle.setText(fromIntent.getStringExtra("gname"));
				
		//筛选
		button_filter = (Button) findViewById(R.id.button_filter);
		
		mlist_answers = (LoadMoreListView) findViewById(R.id.list_answers);
		
		//当没有相关的提问时
		no_result_column = (LinearLayout) findViewById(R.id.no_result_column);
		
		mPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setColorScheme(android.R.color.holo_purple,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		
		button_return.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
			
		});
		
		//筛选
		button_filter.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Drops the popup below the button, shifted right by the button's width and 3
				// pixels down.
				popFilter.showAsDropDown(button_filter, button_filter.getWidth(), 3);
			}
			
		});
		
		// The adapter reads the mData field on every call, so when the handler swaps in a new
		// list, notifyDataSetChanged is enough to show it.
		mAdapter = new List_Adapter(this);
		mlist_answers.setAdapter(mAdapter);
		mlist_answers.setOnItemClickListener(new ListItemClick());
		
		mlist_answers
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

					public void onLoadMore() {
						currentPage += 1;

						if (isFilterEnable) {
							getMoreFilterAskList(afterFilterorder,
									afterFilternoanswer, currentPage,
									RequestCode.GET_FILTER_ASKLIST_AGAIN);
						} else {
							getMoreAskList(currentPage,
									RequestCode.GET_ASKLIST_BY_CLICK_AGAIN);
						}
					}
				});

		mDisplayImage = new DisplayImage(this);

		// The first load uses the same request code as a plain refresh, so its reply replaces
		// mData instead of appending.
		getMoreAskList(currentPage,
				RequestCode.GET_ASKLIST_BY_CLICK);

		mPullToRefreshView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					public void onRefresh() {
						currentPage = 1;
						// A short or empty page may have turned load-more off, so a refresh turns
						// it back on for the new first page.
						mlist_answers.setCanLoadMore(true);

						if (isFilterEnable) {
							getMoreFilterAskList(afterFilterorder,
									afterFilternoanswer, currentPage,
									RequestCode.GET_FILTER_ASKLIST);
						} else {
							getMoreAskList(currentPage,
									RequestCode.GET_ASKLIST_BY_CLICK);
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 通过onPause()统计页面结束
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 通过onResume()统计页面开始
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
	/**
	 * Built once in initPopFilter; its three buttons mark the chosen option in blue (0,153,255)
	 * and the others in grey (51,51,51).
	 */
	private PopupWindow popFilter = null;
	/**
	 * 初始化筛选的popupwindow的配置
	 */
	public void initPopFilter() {
		View v = LayoutInflater.from(this).inflate(R.layout.lay_popup_fliter,
				null);

		pop_filter_default = (Button) v.findViewById(R.id.pop_filter_default);
		// The default option starts highlighted even though isFilterEnable is still false and
		// plain requests are being sent.
		pop_filter_default.setTextColor(Color.rgb(0, 153, 255));

		pop_filter_no_answer = (Button) v
				.findViewById(R.id.pop_filter_no_answer);
		pop_filter_reward = (Button) v.findViewById(R.id.pop_filter_reward);

		pop_filter_default.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop_filter_default.setTextColor(Color.rgb(0, 153, 255));
				pop_filter_no_answer.setTextColor(Color.rgb(51, 51, 51));
				pop_filter_reward.setTextColor(Color.rgb(51, 51, 51));

				// Choosing default also switches to filtered requests, sending an empty order and
				// noanswer "0" rather than the plain request.
				isFilterEnable = true;
				currentPage = 1;
				mlist_answers.setCanLoadMore(true);

				afterFilterorder = "";
				afterFilternoanswer = "0";

				getMoreFilterAskList(afterFilterorder, afterFilternoanswer,
						currentPage,
						RequestCode.GET_FILTER_ASKLIST);
				
				// Dismissed right after the request is started; the reply reaches mHandler later
				// as GET_FILTER_ASKLIST and replaces the list.
				popFilter.dismiss();
			}

		});

		pop_filter_no_answer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop_filter_no_answer.setTextColor(Color.rgb(0, 153, 255));
				pop_filter_default.setTextColor(Color.rgb(51, 51, 51));
				pop_filter_reward.setTextColor(Color.rgb(51, 51, 51));
				
				isFilterEnable = true;
				currentPage = 1;
				mlist_answers.setCanLoadMore(true);

				afterFilterorder = "";
				// Per the method's parameter notes, "1" puts unanswered questions first, with the
				// default time order.
				afterFilternoanswer = "1";

				getMoreFilterAskList(afterFilterorder, afterFilternoanswer,
						currentPage,
						RequestCode.GET_FILTER_ASKLIST);
				
				popFilter.dismiss();
			}

		});

		pop_filter_reward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop_filter_reward.setTextColor(Color.rgb(0, 153, 255));
				pop_filter_default.setTextColor(Color.rgb(51, 51, 51));
				pop_filter_no_answer.setTextColor(Color.rgb(51, 51, 51));

				isFilterEnable = true;
				currentPage = 1;
				mlist_answers.setCanLoadMore(true);

				// Orders by reward, highest first, with noanswer "0".
				afterFilterorder = "reward";
				afterFilternoanswer = "0";

				getMoreFilterAskList(afterFilterorder, afterFilternoanswer,
						currentPage,
						RequestCode.GET_FILTER_ASKLIST);
				
				popFilter.dismiss();
			}

		});

		popFilter = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// PopupWindow is given a background drawable so that, on older platform versions, touches
		// outside it and the back key can dismiss it.
		popFilter.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		popFilter.setOutsideTouchable(true);
		popFilter.setFocusable(true);
	}
	
	/**
	 * 获取最新问答列表
	 */
	private void getMoreAskList(int page, int requestCode) {
		String params;

		String link = "http://app.example/ask/asklist";
		
		// Form-style body; for example, page 2 with gid "g" gives "page=2&gid=g".
		params = "page=" + page + "&gid=" + gid;

		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * 获取筛选后最新问答列表
	 * 
	 * @param order
	 *            按照什么顺序排序 空字符串表示默认 问题的建立时间进行排列 reward按照悬赏的降序进行排列
	 * @param noanswer
	 *            0表示 按照平时的正常顺序排列 1表示 没有人回答的问题显示在前面 然后按照order的条件再次过滤
	 */
	private void getMoreFilterAskList(String order, String noanswer,
			int page, int requestCode) {
		String params;

		String link = "http://app.example/ask/asklist";

		// For example, the reward filter on page 1 with gid "g" gives
		// "page=1&order=reward&noanswer=0&gid=g", while the default filter sends "order=" with
		// nothing after it.
		params = "page=" + page + "&order=" + order + "&noanswer="
				+ noanswer + "&gid=" + gid;

		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * One map of string fields per question row ("photo", "nickname", "credit", "is_img",
	 * "quest_date", "title", "answercount", "aid", "uid"). First-page replies replace this list,
	 * and later pages are appended to it.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

	/**
	 * 把分页添加的数据加载到Adapter内部的List中
	 * 
	 * @param mTempData
	 */
	private void addToData(ArrayList<HashMap<String, String>> mTempData) {
		// Appends rows in reply order, so the list stays in page order.
		for (int i = 0; i < mTempData.size(); i++) {
			HashMap<String, String> oneObject = mTempData.get(i);
			mData.add(oneObject);
		}
	}
	
	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's looper and can update views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// First-page or refresh reply: it stops the spinner in every case. An empty or null
			// result turns load-more off and swaps the list area for the no-result panel.
			case RequestCode.GET_ASKLIST_BY_CLICK: {
				mPullToRefreshView.setRefreshing(false);
				if (msg.obj != null) {

					// The reply's own list becomes mData, so later addToData calls append to that
					// object.
					mData = (ArrayList) msg.obj;
					mAdapter.notifyDataSetChanged();

					if (mData.size() == 0) {
						mlist_answers.setCanLoadMore(false);
						
						//显示没有结果时提示界面
						no_result_column.setVisibility(View.VISIBLE);
						//隐藏刷新的Listview
						mPullToRefreshView.setVisibility(View.GONE);
					}

				} else {
					mlist_answers.setCanLoadMore(false);
					
					no_result_column.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
			}
				break;
			
			// Load-more reply: it first hides the footer progress. If the reply has 10 rows,
			// load-more stays on; 3 rows are added and then load-more turns off; 0 rows only turn
			// it off.
			case RequestCode.GET_ASKLIST_BY_CLICK_AGAIN: {
				mlist_answers.onLoadMoreComplete();
				if (msg.obj != null) {

					ArrayList<HashMap<String, String>> mTempData = (ArrayList) msg.obj;
					if (mTempData.size() == 0) {
						mlist_answers.setCanLoadMore(false);
					} else {
						addToData(mTempData);

						if (mTempData.size() < ONCE_NUMBERS) {
							mlist_answers.setCanLoadMore(false);
						}

						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A null reply undoes the increment from onLoadMore, so the next scroll asks
					// for the same page again.
					currentPage -= 1;
				}
			}
				break;
				
			case RequestCode.GET_FILTER_ASKLIST: {
				mPullToRefreshView.setRefreshing(false);
				if (msg.obj != null) {

					mData = (ArrayList) msg.obj;
					mAdapter.notifyDataSetChanged();

					if (mData.size() == 0) {
						mlist_answers.setCanLoadMore(false);
						
						//显示没有结果时提示界面
						no_result_column.setVisibility(View.VISIBLE);
						//隐藏刷新的Listview
						mPullToRefreshView.setVisibility(View.GONE);
					} else {
						// Only this filtered case brings the list back and hides the no-result
						// panel when rows arrive, so choosing a filter can undo an earlier empty
						// state.
						no_result_column.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
					}

				} else {
					mlist_answers.setCanLoadMore(false);
					
					no_result_column.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
			}
				break;
			// Same paging rules as the plain load-more case, applied to filtered pages.
			case RequestCode.GET_FILTER_ASKLIST_AGAIN: {
				mlist_answers.onLoadMoreComplete();
				if (msg.obj != null) {

					ArrayList<HashMap<String, String>> mTempData = (ArrayList) msg.obj;
					if (mTempData.size() == 0) {
						mlist_answers.setCanLoadMore(false);
					} else {
						addToData(mTempData);

						if (mTempData.size() < ONCE_NUMBERS) {
							mlist_answers.setCanLoadMore(false);
						}

						mAdapter.notifyDataSetChanged();
					}
				} else {
					currentPage -= 1;
				}
			}
				break;
			}
		}

	};
	
	/**
	 * 点击列表中的某一项，进入玩家对该游戏的问题解答页面
	 * 
	 */
	class ListItemClick implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A position equal to mData.size() lies past the last data row, so it is ignored
			// instead of indexing out of range.
			if (position != mData.size()) {
				String aid = mData.get(position)
						.get("aid");
				String uid = mData.get(position)
						.get("uid");

				Intent mIntent = new Intent();
				mIntent.setClass(OneGameAskList.this, QAactivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("uid", uid);

				startActivity(mIntent);
			}
		}
	}

	/**
	 * Row count and row content come straight from the activity's mData at call time; getItem and
	 * getItemId return fixed values and are not used by the click handler.
	 */
	public class List_Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public List_Adapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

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
			// A new row is inflated and its child views are looked up once, then kept in the tag;
			// recycled rows reuse the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.more_ask_list_item,
						null);

				// 提问者头像
				holder.answer_head_icon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				// 提问者名字
				holder.answer_head_name = (TextView) convertView
						.findViewById(R.id.head_name);
				
				//该问题所设置的悬赏值的 图标
				holder.question_credits_icon = (ImageView) convertView.findViewById(R.id.question_credits_icon);
				//该问题所设置的悬赏值
				holder.question_credits_value = (TextView) convertView.findViewById(R.id.question_credits_value);

				// 是否有图片 如果没有图片就不显示图片 如果有就显示一张小的图标
				holder.have_pics = (ImageView) convertView
						.findViewById(R.id.have_pics);
				// 提问时间
				holder.answer_time = (TextView) convertView
						.findViewById(R.id.answer_time);
				// 提问问题的标题
				holder.answer_title = (TextView) convertView
						.findViewById(R.id.answer_title);
				// 底部红色
				holder.label_column = (RelativeLayout) convertView
						.findViewById(R.id.label_column);
				// 底部标签中的游戏名字
				holder.label_game_name = (TextView) convertView
						.findViewById(R.id.label_game_name);
				// 回复数
				holder.hm_reply = (TextView) convertView
						.findViewById(R.id.hm_reply);
				//我要回答按钮
				holder.i_want_to_answer = (Button) convertView.findViewById(R.id.i_want_to_answer);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String head_icon_url = mData.get(position)
					.get("photo");
			// Loads the asker's photo into the row, using the avatar drawable as the placeholder
			// image.
			mDisplayImage.displayImage(head_icon_url,
					holder.answer_head_icon, R.drawable.avatar);

			String chinese_ask = getString(R.string.user_ask);
			holder.answer_head_name.setText(mData
					.get(position).get("nickname") + " " + chinese_ask);

			String creditsValue = mData.get(position)
					.get("credit");
			// When credit is empty or absent, neither credit view is touched, so they keep
			// whatever visibility the inflated or recycled row already has. "0" hides them, and
			// any other value is shown.
			if (!TextUtils.isEmpty(creditsValue)) {
				//设置了悬赏值的问题
				if ("0".equalsIgnoreCase(creditsValue)) {
					holder.question_credits_icon.setVisibility(View.GONE);
					holder.question_credits_value.setVisibility(View.GONE);
				} else {
					holder.question_credits_icon.setVisibility(View.VISIBLE);
					holder.question_credits_value.setVisibility(View.VISIBLE);
					holder.question_credits_value.setText(creditsValue);
				}
			}

			String is_img = mData.get(position)
					.get("is_img");
			// Only "no", in any letter case, hides the picture icon; any other value, including a
			// missing key, shows it.
			if ("no".equalsIgnoreCase(is_img)) {
				holder.have_pics.setVisibility(View.GONE);
			} else {
				holder.have_pics.setVisibility(View.VISIBLE);
			}
			holder.answer_time.setText(mData.get(position)
					.get("quest_date"));
			holder.answer_title.setText(mData.get(position)
					.get("title"));

			// The bottom label column is hidden on every row in this list.
			holder.label_column.setVisibility(View.GONE);

			String addStr = getString(R.string.answer_count);

			// The answer count is appended directly after the label string, with no separator
			// added.
			holder.hm_reply.setText(addStr
					+ mData.get(position)
							.get("answercount"));

			return convertView;
		}

	}
	
	/**
	 * 提问列表中的ViewHolder
	 * 
	 */
	class ViewHolder {
		// 提问者头像
		public ImageView answer_head_icon = null;
		//提问者的名字
		public TextView answer_head_name = null;
		//该问题所设置的悬赏值的 图标
		public ImageView question_credits_icon = null;
		//该问题所设置的悬赏值
		public TextView question_credits_value = null;
		// 是否有图片
		public ImageView have_pics = null;
		// 提问时间
		public TextView answer_time = null;

		// 提问问题的标题
		public TextView answer_title = null;
		//底部标识
		public TextView label_game_name = null;
		//回复数量
		public TextView hm_reply = null;
		// 底部红色
		public RelativeLayout label_column = null;
		
		//我要回答按钮
		public Button i_want_to_answer = null;
	}
}
