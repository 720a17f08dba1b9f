/*
 * Shows three exchange lists as web pages inside a ViewFlipper, with a radio group choosing which
 * one is visible. Each WebView gets the same settings and loads the same page with the user's uid
 * and a type number taken from intent extras. The shared webViewClient keeps tapped links inside
 * the tapped WebView. The back button finishes the activity, and the close button hides the des
 * panel.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.utils.AssertLogin;

@SuppressLint("SetJavaScriptEnabled")
public class IntegralExchangeLogActivity2 extends Activity implements
	View.OnClickListener{

	private ImageView button_return;
	private ViewFlipper flipper;
	private RadioGroup group;
	private RadioButton log,virtual,physical;
	private String userId;
	private WebView log_web,virtual_web,physical_web;
	private LinearLayout des;
	private TextView close;
	//各兑换列表的类型
	private int game_Type = 0,virtual_Type = 0,physical_Type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_exchange_log_activity);
		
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
		
		group = (RadioGroup)findViewById(R.id.group);
		log = (RadioButton)findViewById(R.id.log);
		virtual = (RadioButton)findViewById(R.id.virtual);
		physical = (RadioButton)findViewById(R.id.physical);
		
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		log_web = (WebView)findViewById(R.id.log_web);
		virtual_web = (WebView)findViewById(R.id.virtual_web);
		physical_web = (WebView)findViewById(R.id.physical_web);
		
		//初始默认显示日志
		flipper.setDisplayedChild(0);
		
		//单选框的监听的响应
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Child indexes 0, 1 and 2 must match the order of log_web, virtual_web and
				// physical_web inside the flipper.
				switch (checkedId) {
				//显示日志兑换列表
				case R.id.log:
					flipper.setDisplayedChild(0);
					break;
					
				//显示虚拟兑换列表
				case R.id.virtual:
					flipper.setDisplayedChild(1);
					break;
					
				//显示实物兑换列表	
				case R.id.physical:
					flipper.setDisplayedChild(2);
					break;	
				}
			}
		});
	}

	/**
	 * 局部数据的初始化
	 */
	private void initData() {
		
		Intent intent = getIntent();
		// When an extra is missing, the defaults are 3, 2 and 1 for the log, virtual and physical
		// lists.
		game_Type = intent.getIntExtra("game_Type", 3);
		virtual_Type = intent.getIntExtra("virtual_Type",2);
		physical_Type = intent.getIntExtra("physical_Type",1);
		AssertLogin login = new AssertLogin(this);
		// AssertLogin supplies the uid that every list URL carries.
		userId = login.getUid();
		
		WebSettings webSettings_log = log_web.getSettings();
		// Enables JavaScript and zoom, and uses a wide viewport with overview mode so the page is
		// scaled to fit the screen width.
		webSettings_log.setJavaScriptEnabled(true);
		webSettings_log.setSupportZoom(true);
		webSettings_log.setBuiltInZoomControls(true);
		webSettings_log.setUseWideViewPort(true);
		webSettings_log.setLoadWithOverviewMode(true);
		log_web.requestFocus();
		log_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// Example: uid "42" with game_Type 3 gives a query of "?uid=42&type=3"; the three lists
		// differ only in the type value.
		String logUrl="http://app.games.example/zmall/exchangelistpage?uid="+ userId +"&type="+game_Type+"";
		log_web.loadUrl(logUrl);
		// The client is attached right after the load starts and before the user can tap a link,
		// so navigation stays in this view.
		log_web.setWebViewClient(new webViewClient());
		
		WebSettings webSettings_virtual = virtual_web.getSettings();
		webSettings_virtual.setJavaScriptEnabled(true);
		webSettings_virtual.setSupportZoom(true);
		webSettings_virtual.setBuiltInZoomControls(true);
		webSettings_virtual.setUseWideViewPort(true);
		webSettings_virtual.setLoadWithOverviewMode(true);
		virtual_web.requestFocus();
		virtual_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		String virtualUrl="http://app.games.example/zmall/exchangelistpage?uid="+ userId +"&type="+virtual_Type+"";
		virtual_web.loadUrl(virtualUrl);
		virtual_web.setWebViewClient(new webViewClient());
		
		WebSettings webSettings_physical = physical_web.getSettings();
		webSettings_physical.setJavaScriptEnabled(true);
		webSettings_physical.setSupportZoom(true);
		webSettings_physical.setBuiltInZoomControls(true);
		webSettings_physical.setUseWideViewPort(true);
		webSettings_physical.setLoadWithOverviewMode(true);
		physical_web.requestFocus();
		physical_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		String physicalUrl="http://app.games.example/zmall/exchangelistpage?uid="+ userId +"&type="+physical_Type+"";
		physical_web.loadUrl(physicalUrl);
		physical_web.setWebViewClient(new webViewClient());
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
			// The panel is only hidden here and is never shown again by this class.
			des.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Loads each requested URL into the same WebView and returns true, so navigation stays in the
	 * app and does not open an external browser.
	 */
	private class webViewClient extends WebViewClient{
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url){
			    view.loadUrl(url);
			    return true;  
			}
		}
}
