/*
 * Profile page for another user: a header with avatar, name, answer count and the user's rank for
 * the chosen period, above a paged list of the user's answers. onCreate reads uid, photo, type and
 * nickname from the extras and fills the header with them at once, then fires three posts.
 * mHandler overwrites header fields as replies arrive and grows mData, which backs mAdapter. page
 * tracks the last requested page of answers: pull-to-refresh resets it to 1 and reloads, while
 * reaching the end of the list requests the next page. Tapping an answer opens QAactivity with its
 * aid.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user tapped in RankList or ChatActivity (extras uid, photo, type; RankList also puts nickname):
 * the user (/user/userinfo 1029), the user's place in the "type" ranking (/user/rank 1040) and the
 * answers the user gave (/ask/myanswer 1030 first page, 1031 more); a row opens its question.
 */
public class RankListItemUserInfoActivity extends Activity {

	private ImageButton button_colse = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private LoadMoreListView ask_list = null;
	private ImageView user_head_icon = null;
	private TextView user_head_name = null;
	private TextView this_month_order = null;
	private TextView this_month_order_title_sub = null;
	private TextView answer_num = null;
	private DisplayImage mDisplayImage = null;
	private SimpleAdapter mAdapter = null;
	private String uid = "";
	private String type = "";
	/**
	 * Last requested page of answers; incremented before each load-more request and reset to 1 by
	 * refresh.
	 */
	private int page = 1;
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_USER_INFO:
				// An empty map counts as no data, so the header keeps the values taken from the
				// extras.
				if (msg.obj != null && !((HashMap<String, String>) msg.obj).isEmpty()) {
					HashMap<String, String> info = (HashMap<String, String>) msg.obj;
					user_head_name.setText(info.get("nickname"));
					answer_num.setText(info.get("answer_count"));
					mDisplayImage.displayImage(info.get("photo"), user_head_icon, R.drawable.avatar);
				}
				break;
			case RequestCode.GET_MONTH_RANK_LIST:
				if (msg.obj != null) {
					// The rank reply is a map whose myself entry holds this user's my_rank and
					// total.
					HashMap<String, String> self = (HashMap<String, String>) ((HashMap<String, Object>) msg.obj).get("myself");
					this_month_order.setText(self.get("my_rank"));
					this_month_order_title_sub.setText(getString(R.string.rank_total, self.get("total")));
				}
				break;
			case RequestCode.GET_USER_MYANSWER:
			case RequestCode.GET_USER_MYANSWER_AGAIN:
				// Both spinners are stopped before the null check, so a reply without data still
				// ends them.
				swipeRefreshLayout.setRefreshing(false);
				ask_list.onLoadMoreComplete();
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> rows = (ArrayList<HashMap<String, String>>) msg.obj;
					// A first-page reply replaces the list; a load-more reply appends to it.
					if (msg.what == RequestCode.GET_USER_MYANSWER) {
						mData.clear();
					}
					mData.addAll(rows);
					mAdapter.notifyDataSetChanged();
					// Fewer than 10 rows marks the last page, so load-more stays off until a
					// refresh turns it back on. For example, 7 rows on page 3 ends paging.
					if (rows.size() < 10) {
						ask_list.setCanLoadMore(false);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list_item_userinfo_item);
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("uid");
		String photo = bundle.getString("photo");
		type = bundle.getString("type");
		// type must be set before initView, which picks the week or month title from it.
		initView();
		// The ChatActivity caller doesn't send nickname, so the name starts empty; the userinfo
		// reply fills it in.
		user_head_name.setText(bundle.getString("nickname"));
		mDisplayImage.displayImage(photo, user_head_icon, R.drawable.avatar);
		post(RequestCode.GET_USER_INFO, "http://app.gameqa.example/user/userinfo", "uid=" + uid);
		post(RequestCode.GET_MONTH_RANK_LIST, "http://app.example/user/rank", "uid=" + uid + "&type=" + type);
		post(RequestCode.GET_USER_MYANSWER, "http://app.gameqa.example/ask/myanswer", "uid=" + uid + "&page=" + page);
	}

	private void initView() {
		button_colse = (ImageButton) findViewById(R.id.button_colse);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		ask_list = (LoadMoreListView) findViewById(R.id.ask_list);
		// Inflated without a parent because the ListView adds it as a header itself.
		View head = LayoutInflater.from(this).inflate(R.layout.activity_rank_list_item_userinfo_item_head, null);
		user_head_icon = (ImageView) head.findViewById(R.id.user_head_icon);
		user_head_name = (TextView) head.findViewById(R.id.user_head_name);
		this_month_order = (TextView) head.findViewById(R.id.this_month_order);
		this_month_order_title_sub = (TextView) head.findViewById(R.id.this_month_order_title_sub);
		answer_num = (TextView) head.findViewById(R.id.answer_num);
		((TextView) head.findViewById(R.id.this_month_order_title)).setText("week".equals(type) ? R.string.week_order : R.string.month_order);
		mDisplayImage = new DisplayImage(this);

		button_colse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh asks for page 1 with GET_USER_MYANSWER, so the handler clears mData
				// before adding rows.
				page = 1;
				ask_list.setCanLoadMore(true);
				post(RequestCode.GET_USER_MYANSWER, "http://app.gameqa.example/ask/myanswer", "uid=" + uid + "&page=" + page);
			}
		});
		ask_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Pre-increment: after page 1, the first load-more asks for page 2 and leaves 2
				// stored in page.
				post(RequestCode.GET_USER_MYANSWER_AGAIN, "http://app.gameqa.example/ask/myanswer", "uid=" + uid + "&page=" + (++page));
			}
		});
		// Added before setAdapter; passing false for isSelectable keeps the header from being
		// clicked.
		ask_list.addHeaderView(head, null, false);
		mAdapter = new SimpleAdapter(this, mData, R.layout.userinfo_ask_list_item, new String[] { "title", "answer" },
				new int[] { R.id.ask_question_title, R.id.answer_question_title });
		ask_list.setAdapter(mAdapter);
		ask_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the head; the load-more footer is not clickable
				Intent mIntent = new Intent(RankListItemUserInfoActivity.this, QAactivity.class);
				// Subtracting 1 skips the header's slot: tapping the first answer gives position
				// 1, which is mData index 0.
				mIntent.putExtra("aid", mData.get(position - 1).get("aid"));
				startActivity(mIntent);
			}
		});
	}

	/**
	 * Every request shares mHandler, and requestCode is what the handler switches on to tell the
	 * replies apart.
	 */
	private void post(int requestCode, String link, String params) {
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
}
