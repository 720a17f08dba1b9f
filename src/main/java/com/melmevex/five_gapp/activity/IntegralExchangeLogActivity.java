/*
 * Lists the gift exchanges the signed-in user has made, fetched page by page through HttpReqData
 * POST requests, with a search box that switches the list to keyword results. Every request goes
 * through getGamePackageList, and every reply comes back to mHandler, which branches on msg.what
 * using the same request codes that were sent. A first-page reply replaces gamePackageList, while
 * later pages and search replies are appended. The adapter keeps a reference to either
 * gamePackageList or searchList, and isSearch together with the two page counters decides which
 * list load-more extends. onResume reloads page 1 each time the screen is shown.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.customview.PullToRefreshView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class IntegralExchangeLogActivity extends Activity implements
	View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener{


	private ImageView button_return;
	private EditText search;
	private TextView cancle_search;
	private LoadMoreListView listView;
	private SwipeRefreshLayout pull_refresh_view;
	private MyIntegralExchangeLogAdapter adapter;
	
	/**
	 * gamePackageList holds the unfiltered pages and searchList the search results; both are
	 * changed in place because the adapter keeps a reference to one of them rather than a copy.
	 */
	private ArrayList<HashMap<String,String>> gamePackageList,searchList;
	/**
	 * Separate 1-based counters let the full list and a search page independently; load-more
	 * pre-increments the active one, so the first load-more asks for page 2.
	 */
	private int currentPage = 1,searchPage = 1;
	/**
	 * Set only by onTextChanged; decides whether load-more extends searchList or gamePackageList.
	 */
	private boolean isSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_integral_exchange_log);
		
		// initView must run before initData, because initData attaches the adapter to listView;
		// listeners are attached last, once the lists exist.
		initView();
		
		initData();
		
		initViewClick();
	}
	
	
	private void  initView(){
		
		button_return = (ImageView)findViewById(R.id.button_return);
		search = (EditText)findViewById(R.id.search);
		cancle_search = (TextView)findViewById(R.id.cancle_search);
		pull_refresh_view = (SwipeRefreshLayout)findViewById(R.id.pull_refresh_view);
		listView = (LoadMoreListView)findViewById(R.id.listView);
		
	}
	
	/**
	 * 监听控件的 点击事件  监听器  对象的实例化
	 */
	private void initViewClick() {
		
		button_return.setOnClickListener(this);
		
		search.addTextChangedListener(this);
		
		cancle_search.setOnClickListener(this);
		
		pull_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Always reloads page 1 of the unfiltered list, even during a search; the
				// first-page branch of the handler then points the adapter back at
				// gamePackageList.
				currentPage = 1;
				getGamePackageList(RequestCode.GET_GIFT_MYGIFT,"",currentPage);
			}
		});
		
		
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if(isSearch){
					// The counter advances before the request is sent, so it always holds the page
					// most recently asked for.
					getGamePackageList(RequestCode.GET_GIFT_MYGIFT_SEARCH,search.getText().toString(),++searchPage);
				}else{
					getGamePackageList(RequestCode.GET_GIFT_MYGIFT_AGAIN,"",++currentPage);
				}
			}
		});
		
		listView.setOnItemClickListener(this);
		
	}
	
	

	// 初始化局部对象
	private void initData() {

		// The lists are created before the adapter, which stores gamePackageList by reference.
		gamePackageList = new ArrayList<HashMap<String,String>>();
		searchList = new ArrayList<HashMap<String,String>>();	
		
		adapter = new MyIntegralExchangeLogAdapter(this, gamePackageList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	
	//获得游戏礼包 信息
			private void getGamePackageList(int requestCode, String keywords, int page){
				
				// All three request kinds post to this one endpoint; they differ only in keywords,
				// page and the request code the reply is tagged with.
				String link = "http://app.games.example/gift/mygift";
				
				SharedPreferences uidPerf = getSharedPreferences("saveUid", MODE_PRIVATE);
				// Falls back to an empty uid when nothing is stored under "saveUid".
				String uid = uidPerf.getString("uid", "");
	//			uid         用户uid  类型string  用string替换
	//			keywords  搜索的关键字 类型string 用字符串替换	
	//			page        页码 类型int 整型的页码
				
				
				//keywords中如果包含有&符号，则替换为])-1-([
				if(!TextUtils.isEmpty(keywords)){
					// Done before concatenation because '&' separates the fields of the form body
					// built below.
					keywords = keywords.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
				}
				
				// Example: uid "42", empty keywords, page 3 gives "uid=42&keywords=&page=3".
				String params = "uid=" + uid + "&keywords="+keywords+"&page=" + page;
				
				HttpReqData hrd = new HttpReqData(IntegralExchangeLogActivity.this,
						mHandler, link, params, requestCode);
				
				hrd.startPostReq();
			}
			
			private Handler mHandler = new Handler(){
				
				@Override
				public void handleMessage(Message msg) {
					
					super.handleMessage(msg);
					// Both loading indicators are stopped on every reply, whatever its code,
					// because the handler cannot tell whether a swipe or a load-more started it.
					pull_refresh_view.setRefreshing(false);
					listView.onLoadMoreComplete();
					switch (msg.what) {
					case RequestCode.GET_GIFT_MYGIFT:
						
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> hashMaps = (ArrayList<HashMap<String, String>>) msg.obj;
							// A null or empty page leaves the list already on screen unchanged.
							if(hashMaps!=null&&!hashMaps.isEmpty()){
							
								// 第一页的数据替换已有列表
								gamePackageList.clear();
								gamePackageList.addAll(hashMaps);
								adapter.setData(gamePackageList);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								Log.d("test", "GET_GIFT_MYGIFT 返回的数据为空");
							}
						}
						break;
					
					case RequestCode.GET_GIFT_MYGIFT_AGAIN:
						
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> hashMaps = (ArrayList<HashMap<String, String>>) msg.obj;
							if(hashMaps!=null&&!hashMaps.isEmpty()){
							
								// Appends to the loaded pages, e.g. 10 rows plus a 10-row reply
								// gives 20 rows.
								gamePackageList.addAll(hashMaps);
								adapter.setData(gamePackageList);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								Log.d("test", "GET_GIFT_MYGIFT_AGAIN 返回的数据为空");
							}
						}
						break;
						
					case RequestCode.GET_GIFT_MYGIFT_SEARCH:
						
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> hashMapSearch = (ArrayList<HashMap<String, String>>) msg.obj;
							if(hashMapSearch!=null&&!hashMapSearch.isEmpty()){
								
								// Results accumulate across search pages; onTextChanged clears
								// searchList before requesting page 1 of a new query.
								searchList.addAll(hashMapSearch);
								adapter.setData(searchList);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								Log.d("test", "GET_GIFT_MYGIFT_AGAIN 返回的数据为空");
								searchList.addAll(hashMapSearch);
								adapter.setData(searchList);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
						break;	
					}
				}
			};


			
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Mirrors onLoadMore, choosing the search or full list through isSearch.
		if(isSearch){
			getGamePackageList(RequestCode.GET_GIFT_MYGIFT_SEARCH,search.getText().toString(),++searchPage);
		}else{
			getGamePackageList(RequestCode.GET_GIFT_MYGIFT_AGAIN,"",++currentPage);
		}
	}
	
	/**
	 * Renders whichever list setData last gave it; it never copies the list, so changes made by
	 * the activity show after notifyDataSetChanged.
	 */
	class MyIntegralExchangeLogAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		ArrayList<HashMap<String,String>> gamePackageList;

		public MyIntegralExchangeLogAdapter(Context mContext,ArrayList<HashMap<String,String>> gamePackageList) {

			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
			this.gamePackageList = gamePackageList;
		}
		
		/**
		 * Only swaps the reference, so callers must call notifyDataSetChanged afterwards.
		 */
		public void setData(ArrayList<HashMap<String,String>> gamePackageList){
			this.gamePackageList = gamePackageList;
		}
		
		public ArrayList<HashMap<String,String>> getData(){
			return gamePackageList;
		}

		@Override
		public int getCount() {
			return gamePackageList.size();
		}

		@Override
		public Object getItem(int position) {
			return gamePackageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; no stable ids come from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a row only when there is no recycled view, and caches its child views in
			// the tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.integral_exchange_game_package_list_item, null);
				holder.package_icon = (ImageView)convertView.findViewById(R.id.package_icon);
				holder.package_name = (TextView)convertView.findViewById(R.id.package_name);
				holder.package_num = (TextView)convertView.findViewById(R.id.package_num);
				holder.game_package_state = (TextView)convertView.findViewById(R.id.game_package_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> hashMap = gamePackageList.get(position);
			DisplayImage displayImage = new DisplayImage(mContext);
			// Loads the "litpic" image into the icon, with R.drawable.interest passed as the
			// default image.
			displayImage.displayImage(hashMap.get("litpic"), holder.package_icon, R.drawable.interest);
			
			// A missing "pname" shows as empty text instead of throwing.
			holder.package_name.setText(hashMap.get("pname")!=null?hashMap.get("pname").trim():"");
		
			String gettime = hashMap.get("gettime");
			String credit = hashMap.get("credit");
			// Java string concatenation turns a missing "gettime" or "credit" into the text
			// "null".
			holder.package_num.setText(gettime + " " + credit + "积分兑换");
			// The state label is always hidden in this list.
			holder.game_package_state.setVisibility(View.GONE);
			
			return convertView;
		}

		class ViewHolder {
			ImageView package_icon;
			TextView package_name;
			TextView package_num;
			TextView game_package_state;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions other than getCount() open a detail, and the pid is taken from whichever
		// list the adapter currently shows, so a tapped search result opens its own entry.
		if(position!=adapter.getCount()){
			Intent intent = new Intent();
			intent.setClass(IntegralExchangeLogActivity.this, IntegralExchangeDetailActivity2.class);
			Bundle bundle = new Bundle();
			bundle.putString("pid", adapter.getData().get(position).get("pid"));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
			
		case R.id.cancle_search:
			// Clearing the text fires onTextChanged with an empty string, which restores the full
			// list.
			search.setText("");
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// StatService's pause and resume calls are paired so the stats library can time the visit.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		
		// onResume also follows onCreate, so this is the initial load, and it refreshes page 1
		// whenever the user returns from a detail screen.
		currentPage = 1;
		getGamePackageList(RequestCode.GET_GIFT_MYGIFT,"",currentPage);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 * eidit的文字改变
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
		
	}


	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		
	}


	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 * 文字改变
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		//框内有文字则按它从第一页搜索，清空则显示全部
		if(s.length()>0){
			// Every keystroke that leaves text starts a new search from page 1 with an empty
			// searchList.
			isSearch = true;
			searchList.clear();
			searchPage = 1;
			getGamePackageList(RequestCode.GET_GIFT_MYGIFT_SEARCH,s.toString(),searchPage);
		}else{
			// No request is made; the adapter goes back to the full pages already loaded.
			isSearch = false;
			searchPage = 1;
			
			adapter.setData(gamePackageList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
}
