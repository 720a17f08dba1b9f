/*
 * Drives a points-exchange screen with three tabs in a ViewFlipper: game gift packages, virtual
 * goods and physical goods, plus a header showing the user's name, avatar and credit balance.
 * Every fetch posts form parameters through HttpReqData with mHandler and a RequestCode, and
 * mHandler's switch on that code merges each returned page into one of five lists and refreshes
 * the matching adapter. The gift tab reuses one GamePackageAdapter across three lists (all gifts,
 * subscribed gifts, search results), swapping data according to isSearch and isShowAboutSubscribe.
 * Each list keeps its own page counter, which is reset to 1 on refresh and pre-incremented on
 * load-more. A broadcast receiver registered in onCreate and unregistered in onDestroy reloads the
 * lists when gift or package data changes elsewhere.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.CircleImageView;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.customview.MyGridView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分兑换页面
 */
public class IntegralExchangeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,TextWatcher {

	/**
	 * Views are looked up in initView and initGamePackageView and wired in setViewClick, so none
	 * of them may be used before onCreate has run those two methods.
	 */
	private ImageView button_return;//返回按钮
	private Button integral_exchange_log;//积分兑换记录按钮
	private CircleImageView head;//头像
	private TextView name;//用户名
	private TextView my_integral;//我的积分
	private TextView get_more_integral;//获取积分更多
	private TextView game_package;//游戏礼包按钮
	private TextView virtual_goods;//虚拟物品按钮
	private TextView physical_goods;//实物按钮
	private View lay_integral_exchange_game_package;//游戏礼包页面
	private CheckBox about_subscribe;//包含我的预约
	private TextView goto_set_subscribe;//去设置预约
	private TextView goto_subscribe;
	private LoadMoreListView listView;//游戏礼包listview
	private TextView make_integral;//赚积分
	private TextView recharge;//积分记录按钮
	private ViewFlipper viewFlipper;//ViewFilpper布局
	private SwipeRefreshLayout virtual_pull_refresh_view;
	private SwipeRefreshLayout physical_pull_refresh_view;
	private MyGridView virtual_gird;
	private Button virtual_load;//虚拟物品-加载更多
	private MyGridView physical_gird;
	private Button physical_load;//实物-加载更多
	private ProgressDialog progressDialog;
	private TextView to_find_package;//查找礼包按钮
	private EditText search;//搜索
	private Drawable mIconSearchDefault;
	private Drawable mIconSearchClear;
	private TextView cancle_search;//取消搜索
	
	
	/**
	 * Mirrors the about_subscribe checkbox; when true the gift list shows subGiftList and
	 * load-more, refresh and broadcasts go to the subscribed-gift request instead of the full
	 * list.
	 */
	private boolean isShowAboutSubscribe = false;//是否包含我的预约？
	private SwipeRefreshLayout pull_refresh_view;//游戏礼包-刷新布局
	private GamePackageAdapter adapter;
	
	/**
	 * Backing lists for the gift tab; only one at a time is handed to the shared adapter, and each
	 * is kept between switches so toggling back shows the data already loaded.
	 */
	private ArrayList<HashMap<String, String>> gamePackageList;
	private ArrayList<HashMap<String, String>> subGiftList;
	private ArrayList<HashMap<String, String>> searchGamePackageList;
	private ArrayList<HashMap<String, String>> virtualGoodsList;
	private ArrayList<HashMap<String, String>> physicalGoodsList;
	private GoodExchangeAdapter virtualAdapter;
	private GoodExchangeAdapter physicalAdapter;
	
	/**
	 * One-based page counters, one per list; the request methods also map a page of 0 to 1.
	 */
	private int currentPage = 1;
	private int currentSubgiftPage = 1;
	private int currentSearchPage = 1;
	private int virtualPage = 1;
	private int physicalPage = 1;
	/**
	 * True while a keyword search is active; load-more and pull-to-refresh then page through
	 * searchGamePackageList instead of the other gift lists.
	 */
	private boolean isSearch = false;
	
	/**
	 * Values sent as the type parameter to the mall list endpoint, selecting which kind of item a
	 * request returns; also passed on to the exchange log screen.
	 */
	private int game_Type = 3;
	private int virtual_Type = 2;
	private int physical_Type = 1;
	
