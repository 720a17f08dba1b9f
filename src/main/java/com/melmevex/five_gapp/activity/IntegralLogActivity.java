/*
 * Shows the signed-in user's credit log as a web page in one WebView, which is configured like the
 * exchange-list pages and addressed by the uid from AssertLogin. Tapped links load in the same
 * view, the back button finishes the activity, and the close button hides the des panel.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.utils.AssertLogin;

@SuppressLint("SetJavaScriptEnabled")
public class IntegralLogActivity extends Activity implements
	View.OnClickListener{

	private ImageView button_return;
	private String userId;
	private WebView log_integral;
	private LinearLayout des;
	private TextView close;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_log_activity);
		
		initView();
		
		initData();
	}

	/**
	 * 控件的初始化
	 */
	private void initView() {
		
		button_return = (ImageView)findViewById(R.id.button_return);
		des = (LinearLayout)findViewById(R.id.des);
		close = (TextView)findViewById(R.id.close);
		
		button_return.setOnClickListener(this);
		close.setOnClickListener(this);
		
		log_integral = (WebView)findViewById(R.id.log_integral);
		
	}

	/**
	 * 局部数据的初始化
	 */
	private void initData() {
		
		AssertLogin login = new AssertLogin(this);
		// The uid is read once per creation and goes into the page query.
		userId = login.getUid();
		
		WebSettings webSettings_log = log_integral.getSettings();
		// The settings enable JavaScript and zoom, and fit the page to the screen width.
		webSettings_log.setJavaScriptEnabled(true);
		webSettings_log.setSupportZoom(true);
		webSettings_log.setBuiltInZoomControls(true);
		webSettings_log.setUseWideViewPort(true);
		webSettings_log.setLoadWithOverviewMode(true);
		log_integral.requestFocus();
		log_integral.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// The page is chosen only by uid; for example, uid "42" gives a query of "?uid=42".
		String logUrl="http://app.games.example/zmall/creditlistpage?uid="+ userId +"";
		log_integral.loadUrl(logUrl);
		log_integral.setWebViewClient(new webViewClient());
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		//返回按钮
		case R.id.button_return:
			finish();
			break;
			
		//关闭按钮
		case R.id.close:
			// The panel stays hidden until the activity is recreated.
			des.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Returning true after loading the URL in the same view keeps link navigation inside this
	 * WebView.
	 */
	private class webViewClient extends WebViewClient{
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url){
			    view.loadUrl(url);
			    return true;  
			}
		}
}
