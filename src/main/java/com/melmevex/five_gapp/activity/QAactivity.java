/*
 * Shows one question with its answers. On create it posts a detail request for the "aid" extra of
 * the launching intent, and the result comes back through mHandler. The handler fills the question
 * header and picture strip, pulls the accepted answer out of the answer list into its own row, and
 * inflates the remaining answers below it; pull-to-refresh repeats the same request. Each answer
 * row handles its own touches: a tap opens ChatActivity for that answer, and a leftward swipe
 * opens a popup. The popup's praise button posts a second request, and its result returns through
 * the same handler, which raises the like count on the row stored in lastZanView. QData, mData and
 * acceptAnswer are replaced on each detail response and read later by the click handlers.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.CustomProgressDialog;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class QAactivity extends Activity {
	
	private ImageButton button_return = null;
	private ImageButton options = null;
	private TextView top_title = null;
	private TextView q_a_question_title = null;
	private TextView ask_time = null;
	private TextView label_game_name = null;
	
	private ImageButton i_want_reply = null;
	
	private DisplayImage mDisplayImage = null;
	/**
	 * Launching intent, kept from onCreate; its "aid" extra names the question for every detail
	 * request and for the options and reply screens.
	 */
	private Intent saveIntent = null;
	
	//有关问题描述中现实图片
	private HorizontalScrollView descrip_pic_column = null;
	private LinearLayout descrip_pics = null;
	/**
	 * Replaced by the list from QData on each load; the same list goes to the full-screen viewer,
	 * so each thumbnail's tag is a position in it.
	 */
	private ArrayList<String> imgUrls = new ArrayList<String>();
	
	private LayoutInflater minflater = null;
	
	/**
	 * Never changed in this class, so the first load and every refresh both ask for page 1.
	 */
	private int currentPage = 1;
	
	/**
	 * Whole parsed response: "q" holds the question map and "a" the answer list.
	 */
	private HashMap<String, Object> QAData = new HashMap<String, Object>();
	private HashMap<String, Object> QData = new HashMap<String, Object>();
	/**
	 * Answers other than the accepted one; answer row tags are indexes into this list, so it must
	 * match the rows on screen.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Set only by selectAcceptA, and only when a response contains an accepted answer; otherwise
	 * the previous value stays.
	 */
	private HashMap<String, String> acceptAnswer = null;
	private LinearLayout be_adopted_row = null;
	
	private LinearLayout other_answers = null;
	
	private boolean haveSearchedAccept = false;
	
	/**
	 * Asker's uid from the question map; ToAnswerClick compares it with the logged-in uid to
	 * refuse answering one's own question.
	 */
	private String askUid = "";
	
	private SwipeRefreshLayout mPullToRefreshView = null;
	
	private RelativeLayout bottom_column = null;
	
	/**
	 * Question title, passed on as "content" to OptionsActivity; empty until the first response
	 * arrives.
	 */
	private String questionContent = "";
	
	/**
	 * Most recent popup from leftSlidePopUp; the praise-success and report paths dismiss it, so
	 * they rely on a popup having been shown.
	 */
	private PopupWindow pop = null;
	
	//记录最后一个点了赞的view
	private LinearLayout lastZanView = null;
	
	/**
	 * Created in initData and dismissed on every detail response, including refreshes.
	 */
	private CustomProgressDialog customProgress = null;
	
	/**
	 * Created with the activity on the main thread, so its callbacks can update views; HttpReqData
	 * delivers results here with msg.what set to the request code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case RequestCode.GET_QA_PAGE_GET_QA:// 网络请求成功
				// The refresh spinner and dialog are cleared before the null check, so even an
				// empty result ends the loading state.
				mPullToRefreshView.setRefreshing(false);
				
				customProgress.dismissDialog();
				
				if (msg.obj != null) {
					
					QAData = (HashMap<String, Object>) msg.obj;
					
					// QData must be assigned before initQ_Detail, which reads every header field
					// from it.
					QData = (HashMap<String, Object>) QAData.get("q");
					
					initQ_Detail();
					
					// selectAcceptA removes the accepted answer from this list in place, so
					// loadOthersAnswers afterwards draws only the rest, and row tags index the
					// shortened list.
					mData = (ArrayList<HashMap<String, String>>) QAData.get("a");
					
					//判断是否显示被采纳的答案
					if(selectAcceptA(mData)){
						//显示被采纳的答案
						loadAcceptAnswer();
						haveSearchedAccept = true;
					}
					
					//在sv里面显示其它回答
					loadOthersAnswers();
				}
					break;
			case RequestCode.PRAISE_ANSWER:
				if (msg.obj != null) {
					HashMap<String, Object>  map = (HashMap<String, Object>) msg.obj;
					// Code 0 means the praise was recorded; any other code shows the server's
					// "msg" after the failure text.
					int retCode = (Integer) map.get("code");
					if (retCode == 0) {
						// 显示点赞成功信息
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.praise_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						pop.dismiss();
						
						//改变上次点了赞的view的赞个数
						if(lastZanView != null){
							// lastZanView is the row whose popup was opened, so its count goes up
							// by one, e.g. "4" becomes "5"; an empty count text is left unchanged.
							TextView zan_num = (TextView) lastZanView.findViewById(R.id.zan_num);
							
							if(zan_num != null){
								String s = zan_num.getText().toString();
								if(!TextUtils.isEmpty(s)){
									int int_num = Integer.parseInt(s);
									zan_num.setText(String.valueOf(int_num+1));
								}
							}
						}
					}else {
						String errmsg = (String) map.get("msg"); 
						 // 显示点赞失败信息
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.praise_failed)+":"+errmsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} 
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be stored before initData, because requestQA reads its "aid" extra.
		saveIntent = getIntent();
		
		setContentView(R.layout.quest_answer);
		// initView has to run first: the request callback and setFullScrollHeight both use views
		// it looks up.
		initView();
		initData();
		
		//让返回按钮获取焦点
		button_return.setFocusable(true); 
		button_return.setFocusableInTouchMode(true);
		button_return.requestFocus();
	}
	
	public void initView(){
		
		button_return = (ImageButton) findViewById(R.id.button_return);
		options = (ImageButton) findViewById(R.id.options);
		top_title = (TextView) findViewById(R.id.alter_title);
		q_a_question_title = (TextView) findViewById(R.id.qa_title);
		descrip_pic_column = (HorizontalScrollView) findViewById(R.id.descrip_pic_column);
		descrip_pics = (LinearLayout) findViewById(R.id.descrip_pics);
		label_game_name = (TextView) findViewById(R.id.label_game_name);
		ask_time = (TextView) findViewById(R.id.ask_time);
		bottom_column = (RelativeLayout) findViewById(R.id.bottom_column);
		
		be_adopted_row = (LinearLayout) findViewById(R.id.be_adopted_row);
		other_answers = (LinearLayout) findViewById(R.id.other_answers);
		
		mPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);
		
		i_want_reply = (ImageButton) findViewById(R.id.i_want_reply);
		i_want_reply.setOnClickListener(new ToAnswerClick());
		
		button_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		options.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// Status is read from the last loaded question map.
				mIntent.putExtra("aid", saveIntent.getStringExtra("aid"));
				mIntent.putExtra("content", QAactivity.this.questionContent);
				mIntent.putExtra("status", (Integer) QData.get("status"));
				mIntent.setClass(QAactivity.this, OptionsActivity.class);
				startActivity(mIntent);
			}
		});
		
		// Shared by both answer loaders to inflate answer_item rows.
		minflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		mDisplayImage = new DisplayImage(this);
		
		//设置下拉进行的刷新样式
		mPullToRefreshView.setColorScheme(android.R.color.holo_purple,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		
		// A refresh uses the same request code, so its response takes the same path and replaces
		// the header and all answer rows.
		mPullToRefreshView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				requestQA(currentPage, RequestCode.GET_QA_PAGE_GET_QA);
			}
		});
	}
	
	public void initData(){
		customProgress = new CustomProgressDialog(this);
		customProgress.showDialog("");
		// The request is asynchronous; the page fills in only when mHandler receives the result.
		requestQA(currentPage, RequestCode.GET_QA_PAGE_GET_QA);
		
		//动态设置下拉刷新的高度
		setFullScrollHeight();
	}
	
	/**
	 * 首次绘制前将下拉刷新区域的高度减去底部栏的高度
	 */
	@SuppressWarnings("deprecation")
	public void setFullScrollHeight(){
		// Heights are 0 until layout, so the listener waits for a positive height, then removes
		// itself so the shrink happens once. Example: a 1200 px refresh area and a 150 px bottom
		// bar give 1050 px. Returning true lets the frame draw either way.
		ViewTreeObserver vto = mPullToRefreshView.getViewTreeObserver(); 
		
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				int height = bottom_column.getHeight();
				int listHeight = mPullToRefreshView.getHeight();
				
				if(listHeight > 0){
					mPullToRefreshView.getViewTreeObserver().removeOnPreDrawListener(this);
					
					RelativeLayout.LayoutParams params = (LayoutParams) mPullToRefreshView.getLayoutParams();
					params.height = listHeight - height;
					
					mPullToRefreshView.setLayoutParams(params);
				}
				
				return true;
			}
		});
	}
	
	/**
	 * 界面上显示问问题主要信息
	 */
	public void initQ_Detail(){
		if(QData != null){
			askUid = (String) QData.get("uid");
			
			// The title is the asker's nickname followed by the his_ask string.
			top_title.setText(QData.get("nickname")+getString(R.string.his_ask));
			
			questionContent = (String) QData.get("title");
			
			q_a_question_title.setText(questionContent);
			//添加问题描述中的图片
			addDescriptionUrls();
			
			ask_time.setText((String)QData.get("quest_date"));
			
			label_game_name.setText((String)QData.get("gname"));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// StatService calls are paired in onPause and onResume so the page's visit time is
		// tracked.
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
	 * 加载问题的描述图片地址列表
	 */
	@SuppressWarnings("unchecked")
	public void addDescriptionUrls(){
		
		// If the question map has no "imgUrls" list, the field becomes null and the strip is left
		// as it was.
		imgUrls = (ArrayList<String>) QData.get("imgUrls");
		
		if(imgUrls != null){
			// Clears earlier thumbnails so a refresh does not append duplicates.
			descrip_pics.removeAllViews();

			for(int i=0;i<imgUrls.size();i++){
				// Inside the loop, so the strip becomes visible only when at least one URL exists.
				descrip_pic_column.setVisibility(View.VISIBLE);
				String aUrl = imgUrls.get(i);
				
				ImageView image = new  ImageView(this);  
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);  
				image.setAdjustViewBounds(true);
				// The tag is the thumbnail's index, so the viewer opens at the tapped image; the
				// third thumbnail carries 2.
				image.setTag(i);
				
				// Raw pixels, not dp, unlike the paddings computed by calculatePadding.
				params.leftMargin = 20;
				
				descrip_pics.addView(image, params); 
				
				mDisplayImage.displayImage(aUrl, image);
				
				image.setClickable(true);
				
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						
						int index = (Integer) v.getTag();
						
						mIntent.putExtra("currentIndex", index);
						mIntent.putStringArrayListExtra("imgs_path", imgUrls);
						mIntent.setClass(QAactivity.this, FullScreenImages.class);
						startActivity(mIntent);
					}
				});
			}
		}
	}
	
	//请求网络，获取问问题回答的数据
	private void requestQA(int page, int requestCode){
		String link = "http://app.qa-portal.example/ask/questiondetail";
		String aid = saveIntent.getStringExtra("aid");
		
		AssertLogin assertLogin = new AssertLogin(this);
		String uid = assertLogin.getUid();
		
		// Form body with the question id, the current user's uid and the page; HttpReqData posts
		// it and reports to mHandler under requestCode.
		String params = "aid="+aid+"&uid="+uid+"&page="+page;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	//请求点赞号召
	private void praiseAnswer(String uid, String wid){
		String link = "http://app.qa-portal.example/ask/questattitude";
		// The result reaches mHandler under PRAISE_ANSWER, which updates the row stored in
		// lastZanView.
		String params = "wid="+wid+"&uid="+uid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.PRAISE_ANSWER);
		hrd.startPostReq();
	}
	
	/**
	 * 在请求回来的数据列表中选择是否拥有被采纳的回答
	 * 被采纳的回答被记录在 private HashMap<String, String> acceptAnswer = null;
	 * @param data
	 * @return
	 */
	public boolean selectAcceptA(ArrayList<HashMap<String, String>> data){
		
		// Stops at the first answer whose "isaccept" is "1" and removes it from data; the loop
		// breaks right after the removal, so shifted indexes are never visited. Example: [a0, a1
		// accepted, a2] sets acceptAnswer to a1, leaves [a0, a2] and returns true. With no match,
		// data is unchanged and false is returned.
		boolean flag = false;
		
		for(int i=0;i<data.size();i++){
			HashMap<String, String> map = data.get(i);
			if(map != null){
				String isaccept = map.get("isaccept");
				
				if("1".equals(isaccept)){
					acceptAnswer = map;
					
					flag = true;
					
					data.remove(i);
					
					break;
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * 将获取到的答案显示在界面上
	 */
	public void loadAcceptAnswer(){
		if(acceptAnswer != null){
			
			// Cleared first so a refresh shows only one accepted row.
			be_adopted_row.removeAllViews();
			
			LinearLayout liner = (LinearLayout) minflater.inflate(R.layout.answer_item, null);
			
			ImageView answer_head_icon = (ImageView) liner.findViewById(R.id.answer_head_icon);
			
			TextView answer_head_name = (TextView) liner.findViewById(R.id.answer_head_name);
			
			TextView answer_time = (TextView) liner.findViewById(R.id.answer_time);
			
			TextView zan_num = (TextView) liner.findViewById(R.id.zan_num);
			
			TextView answer_descrip = (TextView) liner.findViewById(R.id.answer_descrip);
			
			ImageView is_accept_icon = (ImageView) liner.findViewById(R.id.is_accept_icon);
			
			// Only the accepted row shows this icon; rows built in loadOthersAnswers keep the
			// layout's default.
			is_accept_icon.setVisibility(View.VISIBLE);
			
			String url = acceptAnswer.get("photo");
			Log.i("test", "acceptAnswer url = "+url);
			mDisplayImage.displayImage(url, answer_head_icon, R.drawable.avatar);
			answer_head_name.setText(acceptAnswer.get("nickname"));
			answer_time.setText(acceptAnswer.get("answer_date"));
			zan_num.setText(acceptAnswer.get("good"));
			answer_descrip.setText(acceptAnswer.get("content"));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// 10 dp converted to pixels, e.g. 20 px at density 2.0.
			int lrPadding = calculatePadding(10);
			liner.setPadding(lrPadding, 0, lrPadding, 0);
			
			be_adopted_row.addView(liner,params);
			
			liner.setFocusableInTouchMode(true);
			liner.setFocusable(true);
			// ACTION_DOWN returns true so this row also receives ACTION_UP. A release within 2 px
			// of the press on both axes counts as a tap; otherwise a leftward move of more than 35
			// px opens the popup. Example: down at x=300 and up at x=250 gives 50 > 35, so the
			// popup opens; rightward swipes do nothing.
			liner.setOnTouchListener(new OnTouchListener() {
				private float downX = 0;
				private float downY = 0;
				private float upX = 0;
				private float upY = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							downX = event.getX();
							downY = event.getY();
							return true;
						case MotionEvent.ACTION_UP:
							upX = event.getX();
							upY = event.getY();
							//先判断是否是轻触事件
							if((Math.abs(upX-downX)< 2)&&(Math.abs(upY-downY) < 2))
							{
								String wid = acceptAnswer.get("wid");
								saveIntent.getStringExtra("aid");
								
								Intent mIntent = new Intent();
								mIntent.setClass(QAactivity.this, ChatActivity.class);
								mIntent.putExtra("wid", wid);
								// Empty "aid" with "intent_to_answer" set to "no" opens the chat
								// for this existing answer instead of composing a new one.
								mIntent.putExtra("aid", "");
								mIntent.putExtra("intent_to_answer", "no");
								startActivity(mIntent);
							}else {
								//否则是滑动事件
								if((downX-upX)>35)
								{
									Log.i("test", "----left slide event----");
									
									String wid = acceptAnswer.get("wid");
									String attitude = acceptAnswer.get("attitude");
									
									leftSlidePopUp(v, wid, attitude);
								}
							}
							break;
						}
					
					return false;
				}
			});
		}
	}
	
	/**
	 * 显示其它回答
	 */
	public void loadOthersAnswers(){
		
		// A null or empty list leaves earlier rows on screen.
		if(mData != null && mData.size() > 0){
			
			other_answers.removeAllViews();
			
			int lrPadding = calculatePadding(10);
			// Both sizes are computed once, outside the loop, and shared by every row.
			int topMargin = calculatePadding(2);
			
			for(int i=0;i<mData.size();i++){
				HashMap<String, String> oneData = mData.get(i);
				
				if(oneData != null){
					LinearLayout liner = (LinearLayout) minflater.inflate(R.layout.answer_item, null);
					
					ImageView answer_head_icon = (ImageView) liner.findViewById(R.id.answer_head_icon);
					
					TextView answer_head_name = (TextView) liner.findViewById(R.id.answer_head_name);
					
					TextView zan_num = (TextView) liner.findViewById(R.id.zan_num);
					
					TextView answer_time = (TextView) liner.findViewById(R.id.answer_time);
					
					TextView answer_descrip = (TextView) liner.findViewById(R.id.answer_descrip);
					
					String url = oneData.get("photo");
					mDisplayImage.displayImage(url, answer_head_icon, R.drawable.avatar);
					answer_head_name.setText(oneData.get("nickname"));
					answer_time.setText(oneData.get("answer_date"));
					zan_num.setText(oneData.get("good"));
					answer_descrip.setText(oneData.get("content"));
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					liner.setPadding(lrPadding, 0, lrPadding, 0);
					params.topMargin = topMargin;
					
					other_answers.addView(liner, params);
					
					// The tag is the row's index into mData; LeftSlide uses it to look up wid and
					// attitude.
					liner.setTag(i);
					
					liner.setFocusableInTouchMode(true);
					liner.setFocusable(true);
					liner.setOnTouchListener(new LeftSlide());
				}
			}
		}
	}
	
	/**
	 * 根据屏幕密度，计算高度
	 * @param dpValue
	 * @return int 单位px
	 */
	public int calculatePadding(int dpValue){
		// Multiplies dp by the screen density and truncates, e.g. 10 dp at 1.5 gives 15 px and 2
		// dp at 1.5 gives 3 px; the new DisplayMetrics is replaced at once by the resources' own.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		float density = dm.density;
		
		Log.i("test", "screen resolution is "+dm.heightPixels+"x"+dm.widthPixels);
		Log.i("test", "-----DPI = "+dm.densityDpi+",density="+density);
		
		return (int) (dpValue*density);
	}
	
	public void leftSlidePopUp(View basePositionView, String wid, String attitude){
		 
		 View view = LayoutInflater.from(QAactivity.this)  
				.inflate(R.layout.lay_left_slide, null);
		
		ImageButton praise = (ImageButton) view.findViewById(R.id.praise);
		ImageButton report_a = (ImageButton) view.findViewById(R.id.report_a);
		
		// A non-empty attitude value shows the have_zan image and disables praise, so only report
		// stays usable.
		if(!TextUtils.isEmpty(attitude)){
			praise.setImageResource(R.drawable.have_zan);
			praise.setEnabled(false);
		}
		 
		praise.setOnClickListener(new PraiseOrReport(wid, "praise"));
		report_a.setOnClickListener(new PraiseOrReport(wid, "report"));
		 
		// Overwrites pop, so the success handlers always dismiss the latest popup.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,false);
		
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.PopUpAnimation);
		pop.update();
		
		// showAsDropDown places the popup below the row; offsetting by minus the row height moves
		// it to the row's top, and diff moves it down. Example: row 200 px at density 2 gives 50
		// dp = 100 px, diff = 50, offset = -150, so the popup starts 50 px below the row's top.
		int diff = (basePositionView.getHeight()-calculatePadding(50))/2;
		
		// Both loaders inflate answer_item as a LinearLayout, which this cast relies on; a praise
		// result then updates this row's count.
		lastZanView = (LinearLayout) basePositionView;
		
		pop.showAsDropDown(basePositionView,0,-basePositionView.getHeight()+diff);
	 }
	
	/**
	 * Requires login; refuses when the logged-in uid equals the asker's, otherwise opens
	 * ChatActivity in answer mode with the question id, asker photo, title and time.
	 */
	class ToAnswerClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			
			AssertLogin assertLogin = new AssertLogin(QAactivity.this);
			
			if (!assertLogin.isLogin()) {
				assertLogin.alertLoginDialog();
			} else {
				if (askUid.equalsIgnoreCase(assertLogin.getUid())) {
					Toast.makeText(getApplicationContext(), getString(R.string.can_not_answer_self), Toast.LENGTH_LONG).show();
				} else {
					
					String aid = saveIntent.getStringExtra("aid");
					
					String ask_head_url = (String) QData.get("photo");
					String question_title = (String) QData.get("title");
					String question_ask_time = (String) QData.get("quest_date");
					
					Intent mIntent = new Intent();
					mIntent.setClass(QAactivity.this, ChatActivity.class);
					mIntent.putExtra("intent_to_answer", "yes");
					mIntent.putExtra("wid", "");
					mIntent.putExtra("aid", aid);
					mIntent.putExtra("askUserIcon", ask_head_url);
					mIntent.putExtra("question_title", question_title);
					mIntent.putExtra("question_ask_time", question_ask_time);
					startActivity(mIntent);

				}
			}
			
		}
	}
	
	/**
	 * Opens the chat for the answer at the index stored in the clicked view's tag, the same way a
	 * tap in LeftSlide does.
	 */
	class ListItemClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			
			String wid = mData.get(position).get("wid");
			saveIntent.getStringExtra("aid");
			
			Intent mIntent = new Intent();
			mIntent.setClass(QAactivity.this, ChatActivity.class);
			mIntent.putExtra("intent_to_answer", "no");
			mIntent.putExtra("wid", wid);
			mIntent.putExtra("aid", "");
			startActivity(mIntent);
		}
	}
	
	/**
	 * Uses the same tap and swipe thresholds as the accepted row, but reads wid and attitude from
	 * mData through the row's tag; each row gets its own instance, so press coordinates are never
	 * shared between rows.
	 */
	class LeftSlide implements OnTouchListener{
		private float downX = 0;
		private float downY = 0;
		private float upX = 0;
		private float upY = 0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					return true;
				case MotionEvent.ACTION_UP:
					upX = event.getX();
					upY = event.getY();
					//先判断是否是轻触事件
					if((Math.abs(upX-downX)< 2)&&(Math.abs(upY-downY) < 2))
					{
						int position = (Integer) v.getTag();
						String wid = mData.get(position).get("wid");
						saveIntent.getStringExtra("aid");
						Intent mIntent = new Intent();
						mIntent.setClass(QAactivity.this, ChatActivity.class);
						mIntent.putExtra("intent_to_answer", "no");
						mIntent.putExtra("wid", wid);
						mIntent.putExtra("aid", "");
						startActivity(mIntent);
					}else {
						//否则是滑动事件
						if((downX-upX)>35)
						{
							Log.i("test", "----left slide event----");
							
							int position = (Integer) v.getTag();
							String wid = mData.get(position).get("wid");
							String attitude = mData.get(position).get("attitude");
							
							leftSlidePopUp(v, wid, attitude);
						}
					}
					break;
				}
			
			return false;
		}
	}
	
	/**
	 * Bound to one answer id and one action when the popup is built.
	 */
	class PraiseOrReport implements OnClickListener{
		private String wid = "";
		private String type = "";
		
		private PraiseOrReport(String __wid, String __type){
			wid = __wid;
			type = __type;
		}
		
		@Override
		public void onClick(View v) {
			AssertLogin assertLogin = new AssertLogin(QAactivity.this);
			
			if(!assertLogin.isLogin()){
				assertLogin.alertLoginDialog();
			}else {
				String uid = assertLogin.getUid();
				
				if("praise".equalsIgnoreCase(type)){
					praiseAnswer(uid, wid);
				}else if("report".equalsIgnoreCase(type)){
					// The report branch sends no request here; after 1000 ms it shows the
					// report_success toast and closes the popup.
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.report_success), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							pop.dismiss();
						}
					}, 1000);
				}
			}
		}
	}
}
