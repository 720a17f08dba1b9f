/*
 * Runs a question search for the keyword extra and shows paged results, or a no-result panel when
 * nothing matches. searchQuestions posts keyword and page. The handler replaces mData for the
 * first page, appends later pages, and decides from each page's size whether more can be loaded.
 * Tapping a result opens QAactivity with its aid.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果：列出标题或游戏名包含关键字(extra "keyword")的问题，点击打开问题详情
 */
public class RealSearchActivity extends Activity {

	private LoadMoreListView list_search_result = null;
	private LinearLayout no_result_column = null;
	private SimpleAdapter mAdapter = null;
	private String keyword = "";
	private int page = 1;
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called for every message, so the load-more footer always stops whatever the reply.
			list_search_result.onLoadMoreComplete();
			switch (msg.what) {
			case RequestCode.GET_SEARCH_QUESTION_LIST:
			case RequestCode.GET_SEARCH_QUESTION_LIST_AGAIN:
				// A null reply is treated as an empty page, which still updates paging and the
				// no-result panel.
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				if (msg.obj != null) {
					list = (ArrayList<HashMap<String, String>>) msg.obj;
				}
				if (msg.what == RequestCode.GET_SEARCH_QUESTION_LIST) {
					mData.clear();
				}
				mData.addAll(list);
				// A full page of 10 or more rows allows another load; a short or empty page turns
				// it off. For example, 4 rows on page 2 ends paging.
				list_search_result.setCanLoadMore(list.size() >= 10);
				// Judged on the whole list, so an empty later page doesn't bring up the panel once
				// earlier results exist.
				no_result_column.setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_search);
		keyword = getIntent().getStringExtra("keyword");
		((TextView) findViewById(R.id.alter_title)).setText(keyword);
		no_result_column = (LinearLayout) findViewById(R.id.no_result_column);
		list_search_result = (LoadMoreListView) findViewById(R.id.list_search_result);
		mAdapter = new SimpleAdapter(this, mData, R.layout.search_question_item, new String[] { "title" }, new int[] { R.id.search_question_item_text });
		list_search_result.setAdapter(mAdapter);
		list_search_result.setOnItemClickListener(new ListItemClick());
		list_search_result.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Advanced before the request so the request names the page being asked for.
				page++;
				searchQuestions(page, RequestCode.GET_SEARCH_QUESTION_LIST_AGAIN);
			}
		});
		((ImageButton) findViewById(R.id.button_return)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		searchQuestions(page, RequestCode.GET_SEARCH_QUESTION_LIST);
	}

	private void searchQuestions(int page, int requestCode) {
		String link = "http://app.gameask.example/ask/asklist";
		// Null or empty keywords are sent as they are. Otherwise "&" is replaced so it doesn't
		// split the form body into another field.
		String key = TextUtils.isEmpty(keyword) ? keyword : keyword.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		String params = "keyword=" + key + "&page=" + page;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}

	class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 点击的不是加载更多的底部时才跳转
			if (position < mData.size()) {
				// The guard above keeps the footer row, which sits past the last mData index, from
				// being used as a question.
				Intent mIntent = new Intent();
				mIntent.setClass(RealSearchActivity.this, QAactivity.class);
				mIntent.putExtra("aid", mData.get(position).get("aid"));
				startActivity(mIntent);
			}
		}
	}
}
