/*
 * A LinearLayout that lists six message categories, shows each one's unread count as a badge, and
 * opens a detail screen when a category is tapped. initView finds the rows, then setAction gives
 * each row an Integer tag from 0 to 5 and a click listener, and then getAllCategoryMessageNew
 * posts a request for the counts. That reply reaches mHandler, which stores the map in
 * allMessageNewInfo and calls setMessageNew to update the badges. A click hides the row's badge
 * and starts AllMessageStyle with the tag as the "message_type" extra. Tag 3 is the exception: it
 * shows a toast instead of starting the activity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.activity.AllMessageStyle;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.HashMap;

public class MessagePage extends LinearLayout {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	
	private Button message_settings=null;//消息设置
	
	private LinearLayout my_ask_status=null;//我的提问状态
    private TextView my_ask_status_isnew=null;//我的提问状态   是否新消息
	
    private LinearLayout my_answer_accept_status=null;//我的回答被采纳状态
    private TextView my_answer_accept_status_isnew=null;//我的回答被采纳状态   是否新消息
    
    private LinearLayout my_ask_topics_status=null;//我提的话题状态
    private TextView my_ask_topics_status_isnew=null;//我提的话题状态   是否新消息
    
    private LinearLayout my_reply_topics_status=null;//我回复的话题状态
    private TextView my_reply_topics_status_isnew=null;//我回复的话题状态   是否新消息
    
    private LinearLayout my_gift_status=null;//我的礼品状态 
    private TextView my_gift_status_isnew=null;//我的礼品状态   是否新消息
    
    
    private LinearLayout system_message=null;//系统消息
    private TextView system_message_isnew=null;//系统消息   是否新消息
    
    
    private HashMap<String,Integer> allMessageNewInfo=new HashMap<String,Integer>();
    

	/**
	 * Everything happens in initView, including the network request, so each new instance sends
	 * its own request for the counts.
	 */
	public MessagePage(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		initView();
	}
	public MessagePage(Context context){
		this(context ,null);
	}
	 
    
	public void initView() {
		 // Tab content view
		 inflater = (LayoutInflater) mContext
	             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // The layout is attached to this view, so the plain findViewById calls below search the
	     // same tree as tabcontent.findViewById.
	     View tabcontent = inflater.inflate(R.layout.lay_message_category, this);
		
		   message_settings=(Button)tabcontent.findViewById(R.id.message_settings);
		 
		    my_ask_status=(LinearLayout)findViewById(R.id.my_ask_status);
		    my_ask_status_isnew=(TextView)findViewById(R.id.my_ask_status_isnew);
		    
		    
		    my_answer_accept_status=(LinearLayout)findViewById(R.id.my_answer_accept_status);
		    my_answer_accept_status_isnew=(TextView)findViewById(R.id.my_answer_accept_status_isnew);
		    
		    
		    my_ask_topics_status=(LinearLayout)findViewById(R.id.my_ask_topics_status);
		    my_ask_topics_status_isnew=(TextView)findViewById(R.id.my_ask_topics_status_isnew);
		    
		    
		    my_reply_topics_status=(LinearLayout)findViewById(R.id.my_reply_topics_status);
		    my_reply_topics_status_isnew=(TextView)findViewById(R.id.my_reply_topics_status_isnew);
		    
		    
		    my_gift_status=(LinearLayout)findViewById(R.id.my_gift_status);
		    my_gift_status_isnew=(TextView)findViewById(R.id.my_gift_status_isnew);
		    
		    
		    system_message=(LinearLayout)findViewById(R.id.system_message);
		    system_message_isnew=(TextView)findViewById(R.id.system_message_isnew);
		    
		    // setAction needs all twelve fields already assigned; the request is started last,
		    // after every row has its listener.
		    setAction();
		    getAllCategoryMessageNew();
	}

	/**
	 * The tags set here are the only thing MessageCategoryItemClick uses to tell the rows apart.
	 */
	public void setAction(){
		my_ask_status.setOnClickListener(new MessageCategoryItemClick());
		// The int is boxed to an Integer, and onClick casts the tag back to Integer, so tags must
		// stay Integers.
		my_ask_status.setTag(0);//0:我的提问状态
		
		my_answer_accept_status.setOnClickListener(new MessageCategoryItemClick());
		my_answer_accept_status.setTag(1);//1:我的回答被采纳状态
		
		my_ask_topics_status.setOnClickListener(new MessageCategoryItemClick());
		my_ask_topics_status.setTag(2);//2:我提的话题状态
		
		my_reply_topics_status.setOnClickListener(new MessageCategoryItemClick());
		my_reply_topics_status.setTag(3);//3:我回复的话题状态
		
		
		my_gift_status.setOnClickListener(new MessageCategoryItemClick());
		my_gift_status.setTag(4);//4:我的礼品状态
		

		system_message.setOnClickListener(new MessageCategoryItemClick());
		system_message.setTag(5);//5:系统消息
		
		//隐藏message栏目的圆点提醒标志
		   Intent broadcastIntent=new Intent("custom.tabhost.change.tab_message_bg");
	       // The broadcast is sent once when the page is built, not on each click.
	       mContext.sendBroadcast(broadcastIntent);
	}
	/**
	 * One instance is created per row, but it holds no state; the row's tag chooses its behaviour.
	 */
	class MessageCategoryItemClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			  AssertLogin mAssertLogin = new AssertLogin(mContext);
		        // Logged-out users see only the login dialog, and the badge stays visible.
		        if (!mAssertLogin.isLogin()) {
		        	
		            mAssertLogin.alertLoginDialog();
		        } else {
		        	
		        int message_type=	(Integer)v.getTag();  
		        
		        Intent mIntent=new Intent();
		        // The extra carries the category code, 0 to 5, to AllMessageStyle.
		        mIntent.putExtra("message_type", message_type);
		        
		        switch(message_type){
		           case 0://点击我的提问状态  消除新消息提醒
		        	   my_ask_status_isnew.setVisibility(View.GONE);
		        	   break;
		           case 1://点击我的回答被采纳状态  消除新消息提醒
		        	   my_answer_accept_status_isnew.setVisibility(View.GONE);
		        	   break;
		           case 2://点击我提的话题状态  消除新消息提醒
		        	   my_ask_topics_status_isnew.setVisibility(View.GONE);
		        	   break;
		           case 3://点击我回复的话题状态  消除新消息提醒
		        	   // The badge is hidden before the early return, so the count disappears even
		        	   // though no screen opens.
		        	   my_reply_topics_status_isnew.setVisibility(View.GONE);
		        	   
		        	   Toast.makeText(mContext, mContext.getString(R.string.not_available_now), Toast.LENGTH_LONG).show();
		        	   return;
		           case 4://点击我的礼品状态  消除新消息提醒
		        	   my_gift_status_isnew.setVisibility(View.GONE);
		        	   break;
		           case 5://点击系统消息 消除新消息提醒
		        	   system_message_isnew.setVisibility(View.GONE);
		        	   break;
		        	 // Any other tag value hides no badge but still starts AllMessageStyle.
		        	 default:
		        		break;
		        }
		        
			 mIntent.setClass(mContext, AllMessageStyle.class);
	         mContext.startActivity(mIntent);
		
		        }
		}
		
	}
	
	
	//设置各栏目的新消息
	public void setMessageNew() {
		if (allMessageNewInfo != null) {

			int my_ask_status_num = allMessageNewInfo.get("my_ask_status_num");
			int my_answer_accept_status_num = allMessageNewInfo.get("my_answer_accept_status_num");
			int my_ask_topics_status_num = allMessageNewInfo.get("my_ask_topics_status_num");
			int my_reply_topics_status_num = allMessageNewInfo.get("my_reply_topics_status_num");
			int my_gift_status_num = allMessageNewInfo.get("my_gift_status_num");
			int system_message_num = allMessageNewInfo.get("system_message_num");

			if (my_ask_status_num != 0) {// 我的提问状态
				my_ask_status_isnew.setVisibility(View.VISIBLE);
				my_ask_status_isnew.setText(my_ask_status_num + "");
				}

			if (my_answer_accept_status_num != 0) {// 我的答案采纳状态
				my_answer_accept_status_isnew.setVisibility(View.VISIBLE);
				my_answer_accept_status_isnew.setText(my_answer_accept_status_num + "");
				}

			if (my_ask_topics_status_num != 0) {// 我的话题状态
				my_ask_topics_status_isnew.setVisibility(View.VISIBLE);
				my_ask_topics_status_isnew.setText(my_ask_topics_status_num + "");
			}
			if (my_reply_topics_status_num != 0) {// 我的回复状态
				my_reply_topics_status_isnew.setVisibility(View.VISIBLE);
				my_reply_topics_status_isnew.setText(my_reply_topics_status_num + "");
			}
			if (my_gift_status_num != 0) {// 我的礼品状态
				my_gift_status_isnew.setVisibility(View.VISIBLE);
				my_gift_status_isnew.setText(my_gift_status_num + "");
			}
			if (system_message_num != 0) {// 系统消息
				system_message_isnew.setVisibility(View.VISIBLE);
				system_message_isnew.setText(system_message_num + "");
			}
		}
	}

	
	//获取所有栏目的消息提醒
	private void getAllCategoryMessageNew(){
		String link="http://portal.example/news/initnews";
		
		// The uid comes straight from the "saveUid" preferences rather than from AssertLogin, and
		// there is no login check, so this request is sent at every construction.
		SharedPreferences sp_uid =mContext.getSharedPreferences("saveUid", 0);
		String uid = sp_uid.getString("uid", "");//取手机存储的uid
		
		// This body starts with "&", unlike the one in HomePage; for example uid 42 becomes
		// "&uid=42".
		String params="&uid="+uid;
		HttpReqData hrd = new HttpReqData(mContext, mHandler, link, params,
				RequestCode.GET_ALL_CATEGORY_MESSAGE);
		hrd.startPostReq();
	}
	
	
	/**
	 * Only GET_ALL_CATEGORY_MESSAGE is handled; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			 case RequestCode.GET_ALL_CATEGORY_MESSAGE://获得所有栏目消息新消息提醒
				 // A null obj keeps the previous map and leaves the badges unchanged.
				 if(msg.obj!=null){
					 allMessageNewInfo=(HashMap<String,Integer>)msg.obj;
					 
					 setMessageNew();
				 }
				 break;
			}
		}
	};
	
}
