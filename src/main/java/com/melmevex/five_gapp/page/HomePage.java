/*
 * A LinearLayout that inflates the home layout into itself, wires the buttons, passes the four
 * image buttons to mSlideLinear, and gives it a top boundary once the middle column has been
 * measured. Building the view also starts an update check with its toast turned off. The
 * subscription button sends a request only when the user is logged in. The reply comes back
 * through mHandler, which keeps the list in mSubscripGames and opens one of two activities
 * depending on whether that list is empty.
 */
package com.melmevex.five_gapp.page;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.activity.AddSuscriptionHint;
import com.melmevex.five_gapp.activity.IntegralExchangeActivity;
import com.melmevex.five_gapp.activity.PromptSearchSuggestion;
import com.melmevex.five_gapp.activity.SubspriptionGamesAskList;
import com.melmevex.five_gapp.customview.SlideLinear;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.update.UpdateManager;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePage extends LinearLayout {
	  
	private Context mContext=null;
	
	private LayoutInflater inflater=null;
	

	private SlideLinear mSlideLinear=null;//滑动布局
	private LinearLayout animation_column=null;//中间按钮布局
	
	
    private ImageButton logo=null;//首页logo
    private ImageButton search_answer=null;//搜索答案
    private ImageButton my_subscrition=null;//预约游戏
    private ImageButton gift=null;//礼品购买
    
  //游戏预约列表
    private ArrayList<HashMap<String,Object>> mSubscripGames=new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Both constructors end here: the view tree is built and the listeners are attached before the
	 * update check starts.
	 */
	public HomePage(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		initView();
		addContent();
	}
	public HomePage(Context context){
		this(context ,null);
	}
	 
    
	public void initView() {
		 // Tab content view
		 inflater = (LayoutInflater) mContext
	             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // Passing this as the root attaches the inflated children to this HomePage, so the
	     // lookups below search those children.
	     View tabcontent = inflater.inflate(R.layout.lay_home_page, this);
	     
	     animation_column=(LinearLayout)tabcontent.findViewById(R.id.animation_column);
	     
	     logo=(ImageButton)tabcontent.findViewById(R.id.logo);
	     search_answer=(ImageButton)tabcontent.findViewById(R.id.search_answer);
	     my_subscrition=(ImageButton)tabcontent.findViewById(R.id.my_subscrition);
	     gift=(ImageButton)tabcontent.findViewById(R.id.gift);
	     
	     // This must run after the four buttons are assigned above, because setAllClick
	     // dereferences them.
	     setAllClick();
		
	     // logo gets no click listener in setAllClick, but it is still part of the array handed to
	     // mSlideLinear.
	     ImageButton arrImageButtons[] = {logo, search_answer, my_subscrition, gift};

		 
		 mSlideLinear=(SlideLinear)tabcontent.findViewById(R.id.bottom_slide_liner);
		 
		 
		 mSlideLinear.setArrView(arrImageButtons);
		 
		      
         // The column's size is unknown until a layout pass has run, so the boundary is set from a
         // global layout callback rather than here.
         ViewTreeObserver vto = animation_column.getViewTreeObserver(); 
           vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              public void onGlobalLayout() { 
                   
            	   int height = animation_column.getHeight(); 
                   int width = animation_column.getWidth();; 
                   
                   // Callbacks that arrive before the column has a height are skipped and the
                   // listener stays registered; the first non-zero height sets the boundary, for
                   // example 240 gives 120, and the listener is then removed so this happens only
                   // once.
                   if(height != 0){
                       Log.i("test", "animation_column height = "+height);
                       mSlideLinear.setTopBoundary(height/2);
                       animation_column.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                   }
                    
              }
          }); 
         
		
	}

	public void setAllClick(){
		
		search_answer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent();
				mIntent.setClass(mContext, PromptSearchSuggestion.class);
				mContext.startActivity(mIntent);
			}
		});
		
		my_subscrition.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSubscriptionGames();
			}
		});
		
       gift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login check runs on every click, so a user who has just logged in reaches
				// IntegralExchangeActivity without rebuilding the page.
				AssertLogin assertLogin=new AssertLogin(mContext);
				if(!assertLogin.isLogin()){
					assertLogin.alertLoginDialog();
				}else{
					Intent mIntent=new Intent();
					mIntent.setClass(mContext, IntegralExchangeActivity.class);
					mContext.startActivity(mIntent);
				}
			}
		});
	}
	
	public void addContent() {
		// Home page content
		UpdateManager upm = new UpdateManager(mContext);
		// The toast flag is turned off before checkUpdate, so the check that runs at construction
		// starts without showing that toast.
		upm.setUpdateToastEnable(false);
		upm.checkUpdate();
	}
	
	//取订阅列表
		private void getSubscriptionGames(){
			String link="http://portal.example/zsubgame/getsubgame";
			// If the user is not logged in, only the login dialog appears and no request is sent.
			AssertLogin mAssertLogin=new AssertLogin(mContext);
			if(!mAssertLogin.isLogin()){
				  mAssertLogin.alertLoginDialog();
			}else{
				  String uid=mAssertLogin.getUid();
				 
				  
				  // The body is a single form field, for example uid 42 becomes "uid=42".
				  String params="uid="+uid;
				  // The result is delivered later to mHandler, tagged with GET_SUBSCRIPTION_GAMES,
				  // which is the only code the handler checks.
				  HttpReqData hrd = new HttpReqData(mContext, mHandler, link, params,
							RequestCode.GET_SUBSCRIPTION_GAMES);
				  hrd.startPostReq();
			}
			
		}
		
		/**
		 * Messages whose what matches no case are ignored.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
		         case RequestCode.GET_SUBSCRIPTION_GAMES:
		        	 // A null obj means no list was delivered, so mSubscripGames keeps its old
		        	 // value and no activity opens.
		        	 if(msg.obj!=null){
		        		 mSubscripGames=(ArrayList<HashMap<String,Object>>)msg.obj;
		        		 
		        	  // The list is not put into either Intent; the field only decides which
		        	  // screen opens, the hint screen when the list is empty and the list screen
		        	  // otherwise.
		        	  if(mSubscripGames.size()==0){
		        		  Intent mIntent=new Intent();
			  	    	  mIntent.setClass(mContext, AddSuscriptionHint.class);
			  	    	  mContext.startActivity(mIntent);
		        	  }else{
		        		  Intent mIntent=new Intent();
		        		  mIntent.setClass(mContext, SubspriptionGamesAskList.class);
		        		  mContext.startActivity(mIntent);
		        	  }
	        	  }
		            break;
				
				}
			}
		};
}
