/*
 * Shows a bottom-docked options panel for one question, identified by the "aid" extra and carrying
 * its "content", with collect, report, share and cancel buttons. onCreate reads the extras, sizes
 * the window and then wires the buttons. Collect, report and share each first check login through
 * AssertLogin and show its login dialog instead when the user is not logged in. Collect and report
 * post form data through HttpReqData, whose replies return to mHandler under their RequestCode: a
 * zero "code" shows a success toast and closes the panel, and any other code shows the server's
 * "msg" and leaves it open.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class OptionsActivity extends Activity {
	
	private Button share_question=null;
	private Button collect_question=null;
	private Button report_question=null;
	private Button cancel=null;
	private String aid="";
	private String content="";
	
	/**
	 * A value of 1, which is also the default when the extra is absent, lets the question be
	 * collected; any other value shows the collect button as already collected and disables it.
	 */
	private int status=1;
	
	/**
	 * The handler is created while the activity is constructed on the UI thread, so request
	 * replies are handled on that thread and may update views and toasts directly.
	 */
	private Handler mHandler=new Handler(){
		
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.ADD_SUBSCRIPTION_QA:
				if(msg.obj!=null) {
					HashMap<String , Object > result=(HashMap<String, Object>)msg.obj;
					// The reply map must hold "code" as an Integer; the unboxing cast throws if
					// the key is missing.
					int retCode=(Integer)result.get("code");
					if(retCode==0){
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.collect_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
						// The panel closes only on success, so after a failure it stays open and
						// the user can try again.
						finish();
					}else{
						String errmsg=(String)result.get("msg");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.collect_failed)+":"+errmsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}
				}
				break;
			case RequestCode.REPORT_QA:
				if(msg.obj!=null) {
					HashMap<String , Object > result=(HashMap<String, Object>)msg.obj;
					int retCode=(Integer)result.get("code");
					if(retCode==0){
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.report_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
						finish();
					}else{
						String errmsg=(String)result.get("msg");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.report_failed)+":"+errmsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_a_options);
		
		// A missing extra leaves aid or content null; encodeParam then sends a null aid as the
		// text "null".
		aid=this.getIntent().getStringExtra("aid");
		content=this.getIntent().getStringExtra("content");
		status=this.getIntent().getIntExtra("status", 1);
		
		adjustLayoutParams();
		initView();
	}
	
	/**
	 * Docks the window to the bottom at full screen width and only as tall as its content, so the
	 * panel appears as a bottom sheet over the previous screen.
	 */
	public void adjustLayoutParams() {
		Window window=getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	public void initView(){
		Button share_question=(Button)findViewById(R.id.share_question);
		Button collect_question=(Button)findViewById(R.id.collect_question);
		Button report_question=(Button)findViewById(R.id.report_question);
		Button cancel=(Button)findViewById(R.id.cancel);
		
        if(status==1){
            collect_question.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    AssertLogin assertLogin=new AssertLogin(OptionsActivity.this);
                    if(!assertLogin.isLogin()) {
                        assertLogin.alertLoginDialog();
                        return;
                    }else{
                        suscriptionQA(aid);
                    }
                }
            });
        }else{
        	collect_question.setText(getString(R.string.have_collect));
        	collect_question.setEnabled(false);
        }
        
        report_question.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				AssertLogin assertLogin=new AssertLogin(OptionsActivity.this);
				if(!assertLogin.isLogin()) {
					assertLogin.alertLoginDialog();
					return;
				}else{
					reportQA(aid, content);
				}
			}
		});
        
        cancel.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		finish();
        	}
        });
        
        share_question.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
				AssertLogin assertLogin=new AssertLogin(OptionsActivity.this);
				if(!assertLogin.isLogin()) {
					assertLogin.alertLoginDialog();
					return;
				}else{
					showShare();
				}
        	}
        });
        
	}
	
	private void suscriptionQA(String aid){
		String link="http://app.qa-portal.example/user/sub";
		// The uid comes from the private "saveUid" preferences and falls back to an empty string,
		// which is still sent.
		SharedPreferences sharedPreferences = getSharedPreferences("saveUid",Context.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", "");
		// For example, uid "42" and aid "a b" produce "uid=42&id=a+b&type=question".
		String params="uid="+encodeParam(uid)+"&id="+encodeParam(aid)+"&type=question";
		HttpReqData hrd=new HttpReqData(this , mHandler, link, params, RequestCode.ADD_SUBSCRIPTION_QA);
		hrd.startPostReq();
	}
	
	private void reportQA(String aid, String content){
		String link="http://app.qa-portal.example/ask/report";
		SharedPreferences sharedPreferences = getSharedPreferences("saveUid",Context.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", "");
		// '&' in the content is escaped so it does not split the form parameters
		String text=TextUtils.isEmpty(content)? content:content.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		// Unlike uid and aid, the content is not URL-encoded; only the '&' substitution is
		// applied, and null or empty content is appended unchanged.
		String params="uid="+encodeParam(uid)+"&aid="+encodeParam(aid)+"&content="+text;
		HttpReqData hrd=new HttpReqData(this , mHandler, link, params, RequestCode.REPORT_QA);
		hrd.startPostReq();
	}
	
	/**
	 * Form-encodes one value as UTF-8, with spaces becoming '+'; String.valueOf turns null into
	 * "null". The catch cannot fire in practice because every Java platform must support UTF-8.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.app_notify_icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("www.qa-portal.example/ask/"+aid+".html");
		// text是分享文本
		oks.setText(content);
		// url是分享链接
		oks.setUrl("www.qa-portal.example/ask/"+aid+".html");
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("www.qa-portal.example/ask/"+aid+".html");

		// 启动分享GUI
		oks.show(this);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Paired with onResume so the statistics service can measure how long this screen is visible.
	 */
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	protected void onResume(){
		super.onResume();
		StatService.onResume(this);
	}
	
	protected void onDestroy(){
		super.onDestroy();
	}
}
