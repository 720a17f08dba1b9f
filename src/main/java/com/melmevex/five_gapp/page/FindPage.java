/*
 * A LinearLayout for a discovery screen: three buttons plus a list of seven fixed entries, each
 * opening another activity, mostly only once the user is logged in. The constructor stores the
 * paper and gift ids, initView inflates the layout and wires the buttons, and initData builds the
 * rows and attaches the adapter. initData also broadcasts a tab background change and calls
 * addHotdot. That method and the adapter compare the ids with values in the "isNoticeAvailable"
 * preferences to show a red dot or a "new" marker. The subscription row posts a request, and
 * mHandler picks the next activity by whether the returned list is empty.
 */
package com.melmevex.five_gapp.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.activity.AddSuscriptionHint;
import com.melmevex.five_gapp.activity.AnswerQuestionActivity;
import com.melmevex.five_gapp.activity.DailyListActivity;
import com.melmevex.five_gapp.activity.FindPageUtilities;
import com.melmevex.five_gapp.activity.ForumActivity;
import com.melmevex.five_gapp.activity.GrowTask;
import com.melmevex.five_gapp.activity.HotSuggestion;
import com.melmevex.five_gapp.activity.IntegralExchangeActivity;
import com.melmevex.five_gapp.activity.MoreAskList;
import com.melmevex.five_gapp.activity.RankList;
import com.melmevex.five_gapp.activity.SubspriptionGamesAskList;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.ArrayList;
import java.util.HashMap;

public class FindPage extends LinearLayout {
	private Context mContext = null;
	private LayoutInflater inflater = null;

	private ImageButton chitchat = null;
	private ImageButton daily = null;
	private ImageButton obtain_integral = null;
	private ListView list_select = null;
	private List_Adapter mAdapter = null;

	/**
	 * mPaperid and mGiftid are the current ids from the caller. saveGiftid is the gift id last
	 * read from preferences, and it is set to mGiftid when the gift row is tapped.
	 */
	private int mPaperid = 0;
	private int mGiftid = 0;
	private int saveGiftid = 0;
	/**
	 * Position of the third row, the gift row built from map2 in initData; reordering the rows
	 * there means changing this value too.
	 */
	private final int GIFT_INDEX = 2;

	/**
	 * initView must run before initData, because initData uses list_select and addHotdot changes
	 * the daily button's image.
	 */
	public FindPage(Context context, AttributeSet attrs, int paperid,int giftid) {
		super(context, attrs);
		mContext = context;
		mPaperid = paperid;
		mGiftid = giftid;
		initView();
		initData();
	}

	public FindPage(Context context, int paperid,int giftid) {
		this(context, null, paperid,giftid);
	}

