/*
 * Shows the user's profile screen, switching between a logged-out panel with login and register
 * buttons and a logged-in panel with a profile header, statistics and four tabs held in a
 * ViewFlipper. Data arrives through POST requests that HttpReqData sends with the uid from the
 * "saveUid" preferences. Every reply comes back to mHandler tagged with a RequestCode, and the
 * handler merges pages into the answer, question and saved-question lists and their adapters.
 * Paging is tracked by currentPage1 and currentPage2: pull-to-refresh resets a counter to 1 so the
 * handler clears the list, and load-more raises it so the handler appends. A broadcast receiver
 * registered in onCreate and released in onDestroy reloads or resets the page when login, logout,
 * profile edits or tab-switch requests are announced elsewhere.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.CircleImageView;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.customview.PullToRefreshView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.page.MyInfoOtherAdapter;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the footer-refresh callback, which pages the answer list only while the second tab is
 * showing.
 */
public class MyInfoActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener{
	
	private ImageView button_setting;
	private PullToRefreshView mPullToRefreshView;
	private Button login = null;  //登陆按钮
	private TextView register = null; //注册按钮
	private CircleImageView head = null; //头像
	private TextView name = null;        //用户名
	private ImageView info_pic = null; //个人图像
	private TextView my_integral = null;  //我的积分
	private TextView my_level = null;  //我的级别
	private TextView market =null;   //积分商城
	private TextView manage_back =null;  //科教兼善
	private TextView my_info = null;  //回答消息等文本标签
	private TextView my_answer =null;
	private TextView my_question =null;
	private TextView my_save =null;
	/**
	 * Holds one child per tab, and the child index equals the tab's index in texts, so tab 2 shows
	 * child 2.
	 */
	private ViewFlipper viewFlipper; 
	
	private SwipeRefreshLayout myanswer_pull_refresh_view;
	/**
	 * Paged with currentPage1, and its footer calls onLoadMore to fetch the next page.
	 */
	private LoadMoreListView myanswer_listView;   // 我的回答列表
	
	private SwipeRefreshLayout myask_pull_refresh_view;
	private LoadMoreListView myask_listView;	//我的提问列表
	
	
	private SwipeRefreshLayout mysave_pull_refresh_view;
	private LoadMoreListView mysave_listView;		//我的收藏列表
	
	/**
	 * The three adapters are rebuilt each time initViewLogin runs, and they always wrap the same
	 * myAnswer, myAsk and mySave lists.
	 */
	private MyInfoOtherAdapter adapterOtherAnswer;	//我的回答消息列表适配器
	private MyInfoOtherAdapter adapterOtherAsk;	//我的提问消息列表适配器
	private MyInfoOtherAdapter adapterOtherSave;	//我的收藏消息列表适配器
	/**
	 * Starts at 1. Load-more increments it before requesting, and a value of 1 in the handler
	 * means the list is replaced rather than appended to.
	 */
	private int currentPage1 = 1;	//我的回答当前页面数
	private int currentPage2 = 1;   //我的提问当前页面数
	/**
	 * Only reset on logout, because the saved list is fetched whole without a page number.
	 */
	private int currentPage3 = 1;   //我的收藏当前页面数

	/**
	 * Four tab labels in the order my_info, my_answer, my_question, my_save, filled by
	 * setLoginAllClick. Each label's content description holds its index.
	 */
	private TextView[] texts = new TextView[4];
	/**
	 * currentBtnIndex is the tab now shown and preBtnIndex is the highlighted one. A label click
	 * only changes the view when the two differ.
	 */
	private int currentBtnIndex = 0;
	private int preBtnIndex = 0;
	
	/**
	 * Accumulated rows handed to the adapter. The matching ...One list receives the latest reply
	 * page, which is appended here and then emptied.
	 */
	ArrayList<HashMap<String, String>> myAnswer;
	ArrayList<HashMap<String, String>> myAnswerOne = new ArrayList<HashMap<String, String>>();
	
	ArrayList<HashMap<String, String>> myAsk;
	ArrayList<HashMap<String, String>> myAskOne = new ArrayList<HashMap<String, String>>();
	
	ArrayList<HashMap<String, String>> mySave;
	ArrayList<HashMap<String, String>> mySaveOne = new ArrayList<HashMap<String, String>>();
	
	private LinearLayout lay_myinfo;
	
	LinearLayout answered_ll = null; //已回答总量整个布局区域容器
	ImageView answered_icon = null;  //已回答总量图标区域
	TextView answered_title = null;  //已回答标题
	TextView answered_des = null;    //已回答描述
	TextView answered_num = null;    //已回答数量
	TextView answered_unit = null;   //已回答单位

	LinearLayout response_time_ll = null;   //平均响应时间区域容器
	ImageView response_time_icon = null;  //平均响应时间描述图标
	TextView response_time_title = null;  //平均响应时间标题
	TextView response_time_des = null;    //平均响应时间描述
	TextView response_time_num = null;    //平均响应时间统计
	TextView response_time_unit = null;   //平均响应时间单位
	
