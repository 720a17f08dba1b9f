/*
 * Shows a web page inside a WebView under a title bar with a return button. onCreate reads the
 * intent extras and either loads link directly, when isFirstLoadUrl is "yes", or hands link and
 * params to HttpReqData for a POST. The HTML reply to that POST comes back through mHandler and is
 * rendered with loadDataWithBaseURL. Once a page loads, its title replaces the bar text, links
 * stay in the same WebView, and the back key walks its history before leaving. Pause and resume go
 * to both the WebView and StatService, and destroy goes to the WebView.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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

public class WebViewActivity extends Activity  {
	private WebView mWebView = null;
	private String mtitle = null;
	private TextView top_title = null;
	private ImageButton button_return = null;
	private String link = "";
	private String params = "";
	private String isFirstLoadUrl = null;
	/**
	 * Receives the POST result from HttpReqData. msg.obj must be the reply HTML as a String; a
	 * null obj leaves the WebView unchanged. Created without a Looper argument in a field
	 * initializer, it binds to the thread that builds the activity, so handleMessage touches the
	 * WebView on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_WEB_PAGE_GET_URL:
				if(msg.obj!=null){
					String html = (String) msg.obj;
					mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);
				}
				 break;
			default:
				break;
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_webview);
		mtitle = getIntent().getStringExtra("title");
		link = getIntent().getStringExtra("link");
		isFirstLoadUrl = getIntent().getStringExtra("isFirstLoadUrl");
		params = getIntent().getStringExtra("params");
		// initView assigns mWebView, so it has to run before either loading branch below uses it.
		initView();
		
		// Comparing from the literal side means a missing isFirstLoadUrl extra (null) falls
		// through to the POST branch instead of throwing.
		if("yes".equals(isFirstLoadUrl)){
			String real_link = judgeUrl(link);
			Log.i("test", "real_link = " + real_link);
			mWebView.loadUrl(real_link);
		}else{
			//post方式加载数据
			getLoadUrl();
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		top_title = (TextView)findViewById(R.id.alter_title);
		button_return = (ImageButton)findViewById(R.id.button_return);
		mWebView = (WebView)findViewById(R.id.web_view);

		
		// 返回
		button_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//设置WebView属性，能够执行Javascript脚本
		WebSettings webSettings = mWebView.getSettings();   
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setSupportZoom(true);//设置可以支持缩放  
		webSettings.setBuiltInZoomControls(true);//设置出现缩放工具   
		webSettings.setUseWideViewPort(true);//扩大比例的缩放
		webSettings.setLoadWithOverviewMode(true);//自适应屏幕
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		//设置在当前WebView内打开另一个网页
		mWebView.setWebViewClient(new WebViewClient() 
		{ 
			// Loading the url in the same view and returning true keeps navigation inside this
			// activity and adds each page to the history that onKeyDown steps back through.
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url) 
			{ 
				view.loadUrl(url); 
				return true; 
			} 
		}); 

		//WebChromeClient主要帮WebView处理Javascript的对话框，网站图标，网站标题以及网页加载进度等
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("test", "Web HTML TITLE=" + title);

				// Every received page title, including those of pages reached by links, is written
				// to the bar.
				top_title.setText(title);
			}
		};

		mWebView.setWebChromeClient(wvcc);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back with history goes one page back and consumes the event; with no history, or for any
		// other key, the default Activity handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& mWebView.canGoBack())
		{
			//返回上一页面
			mWebView.goBack();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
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
		mWebView.destroy();
		super.onDestroy();
	}
	
	/**
	 * post方式加载网页
	 */
	private void getLoadUrl(){
		// The reply is delivered later to mHandler tagged GET_WEB_PAGE_GET_URL, the only code its
		// switch acts on.
		HttpReqData hrd = new HttpReqData(this,mHandler,link,params,RequestCode.GET_WEB_PAGE_GET_URL);
		hrd.startPostReq();
	}
	
	private String judgeUrl(String url){
		String res = "";
		if(!TextUtils.isEmpty(url)){
			if(url.indexOf("http://") == 0 || url.indexOf("https://") == 0){
				res = url;
			}else{
				res = "http://www.app-host.example/" + url;
			}
		}
		
		return res;
	}
	
}