	/* 界面控件以及初始化 */
	public void initView() {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout directly to this view, so tabcontent is
		// this view itself.
		View tabcontent = inflater.inflate(R.layout.wait_to_answer, this);
		chitchat = (ImageButton) tabcontent.findViewById(R.id.chitchat);
		daily = (ImageButton) tabcontent.findViewById(R.id.daily);
		obtain_integral = (ImageButton) tabcontent
				.findViewById(R.id.obtain_integral);
		list_select = (ListView) tabcontent.findViewById(R.id.list_select);

		chitchat.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, ForumActivity.class);
				mContext.startActivity(mIntent);

			}
		});

		daily.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Swapping back to the plain drawable removes the red dot that addHotdot may have
				// set.
				daily.setImageResource(R.drawable.daily);
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, DailyListActivity.class);
				mContext.startActivity(mIntent);

			}
		});

		obtain_integral.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AssertLogin assertLogin = new AssertLogin(mContext);
				if (!assertLogin.isLogin()) {
					assertLogin.alertLoginDialog();
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, AnswerQuestionActivity.class);
					mContext.startActivity(mIntent);
				}

			}
		});
	}

	/* 初始化界面数据 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Each map uses the keys mark_icon (an Integer resource id), mark_title and
	 * mark_title_description, which getView reads back by name. Rows are appended, so their order
	 * here fixes each row's position, and the gift row must stay at GIFT_INDEX.
	 */
	public void initData() {
		// 我来回答
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mark_icon", R.drawable.answer_by_me);
		map.put("mark_title", mContext.getString(R.string.mark_title1));
		map.put("mark_title_description",
				mContext.getString(R.string.mark_title_description1));
		mData.add(map);
		// 关注订阅
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("mark_icon", R.drawable.interest);
		map1.put("mark_title", mContext.getString(R.string.mark_title2));
		map1.put("mark_title_description",
				mContext.getString(R.string.mark_title_description2));
		mData.add(map1);
		// 大家都在换的礼包
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("mark_icon", R.drawable.change_for_gift);
		map2.put("mark_title", mContext.getString(R.string.mark_title3));
		map2.put("mark_title_description",
				mContext.getString(R.string.mark_title_description3));
		mData.add(map2);
		// 最近热搜
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("mark_icon", R.drawable.hot_suggest);
		map3.put("mark_title", mContext.getString(R.string.mark_title4));
		map3.put("mark_title_description",
				mContext.getString(R.string.mark_title_description4));
		mData.add(map3);
		// 成长任务
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("mark_icon", R.drawable.grow_tasks);
		map4.put("mark_title", mContext.getString(R.string.mark_title5));
		map4.put("mark_title_description",
				mContext.getString(R.string.mark_title_description5));
		mData.add(map4);
		// 排行榜
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("mark_icon", R.drawable.rank_list);
		map5.put("mark_title", mContext.getString(R.string.mark_title6));
		map5.put("mark_title_description",
				mContext.getString(R.string.mark_title_description6));
		mData.add(map5);
		
		//实用接口
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("mark_icon", R.drawable.find_utilities);
		map6.put("mark_title", mContext.getString(R.string.mark_title7));
		map6.put("mark_title_description",
				mContext.getString(R.string.mark_title_description7));
		mData.add(map6);
		
		
		
		

		mAdapter = new List_Adapter(mContext);
		list_select.setAdapter(mAdapter);
		list_select.setOnItemClickListener(new ListItemClick());

		// Only the action string is sent; what changes is up to whatever receiver registered for
		// it.
		Intent broadcastIntent = new Intent(
				"custom.tabhost.change.tab_find_bg");
		mContext.sendBroadcast(broadcastIntent);

		// 获取情报是否更新信息
		addHotdot();

	}

	/**
	 * Loads the preferences into isNoticeAvailable, which getView also needs. Example: with a
	 * stored paperid of 0 and mPaperid of 12, the red dot is shown and 12 is written back. A later
	 * page built with 12 shows no dot, so the dot appears once per new paper id.
	 */
	public void addHotdot() {
		// 获取数据
		isNoticeAvailable = mContext
				.getSharedPreferences("isNoticeAvailable", Context.MODE_PRIVATE);

		int savePaperid = isNoticeAvailable.getInt("paperid", 0);

		saveGiftid = isNoticeAvailable.getInt("giftid", 0);

		// 是否更新过情报
		if (savePaperid != mPaperid) {
			// 加入红点
			daily.setImageResource(R.drawable.daily_redhot);
			// 标志当前期数已经阅读过
			isNoticeAvailable.edit().putInt("paperid", mPaperid).commit();
		}

	}

	/* 获取订阅游戏列表 */
	private Handler mHandler = new Handler() {

		// Created on the constructing thread, so replies are handled on that thread's Looper. A
		// null obj is ignored. An empty list opens AddSuscriptionHint, while a non-empty one opens
		// SubspriptionGamesAskList; the list itself is only kept in mSubscripGames.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_SUBSCRIPTION_GAMES:// 获取订阅游戏列表
				if (msg.obj != null) {
					mSubscripGames = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (mSubscripGames.size() == 0) {
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, AddSuscriptionHint.class);
						mContext.startActivity(mIntent);
					} else {
						Intent mIntent = new Intent();
						mIntent.setClass(mContext,
								SubspriptionGamesAskList.class);
						mContext.startActivity(mIntent);
					}
				}
				break;

			}

		}
	};

	private ArrayList<HashMap<String, Object>> mSubscripGames = new ArrayList<HashMap<String, Object>>();

	private void getSubscriptionGames() {
		// Posts uid=<uid> to the subgame endpoint. The reply comes back to mHandler tagged
		// GET_SUBSCRIPTION_GAMES, which is the only case mHandler handles.
		String link = RequestCode.ROOT_DOMAIN_URL + "/user/subgame";
		AssertLogin assertLogin = new AssertLogin(mContext);
		String uid = assertLogin.getUid();
		String params = "uid=" + uid;
		HttpReqData hrd = new HttpReqData(mContext, mHandler, link, params,
				RequestCode.GET_SUBSCRIPTION_GAMES);
		hrd.startPostReq();
	}

	class ListItemClick implements AdapterView.OnItemClickListener {

		/**
		 * A tap at position mData.size() would be a footer row and is skipped. Other taps are
		 * dispatched by comparing the row's title text with the string resources, ignoring case,
		 * so the seven titles must stay distinct.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 底部填充view是不可点击的，此处容错
			if (position != mData.size()) {
				/* 判断账号是否登录 */
				AssertLogin assertLogin = new AssertLogin(mContext);
				if (!assertLogin.isLogin()) {
					assertLogin.alertLoginDialog();
				} else {
					LinearLayout liner = (LinearLayout) view;
					TextView tv = (TextView) liner
							.findViewById(R.id.mark_title);

					String title = tv.getText().toString();
					if (mContext.getString(R.string.mark_title1)
							.equalsIgnoreCase(title)) {
						// 我来回答
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, MoreAskList.class);
						mContext.startActivity(mIntent);
					} else if (mContext.getString(R.string.mark_title2)
							.equalsIgnoreCase(title)) {
						// 关注订阅
						getSubscriptionGames();

					} else if (mContext.getString(R.string.mark_title3)
							.equalsIgnoreCase(title)) {
						// 隐藏更新标记
						TextView t = (TextView) liner
								.findViewById(R.id.is_item_new);
						// Hiding the marker and setting saveGiftid to mGiftid means that redraws
						// of the gift row in getView no longer turn it visible again.
						t.setVisibility(View.GONE);
						saveGiftid = mGiftid;
						// 大家换的礼包
						Intent mIntent = new Intent();
						mIntent.setClass(mContext,
								IntegralExchangeActivity.class);
						mContext.startActivity(mIntent);

					} else if (mContext.getString(R.string.mark_title4)
							.equalsIgnoreCase(title)) {
						// 最近热搜
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, HotSuggestion.class);
						mContext.startActivity(mIntent);

					} else if (mContext.getString(R.string.mark_title5)
							.equalsIgnoreCase(title)) {
						// 成长任务
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, GrowTask.class);
						mContext.startActivity(mIntent);

					} else if (mContext.getString(R.string.mark_title6)
							.equalsIgnoreCase(title)) {
						// 排行榜
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, RankList.class);
						mContext.startActivity(mIntent);

					}// 实用接口
					else if (mContext.getString(R.string.mark_title7)
							.equalsIgnoreCase(title)) {
						Intent mIntent = new Intent();
						mIntent.setClass(mContext, FindPageUtilities.class);
						mContext.startActivity(mIntent);

					}
				}

			}

		}
	}

	public class List_Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		class ViewHolder {
			public ImageView mark_icon = null;
			public TextView mark_title = null;
			private TextView is_item_new = null;
			public TextView mark_title_description = null;
			public ImageView click_to_right = null;
		}

		public List_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * getItem and getItemId return placeholders. The click listener reads the row's view
		 * instead of using them.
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
			ViewHolder holder = null;
			// New rows get a ViewHolder stored as the view's tag, and recycled rows reuse it, so
			// findViewById runs only once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.wait_answer_list_item, null);
				holder.mark_icon = (ImageView) convertView
						.findViewById(R.id.mark_icon);
				holder.mark_title = (TextView) convertView
						.findViewById(R.id.mark_title);
				holder.is_item_new = (TextView) convertView
						.findViewById(R.id.is_item_new);
				holder.mark_title_description = (TextView) convertView
						.findViewById(R.id.mark_title_description);
				holder.click_to_right = (ImageView) convertView
						.findViewById(R.id.click_to_right);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For the gift row, differing ids store mGiftid and show the marker. Example: stored 3
			// and mGiftid 5 write 5, so the next FindPage reads 5 and shows no marker. saveGiftid
			// stays 3 until the row is tapped, so redraws keep showing it. Other rows always hide
			// the marker, since a recycled view may have had it visible.
			if (position == GIFT_INDEX) {
				if (saveGiftid != mGiftid) {
					// 有更新
					isNoticeAvailable.edit()
							.putInt("giftid", mGiftid).commit();
					holder.is_item_new.setVisibility(View.VISIBLE);
				}
			} else {
				holder.is_item_new.setVisibility(View.GONE);
			}

			// The icon id was stored boxed as an Integer and is unboxed here to a resource id.
			holder.mark_icon.setImageResource((Integer) mData.get(position)
					.get("mark_icon"));
			holder.mark_title.setText((String) mData.get(position).get(
					"mark_title"));

			holder.mark_title_description.setText((String) mData.get(position)
					.get("mark_title_description"));

			return convertView;
		}
	}

	/**
	 * This stays null until addHotdot runs, and the gift-row branch in getView writes through it.
	 */
	private SharedPreferences isNoticeAvailable = null;
}
