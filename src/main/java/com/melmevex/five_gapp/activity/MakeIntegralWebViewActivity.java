/*
 * Shows a page in a WebView, either by loading a URL passed in the intent or by posting link and
 * params through HttpReqData and rendering the HTML that comes back. The intent extras link,
 * isFirstLoadUrl and params pick the path in onCreate. initView must run first, because both paths
 * use mWebView. The header shows the page's HTML title, links open inside the same WebView, and
 * the WebView is paused, resumed and destroyed along with the activity.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

public class MakeIntegralWebViewActivity extends Activity{
	
	private WebView mWebView = null;
	
	private String mtitle = null;
	
	private TextView top_title = null;
	private ImageButton button_return = null;
	private String link = "";
	private String params = "";
	
	/**
	 * Only the exact string "yes" selects a direct URL load; any other value, including null,
	 * fetches the HTML through getLoadUrl instead.
	 */
	private String isFirstLoadUrl = null;
	
	private TextView integral_log;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_ingegral_webview);

		mtitle = getIntent().getStringExtra("title");
		link = getIntent().getStringExtra("link");
		isFirstLoadUrl = getIntent().getStringExtra("isFirstLoadUrl");
		params = getIntent().getStringExtra("params");
		
		initView();
		
		// Calling equals on the literal keeps a missing extra (null) from throwing.
		if("yes".equals(isFirstLoadUrl)){
			String real_link = judgeUrl(link);
			Log.i("test", "real_link = " + real_link);
			mWebView.loadUrl(real_link);
		}else{
			getLoadUrl();
		}
	}

	public void initView(){
		top_title = (TextView) findViewById(R.id.alter_title);
		button_return = (ImageButton) findViewById(R.id.button_return);
		mWebView = (WebView) findViewById(R.id.web_view);
		integral_log = (TextView) findViewById(R.id.integral_log);
		
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		integral_log.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakeIntegralWebViewActivity.this, IntegralLogActivity.class);
				startActivity(intent);
			}
		});
		
		
		WebSettings webSettings = mWebView.getSettings();
		//Settings
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		
		/*让进去的页面满宽*/
		webSettings.setUseWideViewPort(true);//把页面改成适合手机的宽度   
        webSettings.setLoadWithOverviewMode(true);//把页面改成适合手机的缩放比例
		
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// Loading the URL in the same view and returning true keeps navigation inside this
		// activity instead of handing the link to another app.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
                return true;
            }
		});
		
		 WebChromeClient wvcc = new WebChromeClient() {
				@Override
				 public void onReceivedTitle(WebView view, String title) {
		          super.onReceivedTitle(view, title);
		            //这里获取到了网页的HTML TITLE.
		          Log.d("test", "Web HTML TITLE="+title);
		          // The header is set from each loaded page's own title, replacing any earlier
		          // text.
		          top_title.setText(title);
		          } 
		        };
		 
		mWebView.setWebChromeClient(wvcc);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy.
		mWebView.destroy();
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// msg.obj is the HTML body as a String. With a null base URL, relative links in that
			// HTML have no base to resolve against.
			case RequestCode.GET_WEB_PAGE_GET_URL:
				if(null != msg.obj){
					String html = (String) msg.obj;
					mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
				break;
			}
		}
	};
	
	private void getLoadUrl(){
		// link and params come straight from the intent extras and are null if those extras are
		// missing.
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.GET_WEB_PAGE_GET_URL);
		hrd.startPostReq();
	}
	
	private String judgeUrl(String url){
		String res = "";
		if(!TextUtils.isEmpty(url)){
			if(url.indexOf("http://") == 0 || url.indexOf("https://") == 0){
				res = url;
			}else{
				res = "http://app.portal.example/" + url;
			}
		}
		return res;
	}
	
}