	LinearLayout praise_rate_ll = null;    //收错好评率区域容器
	ImageView praise_rate_icon = null;  //收错好评率描述图标
	TextView praise_rate_title = null;  //收错好评率标题
	TextView praise_rate_des = null;    //收错好评率描述
	TextView praise_rate_num = null;    //收错好评率统计
	TextView praise_rate_unit = null;   //收错好评率单位
	/**
	 * Set by the save adapter's delete callback before the request is sent, so the reply handler
	 * knows which row to remove. A value of -1 means no row.
	 */
	private int deleteSaveOneIndex = -1;  //最近一次删除的我的收藏列表某一项的下标
	
	
	
	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Row under the last swipe in a list, set by the touch listeners. A value of -1 means none,
	 * and the save listener resets it to -1 after toggling a row.
	 */
	private int index= -1;  // 保存list当前按下的item索引
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_myinfo_page);

		// Login state decides which panel is shown first, and the uid from the same helper gates
		// the data requests.
		AssertLogin assertLogin = new AssertLogin(this);
		boolean isLogin =  assertLogin.isLogin();
		// The three accumulating lists must exist before initView, because the adapters built
		// there wrap them.
		myAnswer = new ArrayList<HashMap<String, String>>();
		myAsk = new ArrayList<HashMap<String, String>>();
		mySave = new ArrayList<HashMap<String, String>>();
		
		initView(isLogin);
		String uid = assertLogin.getUid();
		// An empty uid sends no requests and keeps whichever panel the first initView chose. With
		// a uid, the logged-in panel is forced and the profile, first answer page, first question
		// page and saved list are all requested. Their replies may arrive in any order, since each
		// is told apart by its RequestCode.
		if(!"".equals(uid)) {
			initView(true);
			getUserInfo(RequestCode.GET_USER_INFO);
			getMyAnswer(currentPage1,RequestCode.GET_USER_MYANSWER);
			getMyQuestion(currentPage2, RequestCode.GET_USER_MYQUESTION);
			getMySave(RequestCode.GET_USER_SAVE);
		}
		// Registered last, after initView has bound every view the receiver touches.
		registerLogin();
	}
	/**
	 * Builds and registers the receiver that keeps this page in step with account events broadcast
	 * from other screens.
	 */
	private void registerLogin() {
		mBroadcastReceiver = new BroadcastReceiver() {  
	         @Override  
	         public void onReceive(Context context, Intent intent) {  
	             String action = intent.getAction();  
	             // After login, the header and counters are blanked before fresh data is
	             // requested, so the previous user's values do not linger until the replies
	             // arrive. Login state here is read from the "login" preferences rather than from
	             // AssertLogin.
	             if(action.equals("com.melmevex.login.success")) { 
	            	 name.setText(""); //用户名
	            	 my_integral.setText("");  //我的积分
	            	 my_level.setText("");  //我的级别
	            	 answered_num.setText("0");
	            	 response_time_num.setText("0");
	            	 praise_rate_num.setText("0");
	            	 
	            	 SharedPreferences spref = getSharedPreferences("login", 0);
	            	 boolean isLogin = spref.getBoolean("isLogin", false);
	            	 initView(isLogin);
	            	 getMyAnswer(currentPage1, RequestCode.GET_USER_MYANSWER);
	            	 getMyQuestion(currentPage2, RequestCode.GET_USER_MYQUESTION);
	            	 getUserInfo(RequestCode.GET_USER_INFO);
	            	 
	            	 getMySave(RequestCode.GET_USER_SAVE);
	             }else if(action.equals("com.melmevex.logout.success")) {
	            	 head.setImageResource(R.drawable.avatar);
	            	 name.setText(""); //用户名
	            	 my_integral.setText("");  //我的积分
	            	 my_level.setText("");  //我的级别
	            	 answered_num.setText("0");
	            	 response_time_num.setText("0");
	            	 praise_rate_num.setText("0");
	            	 myAnswer.clear();
	            	 myAnswerOne.clear();
	            	 myAsk.clear();
	            	 myAskOne.clear();
	            	 mySave.clear();
	            	 mySaveOne.clear();
	            	 currentPage1 = 1;
	                 currentPage2 = 1;
	                 currentPage3 = 1;
	                 currentBtnIndex = 0;
	                 preBtnIndex = 0;
	                 index= -1;
	                 // Tab 0 gets the pressed style with black text, and every other tab gets the
	                 // normal style with white text.
	                 for (int i = 0; i < texts.length; i++) {
						if (i != 0) {
							texts[i]
									.setBackgroundResource(R.drawable.myinfo_btn_normal);
							texts[i].setTextColor(Color.parseColor("#FFFFFF"));
						} else {
							texts[0]
									.setBackgroundResource(R.drawable.myinfo_btn_pressed);
							texts[0].setTextColor(Color.parseColor("#000000"));
						}
					}
	                 viewFlipper.setDisplayedChild(currentBtnIndex);
	                 SharedPreferences spref = getSharedPreferences("login", 0);
	            	 boolean isLogin = spref.getBoolean("isLogin", false);
	            	 initView(isLogin);
	            	 
	             }else if(action.equals("com.melmevex.changenickname.success")) {
	            	 getUserInfo(RequestCode.GET_USER_INFO);
	             }else if(action.equals("com.melmevex.change_headicon.success")) {
	            	 getUserInfo(RequestCode.GET_USER_INFO);
	             }
	             else if(action.equals("com.display.child.index")) {
	            	 int position = intent.getIntExtra("index", 0);
	            	 if(position>=0 && position < 4) {
	            		 currentBtnIndex = position;
	            		 for(int i=0; i <texts.length; i++) {
	            			 if(i == position) {
	            				 texts[i]
											.setBackgroundResource(R.drawable.myinfo_btn_pressed);
	    							texts[i].setTextColor(Color.parseColor("#000000"));
	            			 }else{
		            			 texts[i]
										.setBackgroundResource(R.drawable.myinfo_btn_normal);
	    							texts[i].setTextColor(Color.parseColor("#FFFFFF"));
	            			 }
	            		 }
	            		 // Both indexes are made equal so that the next label click compares
	            		 // against this tab.
	            		 preBtnIndex = currentBtnIndex;
	            		 viewFlipper.setDisplayedChild(currentBtnIndex);
	            	 }
	            	 
	             }
	             
	         }     
	   };  
	   
	  // Only these five actions reach onReceive, so any new action must be added both here and in
	  // the branch chain above.
	  IntentFilter myIntentFilter = new IntentFilter();  
	  myIntentFilter.addAction("com.melmevex.login.success");  
	  myIntentFilter.addAction("com.melmevex.logout.success");
	  myIntentFilter.addAction("com.melmevex.changenickname.success");
	  myIntentFilter.addAction("com.melmevex.change_headicon.success");
	  myIntentFilter.addAction("com.display.child.index");
	   registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}
	/**
	 * Looks up both panels and rebinds every view and listener in them on each call, then shows
	 * exactly one panel: the logged-in one when isLogin is true. Because initViewLogin runs every
	 * time, the adapters are rebuilt over the same lists and tab 0 is styled as pressed again.
	 */
	private void initView(boolean isLogin) {
		button_setting  = (ImageView) findViewById(R.id.button_setting);
		LinearLayout lay_myinfo_unlogin_page = (LinearLayout) findViewById(R.id.lay_myinfo_unlogin_page);
		LinearLayout lay_myinfo_login_page = (LinearLayout) findViewById(R.id.lay_myinfo_login_page);
		initViewLogin(lay_myinfo_login_page);
		initViewUnLogin(lay_myinfo_unlogin_page);
		
		if(isLogin){
			
			lay_myinfo_unlogin_page.setVisibility(View.GONE);
			lay_myinfo_login_page.setVisibility(View.VISIBLE);
		}else {
			lay_myinfo_unlogin_page.setVisibility(View.VISIBLE);
			lay_myinfo_login_page.setVisibility(View.GONE);
		}
		
		
		
	}
	
	/**
	 * Tracks a press in a list. On release, if press and release fall on the same row and the
	 * finger moved more than 20 pixels sideways, the question adapter is redrawn. For example,
	 * down at x=40 and up at x=75 on row 3 differ by 35. Returning false leaves the event to the
	 * list, so clicks and scrolling still work.
	 */
	View.OnTouchListener onTouchListenerAsk = new View.OnTouchListener() {
		float x, y;	//按下坐标
		float ux, uy; //松开坐标
		@Override
		public boolean onTouch(View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					ux = event.getX();
					uy = event.getY();
					// pointToPosition gives the row under a point, and index keeps the press row
					// so that other code can read it.
					index = ((ListView) v).pointToPosition((int) x, (int) y);
					int p2 = ((ListView) v).pointToPosition((int) ux, (int) uy);
					if (index == p2) {
						if(Math.abs(x - ux) > 20){
							adapterOtherAsk.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
				}
			return false;
		}
	 }; 
	
	 /**
	  * Same swipe test as onTouchListenerAsk, but it redraws the answer adapter.
	  */
	 View.OnTouchListener onTouchListenerAnswer = new View.OnTouchListener() {
			float x, y;	//按下坐标
			float ux, uy; //松开坐标
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x = event.getX();
						y = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						ux = event.getX();
						uy = event.getY();
						index = ((ListView) v).pointToPosition((int) x, (int) y);
						int p2 = ((ListView) v).pointToPosition((int) ux, (int) uy);
						if (index == p2) {
							if(Math.abs(x - ux) > 20){
								adapterOtherAnswer.notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
					}
				return false;
			}
		 };
		 

		 /**
		  * Attached to the saved list, where a sideways swipe on one row toggles that row's delete
		  * area. Nothing is tracked while the adapter is empty.
		  */
		 View.OnTouchListener onTouchListenerSave = new View.OnTouchListener() {
				float x, y;	//按下坐标
				float ux, uy; //松开坐标
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(adapterOtherSave.getCount() > 0) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							x = event.getX();
							y = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							ux = event.getX();
							uy = event.getY();
							index = ((ListView) v).pointToPosition((int) x, (int) y);
							int p2 = ((ListView) v).pointToPosition((int) ux, (int) uy);
							if (index == p2) {
								// Worked case: a press at x=200 and a release at x=150 on row 4
								// give a distance of 50, which is above 20, so row 4's delete area
								// flips. A tap that drifts 10 pixels leaves it unchanged.
								if(Math.abs(x - ux) > 20){
									adapterOtherSave.setIndex(index);
									// getChildAt counts only the rows on screen, so the first
									// visible position is subtracted. With row 4 and first visible
									// position 2, the view is child 2. A row scrolled off screen
									// gives null and is skipped.
									View ll = ((ListView) v).getChildAt(index - ((ListView) v).getFirstVisiblePosition());
									if(ll!=null) {
										 int isshow = ll.findViewById(R.id.delete_ll).getVisibility();
										 if(isshow== View.VISIBLE) {
											 ll.findViewById(R.id.delete_ll).setVisibility(View.GONE);
										 }else {
											 ll.findViewById(R.id.delete_ll).setVisibility(View.VISIBLE);
										 }
									}
									// Cleared so that a later pull-to-refresh on the saved list
									// does not try to hide this row.
									index = -1;
								}
							}
							break;
						default:
							break;
						}
					}
				return false;
				}
			 };
	/**
	 * Receives every network reply. HttpReqData is given this handler and a RequestCode, which
	 * arrives as msg.what with the parsed result in msg.obj.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply, whatever its code, ends the load-more footer and refresh spinner on all
			// three lists, because the handler does not track which list made the request.
			super.handleMessage(msg);
			 //停止加载更多
			 myanswer_listView.onLoadMoreComplete();
			 myask_listView.onLoadMoreComplete();
			 mysave_listView.onLoadMoreComplete();
			 //停止刷新
			 myanswer_pull_refresh_view.setRefreshing(false);
			 myask_pull_refresh_view.setRefreshing(false);
			 mysave_pull_refresh_view.setRefreshing(false);
			switch (msg.what) {
			case RequestCode.GET_USER_INFO:
				// A null obj leaves the header as it was.
				if(msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// Profile fields are also saved to preferences and broadcast before the views
					// are filled.
					saveMyInfo(map);
					name.setText(map.get("nickname")); //用户名
	            	 my_integral.setText(map.get("credit"));  //我的积分
	            	 my_level.setText(map.get("level"));  //我的级别
	            	 String answer_count = map.get("answer_count");
	            	 // A blank value, a missing key or the text "null" all display as 0; for
	            	 // example, a reply without answer_count shows 0.
	            	 if("".equals(answer_count) || "null".equals(answer_count) || answer_count==null){
	            		 answer_count ="0";
	            	 }
	            	 answered_num.setText(answer_count+"");
	            	 String subgame_count = map.get("subgame_count");
	            	 if("".equals(subgame_count) || "null".equals(subgame_count) || subgame_count==null){
	            	 }
	            	 // The three statistic blocks are made visible once profile data has arrived.
	            	 answered_ll.setVisibility(View.VISIBLE);
	            	 response_time_ll.setVisibility(View.VISIBLE);
	            	 praise_rate_ll.setVisibility(View.VISIBLE);
	            	 // Passes the photo value and the default avatar drawable to DisplayImage for
	            	 // the round head view.
	            	 DisplayImage displayImage = new DisplayImage(MyInfoActivity.this);
	            	 displayImage.displayImage(map.get("photo"), head, R.drawable.avatar);
				}
				break;
			// Reply to a first load or a refresh. Page 1 replaces the list, while later pages
			// append. An empty page still leaves load-more enabled.
			case RequestCode.GET_USER_MYANSWER:
				if(msg.obj != null) {
					if(currentPage1 == 1) {
						myAnswer.clear();
					}
					// The reply list itself becomes myAnswerOne and is emptied after its rows are
					// copied into myAnswer.
					myAnswerOne = (ArrayList<HashMap<String, String>>) msg.obj;
					 if(myAnswerOne == null || myAnswerOne.isEmpty()) {
						 myanswer_listView.setCanLoadMore(true);
					 }else{
						 if(myAnswerOne != null && !myAnswerOne.isEmpty()){
								myanswer_listView.setCanLoadMore(true);
								myAnswer.addAll(myAnswerOne);
								myAnswerOne.clear();
								// The adapter is handed the accumulated list again and redrawn.
								adapterOtherAnswer.setData(myAnswer);
								 adapterOtherAnswer.notifyDataSetChanged();
						 }
					 }
				}
				break;
			 // Load-more reply. An empty page turns load-more off, so if page 4 comes back empty
			 // the footer stops asking for page 5. A non-empty page is appended and keeps
			 // load-more on.
			 case RequestCode.GET_USER_MYANSWER_AGAIN:
				 if(msg.obj != null) {
					 if(currentPage1 == 1) {
							myAnswer.clear();
						}
					 myAnswerOne = (ArrayList<HashMap<String, String>>) msg.obj;
					 if(myAnswerOne == null || myAnswerOne.isEmpty()) {
						 myanswer_listView.setCanLoadMore(false);
					 }else{
						 if(myAnswerOne != null && !myAnswerOne.isEmpty()){
								myanswer_listView.setCanLoadMore(true);
								myAnswer.addAll(myAnswerOne);
								myAnswerOne.clear();
								adapterOtherAnswer.setData(myAnswer);
								 adapterOtherAnswer.notifyDataSetChanged();
						 }
					 }
				 }
				 break;
			// Same flow as the answer case, applied to the question list and keyed by
			// currentPage2.
			case RequestCode.GET_USER_MYQUESTION:
				if(msg.obj != null) {
					if(currentPage2 == 1) {
						myAsk.clear();
					}
					myAskOne = (ArrayList<HashMap<String, String>>) msg.obj;
					 if(myAskOne == null || myAskOne.isEmpty()) {
						 myask_listView.setCanLoadMore(true);
					 }else{
						 if(myAskOne != null || !myAskOne.isEmpty()){
								myask_listView.setCanLoadMore(true);
								myAsk.addAll(myAskOne);
								myAskOne.clear();
								adapterOtherAsk.setData(myAsk);
								adapterOtherAsk.notifyDataSetChanged();
						}
					 }
				}
				break;
			 // Load-more reply for questions, where an empty page stops further paging.
			 case RequestCode.GET_USER_MYQUESTION_AGAIN:
				 if(msg.obj != null) {
					 if(currentPage2 == 1) {
							myAsk.clear();
						}
					 myAskOne = (ArrayList<HashMap<String, String>>) msg.obj;
					 if(myAskOne == null || myAskOne.isEmpty()) {
						 myask_listView.setCanLoadMore(false);
					 }else{
						if(myAskOne == null && (myAskOne.isEmpty())) {
							 break;
						}
						 myask_listView.setCanLoadMore(true);
						 myAsk.addAll(myAskOne);
						 myAskOne.clear();
						 adapterOtherAsk.setData(myAsk);
						 adapterOtherAsk.notifyDataSetChanged();
					 }
				 }
				 break;
			 // The saved list is not paged: every reply replaces mySave whole, and load-more stays
			 // enabled.
			 case RequestCode.GET_USER_SAVE:
				 if(msg.obj != null) {
					 mySave.clear();
					 mySaveOne = (ArrayList<HashMap<String, String>>) msg.obj;
					 if(mySaveOne == null && (mySaveOne.isEmpty())) {
						 mysave_listView.setCanLoadMore(true);
					 }else{
						 mysave_listView.setCanLoadMore(true);
						 mySave.addAll(mySaveOne);
						 mySaveOne.clear();
						 adapterOtherSave.setData(mySave);
						 adapterOtherSave.notifyDataSetChanged();
					 }
					 
				 }
				 break;
				 
			 // Reply to suscriptionQA. A code of 0 takes the row at deleteSaveOneIndex out of the
			 // adapter and, if that row is still on screen, hides its delete area. Any other code
			 // only shows a failure toast.
			 case RequestCode.ADD_SUBSCRIPTION_QA:
				 if(msg.obj != null) {
					 HashMap hmt = (HashMap) msg.obj;
					 int retCode = (Integer) hmt.get("code");
					 if(retCode==0) {
						 Toast toast = Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG);
						 toast.setGravity(Gravity.CENTER, 0, 0);
						 toast.show();
						 adapterOtherSave.removeItem(deleteSaveOneIndex);
						 if(deleteSaveOneIndex != -1) {
							 // The row index is turned into a child index by subtracting the first
							 // visible position, the same way the touch listener does.
							 View ll = mysave_listView.getChildAt(deleteSaveOneIndex - mysave_listView.getFirstVisiblePosition());
							 if(ll!=null) {
								 ll.findViewById(R.id.delete_ll).setVisibility(View.GONE);
								 adapterOtherSave.notifyDataSetChanged();
							 }
							 
						 }
					 }else{
						 Toast toast = Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_LONG);
						 toast.setGravity(Gravity.CENTER, 0, 0);
						 toast.show();
					 }
					 
				 }
				 break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Binds the logged-in panel: header, statistics, tab labels, the three swipe-refresh lists
	 * with their adapters, and the clicks that open other screens. It runs on every initView call,
	 * so listeners and adapters are replaced each time rather than added.
	 */
	private void initViewLogin(View tabcontent) {
		head = (CircleImageView) tabcontent.findViewById(R.id.head);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInfoActivity.this, SelfInfoPage.class));
			}
		});
		info_pic = (ImageView) tabcontent.findViewById(R.id.info_pic);
		
		name = (TextView) tabcontent.findViewById(R.id.name);
		name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent=new Intent(MyInfoActivity.this,ModifyNickname.class);
			    startActivity(intent);
			}
		});
		my_integral = (TextView) tabcontent.findViewById(R.id.my_integral);
		my_level = (TextView) tabcontent.findViewById(R.id.my_level);
		
		market =(TextView) tabcontent.findViewById(R.id.market);
		manage_back =(TextView) tabcontent.findViewById(R.id.manage_back);
		my_info= (TextView) tabcontent.findViewById(R.id.my_info);
		my_answer= (TextView) tabcontent.findViewById(R.id.my_answer);
		my_question= (TextView) tabcontent.findViewById(R.id.my_question);
		my_save = (TextView) tabcontent.findViewById(R.id.my_save);
		
		lay_myinfo = (LinearLayout) tabcontent.findViewById(R.id.lay_myinfo);
 		// Statistic views are bound here, before any GET_USER_INFO reply can fill them.
 		initMyInfoView(lay_myinfo);
		viewFlipper = (ViewFlipper) tabcontent.findViewById(R.id.viewFlipper);
		viewFlipper.setFocusableInTouchMode(false);
		viewFlipper.setFocusable(false);
		
		myanswer_pull_refresh_view = (SwipeRefreshLayout) tabcontent.findViewById(R.id.myanswer_pull_refresh_view);
		myanswer_listView = (LoadMoreListView) tabcontent.findViewById(R.id.myanswer_listView);
		
		myask_pull_refresh_view = (SwipeRefreshLayout) tabcontent.findViewById(R.id.myask_pull_refresh_view);
		myask_listView = (LoadMoreListView) tabcontent.findViewById(R.id.myask_listView);
		
		mysave_pull_refresh_view = (SwipeRefreshLayout) tabcontent.findViewById(R.id.mysave_pull_refresh_view);
		mysave_listView = (LoadMoreListView) tabcontent.findViewById(R.id.mysave_listView);
		
		myanswer_pull_refresh_view.setColorScheme(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
		myask_pull_refresh_view.setColorScheme(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
		mysave_pull_refresh_view.setColorScheme(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
		

		// Load-more on answers raises currentPage1 first, so the request asks for the next page.
		// From page 1 it asks for page 2, and that reply is appended.
		myanswer_listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// 加载下一页
				currentPage1 = currentPage1 + 1;
				getMyAnswer(currentPage1, RequestCode.GET_USER_MYANSWER_AGAIN);
			}
		});
		myask_listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				currentPage2 = currentPage2 + 1;
				getMyQuestion(currentPage2, RequestCode.GET_USER_MYQUESTION_AGAIN);
			}
		});
		// Refreshing answers restarts at page 1, which makes the handler clear the list before
		// adding the reply.
		myanswer_pull_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
		    	       currentPage1 = 1;
		    	       getMyAnswer(currentPage1, RequestCode.GET_USER_MYANSWER);
			}
		});
		
		
		
		// The question refresh waits 2000 ms before resetting currentPage2 to 1 and sending the
		// request. The spinner keeps turning until the reply reaches mHandler.
		myask_pull_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
		    myask_pull_refresh_view.postDelayed(new Runnable(){   
    	    public void run() {
    	    	       currentPage2 = 1;
      	    	       getMyQuestion(currentPage2, RequestCode.GET_USER_MYQUESTION);
    	    }   
		}, 2000);  
	}
});
		
		// Before reloading, the delete area opened on the row at index is hidden and the adapter
		// redrawn. The saved list is then requested again after 2000 ms.
		mysave_pull_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(index != -1) {
					View v = mysave_listView.getChildAt(index);
					if(v!=null) {
						 View vv = v.findViewById(R.id.delete_ll);
						 if(vv!=null) {
							 vv.setVisibility(View.GONE);
						 }
					}
				}
				adapterOtherSave.notifyDataSetChanged();
				 mysave_pull_refresh_view.postDelayed(new Runnable(){   
			    	    public void run() {
			    	    	       getMySave(RequestCode.GET_USER_SAVE);
			    	    }   
					}, 2000);
			}
		});

		
		
		
		// Tab labels are wired first so that texts[0] exists before it is styled as the pressed
		// tab.
		setLoginAllClick();
		texts[0].setBackgroundResource(R.drawable.myinfo_btn_pressed);
		texts[0].setTextColor(Color.parseColor("#000000"));
		// Each adapter wraps the activity's list directly, so the handler only has to fill the
		// list and call setData and notifyDataSetChanged. setBtnIndex tells the adapter which list
		// it serves: 1 for questions, 2 for answers, 3 for saved items.
		adapterOtherAsk = new MyInfoOtherAdapter(this, myAsk);
		myask_listView.setAdapter(adapterOtherAsk);
		adapterOtherAsk.setBtnIndex(1);
		myask_listView.setOnItemClickListener(new ListItemClick());
		// Deleting a question or an answer only removes it from the adapter; no request is sent.
		adapterOtherAsk.setonItemClickDeletedInterface(new onItemClickDeletedInterface() {
			
			@Override
			public void setonItemClickDelete(int position, String aid) {
				adapterOtherAsk.removeItem(position);
			}
		});
	
		
		adapterOtherAnswer = new MyInfoOtherAdapter(this, myAnswer);
		myanswer_listView.setAdapter(adapterOtherAnswer);
		adapterOtherAnswer.setBtnIndex(2);
		myanswer_listView.setOnItemClickListener(new ListItemClick());
		adapterOtherAnswer.setonItemClickDeletedInterface(new onItemClickDeletedInterface() {
			@Override
			public void setonItemClickDelete(int position, String aid) {
				adapterOtherAnswer.removeItem(position);
				
				
			}
		});
		
		
		adapterOtherSave = new MyInfoOtherAdapter(this, mySave);
		mysave_listView.setAdapter(adapterOtherSave);
		adapterOtherSave.setBtnIndex(3);
		
		// Only the saved list gets the swipe listener that reveals each row's delete area.
		mysave_listView.setOnTouchListener(onTouchListenerSave);
		mysave_listView.setOnItemClickListener(new ListItemClick());
		// Deleting a saved item goes to the server, and the row stays until the
		// ADD_SUBSCRIPTION_QA reply reports code 0.
		adapterOtherSave.setonItemClickDeletedInterface(new onItemClickDeletedInterface() {
			
			@Override
			public void setonItemClickDelete(int position, String aid) {
				deleteSaveOneIndex = position;
				suscriptionQA(aid);
			}
		});
		
		
		
		button_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(MyInfoActivity.this,SettingsActivity.class);
				 startActivity(intent);
				
			}
		});
		
		
	}
	//删除收藏问题
	private void suscriptionQA(String aid) {
		// POSTs the uid, the item id and type=question. The reply comes back to mHandler as
		// ADD_SUBSCRIPTION_QA.
		String link = "http://app.gameqa.example/user/sub";
		SharedPreferences sPref = getSharedPreferences(
				"saveUid", 0);
		String uid = sPref.getString("uid", "");
		String params = "uid="+uid+"&id="+aid+"&type=question";
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				RequestCode.ADD_SUBSCRIPTION_QA);
		hrd.startPostReq();
	}

	/**
	 * Binds the three statistic blocks (answers, response time and praise rate) from inside
	 * lay_myinfo. Later code changes only the num fields and the containers' visibility.
	 */
	private void initMyInfoView(LinearLayout lay_myinfo) {
		
		answered_ll = (LinearLayout) lay_myinfo.findViewById(R.id.answered_ll);
		answered_icon = (ImageView) lay_myinfo.findViewById(R.id.answered_icon);
		answered_title = (TextView) lay_myinfo.findViewById(R.id.answered_title);
		answered_des = (TextView) lay_myinfo.findViewById(R.id.answered_des);
		answered_num = (TextView) lay_myinfo.findViewById(R.id.answered_num);
		answered_unit = (TextView) lay_myinfo.findViewById(R.id.answered_unit);

		response_time_ll = (LinearLayout) lay_myinfo.findViewById(R.id.response_time_ll);
		response_time_icon = (ImageView) lay_myinfo.findViewById(R.id.response_time_icon);
		response_time_title = (TextView) lay_myinfo.findViewById(R.id.response_time_title);
		response_time_des = (TextView) lay_myinfo.findViewById(R.id.response_time_des);
		response_time_num = (TextView) lay_myinfo.findViewById(R.id.response_time_num);
		response_time_unit= (TextView) lay_myinfo.findViewById(R.id.response_time_unit);
		
		praise_rate_ll = (LinearLayout) lay_myinfo.findViewById(R.id.praise_rate_ll);
		praise_rate_icon = (ImageView) lay_myinfo.findViewById(R.id.praise_rate_icon);
		praise_rate_title = (TextView) lay_myinfo.findViewById(R.id.praise_rate_title);
		praise_rate_des = (TextView) lay_myinfo.findViewById(R.id.praise_rate_des);
		praise_rate_num = (TextView) lay_myinfo.findViewById(R.id.praise_rate_num);
		praise_rate_unit= (TextView) lay_myinfo.findViewById(R.id.praise_rate_unit);
	}

	/**
	 * Requests the profile for the uid stored in "saveUid". accesCode becomes msg.what in
	 * mHandler.
	 */
	private void getUserInfo(int accesCode) {
		String link = "http://app.gameqa.example/user/userinfo";
		SharedPreferences sPref = getSharedPreferences(
				"saveUid", 0);
		String uid = sPref.getString("uid", "");
		String params = "uid="+uid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				accesCode);
		hrd.startPostReq();
	}
	/**
	 * Requests one answer page. The parameter shadows the field, so the caller chooses the page,
	 * and the reply code decides whether the handler replaces or appends; for example,
	 * GET_USER_MYANSWER_AGAIN is used for load-more.
	 */
	private void getMyAnswer(int currentPage1, int accesCode){
		String link = "http://app.gameqa.example/ask/myanswer";
		SharedPreferences sPref = getSharedPreferences(
				"saveUid", 0);
		String uid = sPref.getString("uid", "");
		String params = "uid="+uid+"&page="+currentPage1;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				accesCode);
		hrd.startPostReq();
	}
	
	/**
	 * Same as getMyAnswer, but for the question list and with page placed before uid.
	 */
	private void getMyQuestion(int currentPage2, int accesCode) {
		String link = "http://app.gameqa.example/ask/asklist";
		SharedPreferences sPref = getSharedPreferences(
				"saveUid", 0);
		String uid = sPref.getString("uid", "");
		String params = "page="+currentPage2+"&uid="+uid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				accesCode);
		hrd.startPostReq();
		
	}
	/**
	 * Requests the whole saved-question list, with no page number sent.
	 */
	private void getMySave(int accesCode) {
		String link = "http://app.gameqa.example/user/subquestion";
		SharedPreferences sPref = getSharedPreferences(
				"saveUid", 0);
		String uid = sPref.getString("uid", "");
		String params = "uid="+uid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				accesCode);
		hrd.startPostReq();
		
	}
	
	
	/**
	 * Wires the two header links and the four tab labels. Each label is stored in texts with its
	 * index as content description, which the shared click listener parses back to find the tab.
	 */
	private void setLoginAllClick() {
		// market opens the login screen and manage_back opens the registration screen.
		market.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 Intent mIntent = new  Intent();
			     mIntent.setClass(MyInfoActivity.this, LoginActivity.class);
				 MyInfoActivity.this.startActivity(mIntent);
			}
		});
		
		manage_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent mIntent = new  Intent();
			     mIntent.setClass(MyInfoActivity.this, RegisterActivity.class);
				 MyInfoActivity.this.startActivity(mIntent);
				
			}
		});
		
		
		
		for (int i = 0; i < texts.length; i++) {
			switch (i) {
			case 0:
				texts[i] = my_info;
				break;
			case 1:
				texts[i] = my_answer;
				break;
			case 2:
				texts[i] = my_question;
				break;
			case 3:
				texts[i] = my_save;
				break;
			}
			// The index is stored as text, for example "2" for my_question, and onClick reads it
			// back.
			texts[i].setContentDescription(""+i);
			texts[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView vv = (TextView) v;
					
					String description = ""+vv.getContentDescription();
					currentBtnIndex = Integer.valueOf(description);
					// Example: with tab 0 shown, tapping my_save gives 3, so label 3 turns pressed
					// with black text, label 0 turns normal with white text, and the flipper shows
					// child 3. Tapping the tab already shown only toasts its label.
					if(preBtnIndex != currentBtnIndex ) {
						texts[currentBtnIndex]
								.setBackgroundResource(R.drawable.myinfo_btn_pressed);
							texts[currentBtnIndex].setTextColor(Color.parseColor("#000000"));
						texts[preBtnIndex]
								.setBackgroundResource(R.drawable.myinfo_btn_normal);
						texts[preBtnIndex].setTextColor(Color.parseColor("#FFFFFF"));
						
						preBtnIndex = currentBtnIndex;
						changeAdapterView(currentBtnIndex);
					}else{
						Toast.makeText(MyInfoActivity.this,  vv.getText().toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	
	/**
	 * Tab index and flipper child index are the same, so index 2 shows the question list.
	 */
	private void changeAdapterView(int currentBtnIndex) {
			viewFlipper.setDisplayedChild(currentBtnIndex);
	}
	
	/**
	 * Binds the logged-out panel's login and register controls and sets their click handlers.
	 */
	private void initViewUnLogin(View tabcontent) {
		
		login = (Button) tabcontent.findViewById(R.id.login);
		register = (TextView) tabcontent.findViewById(R.id.register);
		setUnLoginAllClick();
		
	}


	/**
	 * 填充未登陆情况下监听器
	 */
	private void setUnLoginAllClick() {
		login.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
 				Intent mIntent = new  Intent();
			     mIntent.setClass(MyInfoActivity.this, LoginActivity.class);
				 MyInfoActivity.this.startActivity(mIntent);
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent mIntent = new  Intent();
			     mIntent.setClass(MyInfoActivity.this, RegisterActivity.class);
				 MyInfoActivity.this.startActivity(mIntent);
				
			}
		});
		
	}
	private void getListViewFootView() {
		
	}
	
/**
 * Stores nickname and photo in the "saveUid" preferences, the same file that holds uid, then
 * broadcasts com.melmevex.getInfo.success so other screens can reread them. A null map does
 * nothing.
 */
public void saveMyInfo(HashMap<String, String> info){
		
		if(info!=null) {
			String  nickname = info.get("nickname");
			String  photo =  info.get("photo");
			SharedPreferences userInfo = getSharedPreferences(
					"saveUid", 0);
			userInfo.edit().putString("nickname", nickname).commit();
			userInfo.edit().putString("photo", photo).commit();
			Intent mIntent = new  Intent("com.melmevex.getInfo.success");
			sendBroadcast(mIntent);
		}
		
	}

	/**
	 * Pages the answer list only while tab 1 is showing; on other tabs the footer event does
	 * nothing.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		switch (currentBtnIndex) {
		case 1:
			currentPage1++;
			getMyAnswer(currentPage1,RequestCode.GET_USER_MYANSWER_AGAIN);
			break;
		default:
			break;
		}
	}
	 /**
	  * Pause and resume are forwarded to StatService so it can count time spent on this screen.
	  */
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
	 
	 
	 /**
	  * Unregisters the receiver that registerLogin set up once in onCreate, pairing with that call
	  * before the activity goes away.
	  */
	 @Override
		protected void onDestroy() {			
			unregisterReceiver(mBroadcastReceiver);
			super.onDestroy();
		}

	/**
	 * Opens QAactivity for the tapped row, passing its "aid" and the stored uid. The data list is
	 * picked by the current tab: 1 for answers, 2 for questions, 3 for saved items.
	 */
	class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			String aid = null;
			ArrayList<HashMap<String, String>> mData = null;
			switch (currentBtnIndex) {
			case 1:
				mData = adapterOtherAnswer.getData();
				break;
			case 2:
				mData = adapterOtherAsk.getData();
				break;
			case 3:
				mData = adapterOtherSave.getData();
				break;
			default:
				break;
			}
			// A position equal to the adapter's count lies past the last data row and is ignored;
			// with 10 rows, position 10 returns here.
			if((currentBtnIndex== 1) &&  (arg2 == adapterOtherAnswer.getCount())) {
				return;
			}else if(currentBtnIndex== 2 && (arg2 == adapterOtherAsk.getCount())){
				return;
			}else if(currentBtnIndex== 3 && (arg2 == adapterOtherSave.getCount())){
				return;
			}
				
				 aid = mData.get(arg2).get("aid");
				 String uid = getSharedPreferences("saveUid", 0).getString("uid", "");
				 Intent mIntent = new Intent();
				 mIntent.setClass(MyInfoActivity.this, QAactivity.class);
				 mIntent.putExtra("aid", aid);
				 mIntent.putExtra("uid", uid);
				 startActivity(mIntent);
			
		}

	}
	
	/**
	 * Callback the adapters use to report a delete tap with the row position and the item's aid.
	 * This activity decides whether that means a local removal or a server request.
	 */
	public interface onItemClickDeletedInterface {
		void setonItemClickDelete(int position,String aid);
	}

}