	private BroadcastReceiver mBroadcastReceiver;

	
	/**
	 * Preferences holder read by startGuideLayer to decide whether the guide overlay has already
	 * been dismissed.
	 */
	private SharedPreferences isNoticeAvailable = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_integral_exchange_page);

		// Order matters: views must exist before listeners are attached, and initData needs
		// listView and the grids to set adapters and start the first requests.
		initView();
		setViewClick();
		initData();
		
		register();
		
		
	}

	/**
	 * Creates the five lists and their adapters, attaches them, installs load-more and grid item
	 * handlers, then fires the first requests for user info, page 1 of all gifts and page 1 of
	 * subscribed gifts.
	 */
	private void initData() {
		//初始化数据
		gamePackageList = new ArrayList<HashMap<String, String>>();
		subGiftList = new ArrayList<HashMap<String, String>>();
		searchGamePackageList =  new ArrayList<HashMap<String, String>>();
		
		virtualGoodsList = new ArrayList<HashMap<String, String>>();
		physicalGoodsList = new ArrayList<HashMap<String, String>>();
		
		//初始化适配器
		adapter = new GamePackageAdapter(this, gamePackageList);
		virtualAdapter = new GoodExchangeAdapter(this, virtualGoodsList);
		virtualAdapter.setDefaultImage(R.drawable.default_virtual_goods);//设置虚拟物品默认显示图
		physicalAdapter = new GoodExchangeAdapter(this, physicalGoodsList);
		physicalAdapter.setDefaultImage(R.drawable.default_physical_goods);//设置实物默认显示图
		
		//设置适配器
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		virtual_gird.setAdapter(virtualAdapter);
		virtualAdapter.notifyDataSetChanged();
		
		physical_gird.setAdapter(physicalAdapter);
		physicalAdapter.notifyDataSetChanged();
		
		//加载更多事件
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if(isSearch){//搜索
					getGamePackageList(RequestCode.GET_GIFT_GIFTLIST_SEARCH, game_Type, ++currentSearchPage, search.getText().toString());
				}else {//全部游戏
					if(isShowAboutSubscribe){//所有预约
						getAllSubGift(RequestCode.GET_USER_ALLSUBGIFT_AGAIN, game_Type, ++currentSubgiftPage);
					}else{//全部
						getGamePackageList(RequestCode.GET_GIFT_GIFTLIST, game_Type, ++currentPage);//加载下一页
					}
				}
				
			}
		});
		
		// Subscribed gifts are fetched up front even though they are hidden, so checking the box
		// can show them without waiting for a request.
		getUserInfo(RequestCode.GET_USER_INFO);//用户信息
		getGamePackageList(RequestCode.GET_GIFT_GIFTLIST, game_Type, currentPage);//游戏礼包	
		getAllSubGift(RequestCode.GET_USER_ALLSUBGIFT, game_Type, currentSubgiftPage);//包含我的预约
		
		//虚拟物品点击
		virtual_gird.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens the detail screen for the tapped virtual good, passing its mid, the
				// balance text currently shown in the header and a type tag that tells the detail
				// screen which kind of good it is.
				Intent intent = new Intent(IntegralExchangeActivity.this,GoodsExchangeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mid", virtualGoodsList.get(arg2).get("mid"));
				bundle.putString("my_integral", my_integral.getText().toString());
				bundle.putString("type", "virtual");//虚拟物品
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		//实物点击
		physical_gird.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same as the virtual grid but for physical goods, tagged "physical".
				Intent intent = new Intent(IntegralExchangeActivity.this,GoodsExchangeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mid", physicalGoodsList.get(arg2).get("mid"));
				bundle.putString("my_integral", my_integral.getText().toString());
				bundle.putString("type", "physical");//实物
				intent.putExtras(bundle);
				startActivity(intent);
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
		// Balances the registerReceiver call in register(), which onCreate always reaches, so the
		// receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Binds header, tab and flipper views, sets up the gift tab and both goods tabs, loads the
	 * search box icons used by the text watcher and prepares the progress dialog shown while a
	 * goods page loads.
	 */
	private void initView() {

		button_return = (ImageView) findViewById(R.id.button_return);
		integral_exchange_log = (Button) findViewById(R.id.integral_exchange_log);
		head = (CircleImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		my_integral = (TextView) findViewById(R.id.my_integral);
		get_more_integral = (TextView) findViewById(R.id.get_more_integral);
		game_package = (TextView) findViewById(R.id.game_package);
		virtual_goods = (TextView) findViewById(R.id.virtual_goods);
		physical_goods = (TextView) findViewById(R.id.physical_goods);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		lay_integral_exchange_game_package = findViewById(R.id.lay_integral_exchange_game_package);
		virtual_pull_refresh_view = (SwipeRefreshLayout)findViewById(R.id.virtual_pull_refresh_view);
		physical_pull_refresh_view = (SwipeRefreshLayout)findViewById(R.id.physical_pull_refresh_view);
		virtual_gird = (MyGridView)findViewById(R.id.virtual_gird);
		virtual_load = (Button)findViewById(R.id.virtual_load);
		physical_gird = (MyGridView)findViewById(R.id.physical_gird);
		physical_load = (Button)findViewById(R.id.physical_load);
		make_integral = (TextView) findViewById(R.id.make_integral);
		recharge = (TextView) findViewById(R.id.recharge);
		initGamePackageView(lay_integral_exchange_game_package);
		
		Resources res = this.getResources();
        mIconSearchDefault = res.getDrawable(R.drawable.search_resu_suggestion_item_left);// 搜索框内左边图标（放大镜）
        mIconSearchClear   =res.getDrawable(R.drawable.txt_search_clear);// 搜索框内右边图标（删除X）
        
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据加载中...");
		
		initVirtual();
		initPhysical();
	}
	
	/**
	 * Pull-to-refresh on the physical tab resets physicalPage to 1 so the handler clears
	 * physicalGoodsList before adding the fresh page.
	 */
	private void initPhysical() {
		//设置刷新颜色
		physical_pull_refresh_view.setColorScheme(android.R.color.holo_purple,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		
		//刷新事件
		physical_pull_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				physicalPage = 1;
				getGamePackageList(RequestCode.GET_PHYSICAL_GOODS, physical_Type, physicalPage);
			}
		});
		
	}

	/**
	 * Pull-to-refresh on the virtual tab works the same way with virtualPage and virtualGoodsList.
	 */
	private void initVirtual() {
		//设置刷新颜色
		virtual_pull_refresh_view.setColorScheme(android.R.color.holo_purple,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		
		//刷新事件
		virtual_pull_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				virtualPage = 1;
				getGamePackageList(RequestCode.GET_VIRTUAL_GOODS, virtual_Type, virtualPage);
			}
		});
		
	}

	
	/**
	 * 初始化游戏礼包View
	 */
	private void initGamePackageView(View gamePackageView) {
		about_subscribe = (CheckBox) findViewById(R.id.about_subscribe);
		goto_set_subscribe = (TextView) findViewById(R.id.goto_set_subscribe);
		to_find_package = (TextView) findViewById(R.id.to_find_package);
		goto_subscribe = (TextView) findViewById(R.id.goto_subscribe);
		search = (EditText)findViewById(R.id.search);
		cancle_search =  (TextView) findViewById(R.id.cancle_search);
		
		//下拉刷新
		pull_refresh_view = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_view);
		pull_refresh_view.setColorScheme(android.R.color.holo_purple,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		// Refresh follows the same three-way choice as load-more (search, subscribed, all) but
		// resets that list's counter to 1 so the handler replaces the list instead of appending.
		pull_refresh_view
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 获取最新数据
						if (isSearch) {// 搜索
							currentSearchPage = 1;
							getGamePackageList(RequestCode.GET_GIFT_GIFTLIST_SEARCH, game_Type, currentSearchPage, search.getText().toString());
						} else {// 全部游戏
							if (isShowAboutSubscribe) {// 所有预约
								currentSubgiftPage = 1;
								getAllSubGift(RequestCode.GET_USER_ALLSUBGIFT,game_Type, currentSubgiftPage);
							} else {// 全部
								currentPage = 1;// 第一页
								getGamePackageList(RequestCode.GET_GIFT_GIFTLIST,game_Type, currentPage);
							}
						}
					}
				});
		
		listView = (LoadMoreListView) findViewById(R.id.listView);
		
		// search输入框内容改变事件
		search.addTextChangedListener(tbxSearch_TextChanged);
		// search输入框点击事件,主要为了点X删除图标后，清除搜索框内容
		search.setOnTouchListener(txtSearch_OnTouch);
	}
	

	/**
	 * Routes all tab, navigation and load-more clicks to onClick, checkbox changes to
	 * onCheckedChanged and gift row taps to onItemClick, then marks the gift tab as selected since
	 * the flipper starts there.
	 */
	private void setViewClick() {

		//注册点击事件
		button_return.setOnClickListener(this);
		integral_exchange_log.setOnClickListener(this);
		get_more_integral.setOnClickListener(this);
		game_package.setOnClickListener(this);
		virtual_goods.setOnClickListener(this);
		physical_goods.setOnClickListener(this);
		about_subscribe.setOnCheckedChangeListener(this);
		goto_set_subscribe.setOnClickListener(this);
		to_find_package.setOnClickListener(this);
		goto_subscribe.setOnClickListener(this);
		cancle_search.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		make_integral.setOnClickListener(this);
		recharge.setOnClickListener(this);
		virtual_load.setOnClickListener(this);//虚拟物品加载更多
		physical_load.setOnClickListener(this);//实物加载更多
		
		//设置当前页游戏礼包
		game_package.setBackgroundResource(R.drawable.integral_exchange_btn_pressed);
		game_package.setTextColor(getResources().getColor(android.R.color.black));
		
		//键盘搜索完成事件
		search.setOnEditorActionListener(new SearchEditListener());

	}

	
	/**
	 * Description:注册广播—礼包变动更新礼包列表信息
	 */
	private void register() {
		// Two actions are handled: the activity's own action reloads only the gift list currently
		// shown, while the package update action reloads user info and page 1 of the full gift,
		// virtual and physical lists.
		mBroadcastReceiver = new BroadcastReceiver() {
	
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.melmevex.five_gapp.activity.IntegralExchangeActivity")) {
					if(isShowAboutSubscribe){//包含我的预约
						// Clearing here, besides the handler's own clear on page 1, empties the
						// visible list immediately while the request is in flight.
						subGiftList.clear();
						currentSubgiftPage = 1;
						getAllSubGift(RequestCode.GET_USER_ALLSUBGIFT, game_Type,
								currentSubgiftPage);
					}else{
						gamePackageList.clear();
						currentPage = 1;
						getGamePackageList(RequestCode.GET_GIFT_GIFTLIST, game_Type, currentPage);
					}
				}else if("com.melmevex.five_gapp.packageinfo.update".equals(action)){//更新广播
					getUserInfo(RequestCode.GET_USER_INFO);//用户信息
					currentPage = 1;
					getGamePackageList(RequestCode.GET_GIFT_GIFTLIST, game_Type, currentPage);//游戏礼包
					virtualPage = 1;
					getGamePackageList(RequestCode.GET_VIRTUAL_GOODS, virtual_Type, virtualPage);//虚拟物品
					physicalPage = 1;
					getGamePackageList(RequestCode.GET_PHYSICAL_GOODS, physical_Type, physicalPage);//实物
				}
			}
		};
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.melmevex.five_gapp.activity.IntegralExchangeActivity");
		myIntentFilter.addAction("com.melmevex.five_gapp.packageinfo.update");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Created as a field initializer, so it is bound to the thread that constructs the activity;
	 * all request results are handled here and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // Every result, whatever its request code, stops all three refresh spinners and ends
	        // any pending load-more, so a reply for one tab also settles the others' indicators.
	        pull_refresh_view.setRefreshing(false);
	        virtual_pull_refresh_view.setRefreshing(false);
	        physical_pull_refresh_view.setRefreshing(false);

	        listView.onLoadMoreComplete();
	        
	        // The cases match msg.what against the same RequestCode values the fetch methods hand
	        // to HttpReqData, and each expects msg.obj to be a map or a list of maps.
	        switch(msg.what){
	        
	        case RequestCode.GET_USER_INFO:
				//用户信息
				if(null != msg.obj){
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if(null != map && !map.isEmpty()){
						name.setText(map.get("nickname"));//用户名
						my_integral.setText(map.get("credit"));//我的积分
						DisplayImage di = new DisplayImage(IntegralExchangeActivity.this);
						// The avatar is loaded from the photo URL in the user info map into the
						// circular head view.
						di.displayImage(map.get("photo"), head);
					}else{
						Log.d("test", "GET_USER_INFO 返回的数据为空");
					}
				}
				break;
	        case RequestCode.GET_GIFT_GIFTLIST:
							//设置礼包数据
					if(null != msg.obj){
						//清空数据
						if(currentPage == 1){
							gamePackageList.clear();
						}
						ArrayList<HashMap<String, String>> giftList = (ArrayList<HashMap<String, String>>) msg.obj;
						if(null != giftList && !giftList.isEmpty()){
							gamePackageList.addAll(giftList);
							
							if (adapter == null){
								adapter = new GamePackageAdapter(IntegralExchangeActivity.this, gamePackageList);
							}else {
								adapter.setData(gamePackageList);
							}
							adapter.notifyDataSetChanged();
							
							// A short page is taken as the last one; for example a page of 5 items
							// disables load-more, while a page of 9 or more leaves it on for
							// another request.
							if (giftList.size() < 9){// 少于九条记录时，隐藏加载更多条目
								listView.setCanLoadMore(false);
							}
							
							//说明有数据
							startGuideLayer();
							
						}else{
							//禁止加载更多
							listView.setCanLoadMore(false);
							Log.d("test", "GET_GIFT_GIFTLIST 返回的数据为空");
						}
					}
					break;
	        // Appends a later page of all gifts without clearing; the list keeps whatever earlier
	        // pages were already loaded.
	        case RequestCode.GET_GIFT_GIFTLIST_AGAIN:
							//设置礼包数据--加载下一页
					if(null != msg.obj){
						ArrayList<HashMap<String, String>> giftListAgain = (ArrayList<HashMap<String, String>>) msg.obj;
						if(null != giftListAgain && !giftListAgain.isEmpty()){
							gamePackageList.addAll(giftListAgain);
							adapter.setData(gamePackageList);
							adapter.notifyDataSetChanged();
							
							//少于九条记录时，隐藏加载更多条目
							if(giftListAgain.size()<9){
								listView.setCanLoadMore(false);
							}
						}else{
							//隐藏显示加载更多条目
							listView.setCanLoadMore(false);
							Log.d("test", "GET_GIFT_GIFTLIST_AGAIN 返回的数据为空");
						}
					}
					break;	
	        case RequestCode.GET_USER_ALLSUBGIFT:
						//设置所有预约数据
				if(null != msg.obj){
					// Results are always stored in subGiftList, but only pushed to the adapter
					// while the checkbox is on, so a reply arriving while another list is shown
					// does not replace it.
					if(currentSubgiftPage == 1){
						subGiftList.clear();
					}
					ArrayList<HashMap<String, String>> SubgiftListPage = (ArrayList<HashMap<String, String>>) msg.obj;
					if(null != SubgiftListPage && !SubgiftListPage.isEmpty()){
						subGiftList.addAll(SubgiftListPage);
						
						//要考虑搜索到空结果时，点击包含我的预约按钮不能添加数据
						if(isShowAboutSubscribe){
							adapter.setData(subGiftList);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						
						//少于九条记录时，隐藏加载更多条目
						if(SubgiftListPage.size()<9 && isShowAboutSubscribe){
							listView.setCanLoadMore(false);
						}
					}else{
						//禁止加载更多
						if(isShowAboutSubscribe){
							listView.setCanLoadMore(false);
						}
						Log.d("test", "GET_USER_ALLSUBGIFT 返回的数据为空");
					}
				}
				break;
	        case RequestCode.GET_USER_ALLSUBGIFT_AGAIN:
						//设置所有预约数据--加载下一页
				if(null != msg.obj){
					ArrayList<HashMap<String, String>> SubgiftListPageAgain = (ArrayList<HashMap<String, String>>) msg.obj;
					if(null != SubgiftListPageAgain && !SubgiftListPageAgain.isEmpty()){
						subGiftList.addAll(SubgiftListPageAgain);
						if(isShowAboutSubscribe){
							adapter.setData(subGiftList);
							adapter.notifyDataSetChanged();
						}

						// Unlike the other cases this one also turns load-more back on for a full
						// page of 9 or more.
						if(SubgiftListPageAgain.size()<9){
							listView.setCanLoadMore(false);
						}else {
							listView.setCanLoadMore(true);
						}
					}else{
						//禁止加载更多
						listView.setCanLoadMore(false);
						Log.d("test", "GET_USER_ALLSUBGIFT_AGAIN 返回的数据为空");
					}
				}
				break;
			case RequestCode.GET_GIFT_GIFTLIST_SEARCH:
				//设置搜索礼包数据
		if(null != msg.obj){
			//第一页时清空搜索结果
			if(currentSearchPage == 1){
				searchGamePackageList.clear();
			}
			ArrayList<HashMap<String, String>> giftListSearch = (ArrayList<HashMap<String, String>>) msg.obj;
			if(null != giftListSearch && !giftListSearch.isEmpty()){
				searchGamePackageList.addAll(giftListSearch);
				// The shared adapter now shows search results; it keeps them until the search is
				// cancelled, emptied or the checkbox is toggled.
				adapter.setData(searchGamePackageList);
				adapter.notifyDataSetChanged();
				
				if(giftListSearch.size() < 9){//少于九条记录时，隐藏加载更多条目
					listView.setCanLoadMore(false);
				}
			}else{
				Log.d("test", "GET_GIFT_GIFTLIST_AGAIN 返回的数据为空");
				
				searchGamePackageList.addAll(giftListSearch);
				adapter.setData(searchGamePackageList);
				adapter.notifyDataSetChanged();
				
				//隐藏显示加载更多条目
				listView.setCanLoadMore(false);
			}
		}
		break;	
			case RequestCode.GET_VIRTUAL_GOODS:
				// Dismissing first closes the dialog opened by the load-more button even when the
				// reply is empty.
				progressDialog.dismiss();
				if(null != msg.obj){
					// virtualPage is 1 after a refresh, a broadcast or the first tab visit, so
					// those replace the grid while load-more pages append.
					if(virtualPage == 1 && null != virtualGoodsList){
						virtualGoodsList.clear();
					}
					ArrayList<HashMap<String, String>> goodList = (ArrayList<HashMap<String, String>>) msg.obj;
					if(null != goodList && !goodList.isEmpty()){
						virtualGoodsList.addAll(goodList);
						if(virtualAdapter == null){
							virtualAdapter = new GoodExchangeAdapter(IntegralExchangeActivity.this, virtualGoodsList);
						}else {
							virtualAdapter.notifyDataSetChanged();
						}
						
						// Fewer than 9 items means no more pages: the button shows the all-loaded
						// text and stops taking clicks; otherwise it offers to load more.
						if(goodList.size() < 9){
							virtual_load.setText("已全部加载");
							virtual_load.setClickable(false);
						}else {
							virtual_load.setText("加载更多");
							virtual_load.setClickable(true);
						}
						
					}else{
						Log.d("test", "GET_VIRTUAL_GOODS 返回的数据为空");
						
						//没有数据从新设置
						virtual_load.setText("已全部加载");
						virtual_load.setClickable(false);
					}
				}
				break;
			case RequestCode.GET_PHYSICAL_GOODS:
				progressDialog.dismiss();
				if(null != msg.obj){
					// Same paging and button rules as the virtual goods case, applied to
					// physicalGoodsList and physical_load.
					if(physicalPage == 1 && null != physicalGoodsList){
						physicalGoodsList.clear();
					}
					ArrayList<HashMap<String, String>> goodList = (ArrayList<HashMap<String, String>>) msg.obj;
					if(null != goodList && !goodList.isEmpty()){
						physicalGoodsList.addAll(goodList);
						if(physicalAdapter == null){
							physicalAdapter = new GoodExchangeAdapter(IntegralExchangeActivity.this, physicalGoodsList);
						}else {
							Log.d("test", goodList.size() + "============");
						}
						
						if(goodList.size() < 9){
							physical_load.setText("已全部加载");
							physical_load.setClickable(false);
						}else {
							physical_load.setText("加载更多");
							physical_load.setClickable(true);
						}
						
						// Refreshes the grid for both new and reused adapters.
						physicalAdapter.notifyDataSetChanged();
					}else{
						Log.d("test", "GET_PHYSICAL_GOODS 返回的数据为空");
						
						//没有数据从新设置
						physical_load.setText("已全部加载");
						physical_load.setClickable(false);
					}
				}
				break;
	        }
	    }
	};
	
	//自定义回车搜索
	class SearchEditListener implements TextView.OnEditorActionListener{

		/**
		 * Fires on the keyboard search action or an Enter key; a non-empty query starts a page 1
		 * search, while an empty box clears search mode and puts back subscribed or all gifts
		 * depending on the checkbox.
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH
			        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				
			// 隐藏软键盘
			    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    // Hides the keyboard before starting the search so the results list is not
			    // covered.
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			    
				if (!TextUtils.isEmpty(v.getText())) {
					if(v.getText().toString().length()>0){//搜索框内容不为空，则开始搜索
						isSearch = true;
						currentSearchPage = 1;
						getGamePackageList(RequestCode.GET_GIFT_GIFTLIST_SEARCH, game_Type, currentSearchPage, search.getText().toString());
					}else {//当搜索框内容为空时
						isSearch = false;//防止空格操作进入
						currentSearchPage = 1;//防止空格操作进入
						//设置所有预约，或者所有礼包条目
						if(isShowAboutSubscribe){
							adapter.setData(subGiftList);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else{
							adapter.setData(gamePackageList);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}else {
					isSearch = false;//防止回车操作进入
					currentSearchPage = 1;//防止回车操作进入
					//设置所有预约，或者所有礼包条目
					if(isShowAboutSubscribe){
						adapter.setData(subGiftList);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						adapter.setData(gamePackageList);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
					
			   
			}
			// Returning false leaves the event unconsumed, so the editor's default handling still
			// runs after this.
			return false;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.goto_set_subscribe://设置预约
			Intent intent_goto_subscribe = new Intent();
			intent_goto_subscribe.setClass(IntegralExchangeActivity.this, ManageSubscription.class);
			intent_goto_subscribe.putExtra("preActivity", "null");
			startActivity(intent_goto_subscribe);
			break;
		case R.id.to_find_package://查找礼包
			Toast.makeText(IntegralExchangeActivity.this, to_find_package.getText().toString(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.goto_subscribe://我的礼包
			startActivity(new Intent(this, IntegralExchangeLogActivity.class));
			break;
		// Resets search state and reuses onCheckedChanged with the current checkbox value to
		// restore the unsearched list and turn load-more back on.
		case R.id.cancle_search://取消搜索
			search.setText("");
			isSearch = false;
			currentSearchPage = 1;
			//恢复所有预约，或者所有礼包条目
			onCheckedChanged(about_subscribe, isShowAboutSubscribe);
			break;
		case R.id.integral_exchange_log://积分兑换记录
			Intent intentexchange_log = new Intent();
			intentexchange_log.setClass(IntegralExchangeActivity.this, IntegralExchangeLogActivity2.class);
			// The exchange log screen receives the three type values so it can request the same
			// item kinds.
			intentexchange_log.putExtra("game_Type", game_Type);
			intentexchange_log.putExtra("virtual_Type", virtual_Type);
			intentexchange_log.putExtra("physical_Type", physical_Type);
			startActivity(intentexchange_log);
			break;
		case R.id.get_more_integral://获取更多积分
			Intent intent_more_integral = new Intent();
			intent_more_integral.setClass(IntegralExchangeActivity.this, MoreAskList.class);
			startActivity(intent_more_integral);
			break;
		case R.id.make_integral://赚多积分--跳转成长任务页面
			// Growth tasks need a logged-in user; otherwise AssertLogin shows its login prompt
			// instead of navigating.
			AssertLogin assertLogin = new AssertLogin(this);
			if(!assertLogin.isLogin()){// 未登录,弹窗提示。
				assertLogin.alertLoginDialog();
			}else {// 已登录，跳转成长任务页面
				Intent mIntent = new Intent();
				mIntent.setClass(this, GrowTask.class);
				startActivity(mIntent);
			}
			break;
		case R.id.recharge://积分记录
			Intent intent = new Intent(this, IntegralLogActivity.class);
			startActivity(intent);
			break;
		case R.id.game_package://游戏礼包
			// Child indices 0, 1 and 2 of the flipper are gifts, virtual goods and physical goods,
			// matching the three tab buttons restyled below.
			viewFlipper.setDisplayedChild(0);//游戏礼包
			game_package.setBackgroundResource(R.drawable.integral_exchange_btn_pressed);
			virtual_goods.setBackgroundResource(R.drawable.integral_exchange_btn_normal);
			physical_goods.setBackgroundResource(R.drawable.integral_exchange_btn_normal);
			
			game_package.setTextColor(getResources().getColor(android.R.color.black));
			virtual_goods.setTextColor(getResources().getColor(R.color.integral_exchange_btn_normal_text));
			physical_goods.setTextColor(getResources().getColor(R.color.integral_exchange_btn_normal_text));
			break;
		case R.id.virtual_goods://虚拟物品
			viewFlipper.setDisplayedChild(1);//虚拟物品
			game_package.setBackgroundResource(R.drawable.integral_exchange_btn_normal);
			virtual_goods.setBackgroundResource(R.drawable.integral_exchange_btn_pressed);
			physical_goods.setBackgroundResource(R.drawable.integral_exchange_btn_normal);
			
			physical_goods.setTextColor(getResources().getColor(R.color.integral_exchange_btn_normal_text));
			game_package.setTextColor(getResources().getColor(R.color.integral_exchange_btn_normal_text));
			virtual_goods.setTextColor(getResources().getColor(android.R.color.black));
			
			// Goods tabs load lazily: the first visit fetches the current page only if the adapter
			// is still empty, later visits reuse what was loaded.
			if(virtualAdapter.getCount() <=0){
				getGamePackageList(RequestCode.GET_VIRTUAL_GOODS, virtual_Type, virtualPage);
			}
			break;
		case R.id.physical_goods://实物
			viewFlipper.setDisplayedChild(2);//实物
			game_package.setBackgroundResource(R.drawable.integral_exchange_btn_normal);
			virtual_goods.setBackgroundResource(R.drawable.integral_exchange_btn_normal);
			physical_goods.setBackgroundResource(R.drawable.integral_exchange_btn_pressed);
			
			physical_goods.setTextColor(getResources().getColor(android.R.color.black));
			game_package.setTextColor(getResources().getColor(R.color.integral_exchange_btn_normal_text));
			virtual_goods.setTextColor(getResources().getColor(R.color.integral_exchange_btn_normal_text));
			
			if(physicalAdapter.getCount() <=0){
				getGamePackageList(RequestCode.GET_PHYSICAL_GOODS, physical_Type, physicalPage);
			}
			break;
		case R.id.virtual_load://虚拟物品-加载更多
			progressDialog.show();//显示
			// Pre-increment requests the next page; the handler appends it and dismisses the
			// dialog shown here.
			getGamePackageList(RequestCode.GET_VIRTUAL_GOODS, virtual_Type, ++virtualPage);
			break;
			case R.id.physical_load://实物-加载更多
				progressDialog.show();//显示
				getGamePackageList(RequestCode.GET_PHYSICAL_GOODS, physical_Type, ++physicalPage);
				break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Handles taps on gift rows; the adapter may be showing any of the three gift lists, so the
	 * mid is read from adapter.getData rather than a fixed list.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 检测是否登录
		AssertLogin assertLogin = new AssertLogin(this);
		if(!assertLogin.isLogin()){// 未登录,弹窗提示。
			assertLogin.alertLoginDialog();
		}else {
			// Positions at or past the adapter's count are ignored, so getData().get(arg2) stays
			// in range.
			if(arg2 != adapter.getCount() && arg2 < adapter.getCount()){
				Intent intent = new Intent();
				intent.setClass(IntegralExchangeActivity.this,
						IntegralExchangeDetailActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putString("mid", adapter.getData().get(arg2).get("mid"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Also called directly from the cancel-search click, not only from the checkbox.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isShowAboutSubscribe = isChecked;
		if(isShowAboutSubscribe){//包含
			adapter.setData(subGiftList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{//不包含
			adapter.setData(gamePackageList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// Re-enabled on every switch because the list now on screen may still have pages, even if
		// the previous one had ended.
		listView.setCanLoadMore(true);//默认点击后可见
	}
	
	/**
	 * These activity-level TextWatcher methods are empty; the search box uses
	 * tbxSearch_TextChanged instead.
	 */
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1,
			int i2) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Description:iml:改变TextView右边图标(在文本内容改变监听事件中)
	 */
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {

		// Tracks which icon is currently set, so drawables are only replaced when the text goes
		// between empty and non-empty, not on every keystroke.
		private boolean isnull = true;

		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {// 当文本框内容为空时
				if (!isnull) { // 避免重复赋值
					search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, null, null);
					isnull = true;
				}
			} else {
				if (isnull) {
					search.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear, null);
					isnull = false;
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	
	/**
	 * Description:点击搜索框右边X图标时清空搜索框内容
	 */
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Becomes true only when the touch cleared the text, so all other touches go on to the
			// EditText's normal handling.
			boolean isConsum = false; // onClick事件是否被消费
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_UP:
					int x = (int) event.getX();
					// Treats a release within 38 pixels of the right edge as a tap on the clear
					// icon set by the watcher.
					if (x > v.getWidth() - 38) {// 当点击范围大于n，即点x或者O时，全部取消
						if (!TextUtils.isEmpty(search.getText())) {
							search.setText("");
							// 临时禁用输入类型，使本次触摸不弹出软键盘
							int cacheInputType = search.getInputType();
							// The touch is replayed with input type TYPE_NULL so the EditText
							// handles it without opening the keyboard, then the saved type is
							// restored.
							search.setInputType(InputType.TYPE_NULL);
							search.onTouchEvent(event);
							search.setInputType(cacheInputType);
							isConsum = true;
						}
					}
				break;
			}
			
			return isConsum;
		}
	};
	
	
	/**
	 * Shows the new-feature guide once, unless the isMallGuideClick flag is already true, pointing
	 * at a rectangle that starts at the virtual goods tab and spans two tab widths.
	 */
	private void startGuideLayer() {
		isNoticeAvailable = getSharedPreferences("isNoticeAvailable",
				MODE_PRIVATE);
		boolean isMallGuideClick = isNoticeAvailable.getBoolean(
				"isMallGuideClick", false);// 默认未点击

		if (!isMallGuideClick) {
			// 显示引导层
			int[] location = new int[2];
			virtual_goods.getLocationOnScreen(location);// 获取tab位置坐标

			// 由于试图内存在一些像素补齐，需要减去该长度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) virtual_goods
					.getLayoutParams();
			int rightMargin = params.rightMargin;

			// 获取遮盖层高度
			Rect frame = new Rect();
			// The window's visible frame top is taken as the status bar height and subtracted,
			// turning screen coordinates into positions within the activity's content area.
			this.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			// 获取精度，该精度用来去除补齐像素
			float density = this.getResources().getDisplayMetrics().density;
			// Scales the right margin by display density; for example a margin of 5 at density 2
			// adds 10 pixels.
			int marginValue = (int) (rightMargin * density);

			Intent mIntent = new Intent();
			mIntent.putExtra("loaction_left", location[0]);
			mIntent.putExtra("loaction_top", location[1] - statusBarHeight);
			// Right edge is left plus two tab widths plus the scaled margin; with left 200, width
			// 100 and 10 pixels of margin it comes to 410.
			mIntent.putExtra("loaction_right", location[0]+virtual_goods.getWidth()*2+marginValue);
			mIntent.putExtra("loaction_bottom", location[1]+ virtual_goods.getHeight() - statusBarHeight);
			// The string resource id tells the guide screen which text to show in the highlighted
			// area.
			mIntent.putExtra("guide_string_id", R.string.new_function_guide_str1);// 其他值可读取字符串，和文本布局动画匹配
			mIntent.setClass(this, GuideLayerActivity.class);
			this.startActivity(mIntent);
		}
	}
	
	
	/*
	 * 获取用户信息
	 */
	private void getUserInfo(final int requestCode) {

		String link = "http://app.mall.example/user/userinfo";// 接口
		
        //uid
		String uid = getSharedPreferences("saveUid",MODE_PRIVATE).getString("uid", "");
		String params = "uid="+uid;
		
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * 游戏礼包列表
	 * 
	 */
	private void getGamePackageList(final int requestCode,int type, int page) {

		String link = "http://app.mall.example/zmall/malllist";// 接口
	
		String uid = new AssertLogin(this).getUid();
		
		String params;
		// Page 0 is sent as page 1, so both 0 and 1 fetch the first page.
		if(page == 0){//第一页
			params = "uid=" + uid + "&type=" + type + "&page=" + 1;
		}else{
			params = "uid=" + uid + "&type="+type +"&page="+page;
		}
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}
	
	/**
	 * 游戏礼包-搜索
	 * 
	 */
	private void getGamePackageList(final int requestCode, int type, int page, String keyword) {

		String link = "http://app.mall.example/zmall/malllist";// 接口
		
		String uid = new AssertLogin(this).getUid();
		
		// The body is joined with '&', so a raw '&' in the keyword would split it into a separate
		// parameter; it is replaced by RequestCode's substitute string first.
		if(!TextUtils.isEmpty(keyword)){
			keyword= keyword.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		
		String params;
		if(page == 0){//第一页
			params = "uid=" + uid + "&type="+type +"&page="+1 + "&keyword="+keyword;
		}else{
			params = "uid=" + uid + "&type="+type + "&page="+page + "&keyword=" + keyword;
		}
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}
	
	
	/**
	 * 所有预约包含预约
	 * 
	 */
	private void getAllSubGift(final int requestCode,int type, int page) {

		String link = "http://app.mall.example/zmall/malllist";// 接口
	
		String uid = new AssertLogin(this).getUid();
		
		String params;
		if(page == 0){//第一页
			params = "uid=" + uid + "&type="+type +"&page="+1 + "&issub=1";
		}else{
			params = "uid=" + uid + "&type="+type +"&page="+page + "&issub=1";
		}
		
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}

}
