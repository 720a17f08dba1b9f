/*
 * Shows the detail page for one mall item and starts an exchange of it for credits. onCreate reads
 * the item id, the user's credits and the goods type from the intent extras, registers a broadcast
 * receiver, and posts a mallitem request; HttpReqData replies through mHandler, with msg.what set
 * to the request code. A GET_MALL_ITEM reply runs packageStatus, which fills the views and stores
 * the stock, total and unit price in fields. exchangeStart and the confirm dialog later read those
 * fields. The update broadcast repeats the request, so the page refreshes in place.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.ExchangeGoodDialog;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.HashMap;

public class GoodsExchangeDetailActivity extends Activity implements View.OnClickListener{
	private ImageView button_return;
	private TextView  button_share;

	private ImageView package_icon;
	private TextView package_name;

	private ProgressBar	myprogressBar;
	private TextView package_surplus;
	private TextView package_all;
	private TextView	exchange;

	private WebView webView;
	private TextView exchange_over;
	
	private BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * Item id from the "mid" extra; it is sent in every detail request and passed on to the commit
	 * screen.
	 */
	private String		mid;
	/**
	 * Starts as "0" so that exchangeStart can parse it before any reply arrives; packageStatus
	 * replaces it with the item's credit value.
	 */
	private String		robNeedIntegral = "0";
	private String		my_integral = null;
	private String      type = null;
	
	/**
	 * all and surplus keep their previous values when a reply lacks total or count, because
	 * packageStatus only assigns them for non-empty text.
	 */
	private int			all;
	private int			surplus;
	private ExchangeGoodDialog.Builder builder;

    /**
     * Created during field initialisation, so it is tied to the thread that builds the activity;
     * HttpReqData posts its results here with the request code as what and a HashMap as obj.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case RequestCode.ROB_GIFT_PACKAGE:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                		HashMap<String, String> map1 = (HashMap<String, String>)msg.obj;
                		if (map1 != null && !map1.isEmpty()) {
                			setRobInfo(map1);
                		}

                    }
                    break;
                case RequestCode.GET_MALL_ITEM:
                	if (msg.obj != null) {
                		@SuppressWarnings("unchecked")
                		HashMap<String, String> map2 = (HashMap<String, String>)msg.obj;
                		if (map2 != null && !map2.isEmpty()) {
                			packageStatus(GoodsExchangeDetailActivity.this, map2);
                		}
                	}
                	break;
            }
        }
    };
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_exchange_detail);
		
		// Order matters: views must exist before listeners are set, and initData must fill mid
		// before register and the detail request use it.
		initView();
		setClick();
		initData();
		
		register();
		
		getGamePackageDetail(mid, RequestCode.GET_MALL_ITEM);
	}

	private void initView() {
		button_return = (ImageView) findViewById(R.id.button_return);
		button_share = (TextView) findViewById(R.id.button_share);

		package_icon = (ImageView) findViewById(R.id.package_icon);
		package_name = (TextView) findViewById(R.id.package_name);

		myprogressBar = (ProgressBar) findViewById(R.id.myprogressBar);
		package_surplus = (TextView) findViewById(R.id.package_surplus);
		package_all = (TextView) findViewById(R.id.package_all);
		exchange = (TextView) findViewById(R.id.exchange);
		exchange_over = (TextView) findViewById(R.id.exchange_over);
	
		webView = (WebView) findViewById(R.id.webView);
	}

	private void setClick() {
		button_return.setOnClickListener(this);
		button_share.setOnClickListener(this);
		exchange.setOnClickListener(this);
		exchange_over.setOnClickListener(this);
	}	

	private void initData() {
		Bundle extras = getIntent().getExtras();
		
		// getExtras returns null if the intent carries no extras, so this screen must be started
		// with at least the "mid" extra.
		mid = extras.getString("mid");
		my_integral = extras.getString("my_integral");
		type = extras.getString("type");
	}
	
	private void register() {
		
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Any broadcast with this action reloads the item so that stock and price are
				// current.
				if ("com.melmevex.five_gapp.packageinfo.update".equals(action)) {
					getGamePackageDetail(mid, RequestCode.GET_MALL_ITEM);
				}
			}
		};
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.melmevex.five_gapp.packageinfo.update");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	private void getGamePackageDetail(String mid, int requestCode) {
		String link = "http://app.mall.example/zmall/mallitem";
		String params = "mid=" + mid + "&display=android";
		// The requestCode travels with the request and comes back as msg.what, which lets mHandler
		// tell a detail reply from a gift reply.
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);		
		hrd.startPostReq();
	}
	
	private void robGiftPackage(int  requestCode, String pid) {
		String link = "http://app.mall.example/gift/getgift";
		AssertLogin login = new AssertLogin(this);
		String uid = login.getUid();
		String params = "uid="+uid+"&pid="+pid;		
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);		
		hrd.startPostReq();
	}
	
	@SuppressWarnings("deprecation")
	private void packageStatus(Context context, HashMap<String, String> map) {
		DisplayImage displayImage = new DisplayImage(this);
		// The type extra only picks the placeholder drawable; any value other than physical or
		// virtual gets the game-package default.
		if ("physical".equals(type)) {
			displayImage.displayImageRoundCorner(map.get("img"), package_icon, 5, R.drawable.default_physical_goods);
		}else if ("virtual".equals(type)) {
			displayImage.displayImageRoundCorner(map.get("img"), package_icon, 5, R.drawable.default_virtual_goods);
		}else {
			displayImage.displayImageRoundCorner(map.get("img"), package_icon, 5, R.drawable.default_game_package);
		}
		
		// The image URL is kept in the content description so showShare can read it back later as
		// the share image.
		package_icon.setContentDescription("" + map.get("img"));
		
		String pname = map.get("mname");
		if (TextUtils.isEmpty(pname) || pname == null || "".equals(pname.trim())) {
			package_name.setVisibility(View.GONE);
		}else {
			package_name.setText(pname);
		}

		String count = map.get("count");
		String total = map.get("total");
		if (total == null || "".equals(total.trim())) {
			package_all.setVisibility(View.GONE);
		}else {
			// total and count must be integer text, because Integer.valueOf throws
			// NumberFormatException otherwise.
			all = Integer.valueOf(total);
			package_all.setText(total);
		}
	
		if (count == null || "".equals(count.trim())) {
			package_surplus.setVisibility(View.GONE);
		}else {
			surplus = Integer.valueOf(count);
			package_surplus.setText(count);
		}
		
		int num = 0;
		// Worked example: surplus 30 and all 120 give 3000 / 120 = 25 percent; when all is 0 the
		// value stays 0.
		if(all != 0 ){//除数不能为0
			num = surplus*100/all;
		}
		
		// A result of 0, or anything above 100, leaves the progress bar as it was.
		if (num > 0 && num <= 100) {
			myprogressBar.setProgress(num);
			myprogressBar.setMax(100);
		}
		
		// credit must be present, because addComma calls startsWith on its argument and fails on
		// null.
		robNeedIntegral = map.get("credit");
		exchange.setText("兑 换" + getResources().getString(R.string.left_parentheses) + addComma(robNeedIntegral)+getResources().getString(R.string.integral)+getResources().getString(R.string.right_parentheses));
		
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true); //support zoom controls
		//解决webView界面显示不全
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(map.get("page"));
        
        // Page links then open inside this WebView instead of leaving the app.
        webView.setWebViewClient (new webViewClient());
	        
        // The sold-out label and the exchange button are chosen by stock, so only one of them is
        // made visible here.
        if (surplus == 0) {
        	exchange_over.setVisibility(View.VISIBLE);
        }else {
        	exchange.setVisibility(View.VISIBLE);
		}
	}
	
	private class webViewClient extends WebViewClient {
		/**
		 * Returning true after loadUrl tells the WebView that the navigation has been handled
		 * here.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    view.loadUrl(url);
		    return true;
		}
	}
	
	/**
	 * Adds thousands separators to the integer part and keeps the sign and the decimal part. Trace
	 * for "-1234567.89": the sign is removed and ".89" split off; "1234567" reversed is "7654321",
	 * which becomes "765,4321" and then "765,432,1"; reversing gives "1,234,567", and the method
	 * returns "-1,234,567.89".
	 */
	public String addComma(String str) {
		boolean neg = false;
		if (str.startsWith("-")) { 
			str = str.substring(1); 
			neg = true; 
		}
		String end = null;
		if (str.indexOf('.') != -1) {
			end = str.substring(str.indexOf('.'));
			str = str.substring(0, str.indexOf('.'));
		}
		
		StringBuilder bstr = new StringBuilder(str); 
		bstr.reverse();
		// The step is 4 because each inserted comma shifts the following digits by one place.
		for (int i = 3; i < bstr.length(); i += 4) bstr.insert(i, ',');
		bstr.reverse(); 
		if (neg) bstr.insert(0, '-'); 
		if (end != null)bstr.append(end);
		
		return bstr.toString();
	}
	
	private void setRobInfo(HashMap<String, String> map) {
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // The StatService.onPause and onResume calls are made as a pair, so the statistics see
	    // when the page is visible.
	    StatService.onPause(this);
	}
	   
	@Override
	protected void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.button_share:
			showShare();
			break;
		case R.id.exchange:
			exchangeStart();
			break;
		case R.id.exchange_over:
			// The sold-out label also takes clicks, and then only shows a toast; no exchange
			// starts.
			Toast.makeText(this, "无法操作", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.app_notify_icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl跳转链接
		oks.setTitleUrl(webView.getUrl());
		// text是分享文本
		oks.setText(package_name.getText()+"");
		// imageUrl是图片的网络路径
		if (package_icon.getContentDescription() != null) {
			oks.setImageUrl(package_icon.getContentDescription().toString());
		}
		oks.setUrl(webView.getUrl());
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(webView.getUrl());
		// 启动分享GUI
		oks.show(this);
	}
	
	private void exchangeStart() {
		
		// The builder is kept in a field so that the positive-button listener can read the
		// quantity the user chose.
		builder = new ExchangeGoodDialog.Builder(this);
		builder.setGoodsLstNum(surplus);
		builder.setGoodsCost(0);
		builder.setGoodsNum(1);
		builder.setMyIntegral(my_integral);
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				int goodsNum = builder.getGoodsNum();
				// The chosen quantity must be between 1 and the stock that was last loaded;
				// otherwise only a toast is shown.
				if(goodsNum > surplus){
					Toast.makeText(GoodsExchangeDetailActivity.this, "数量有限", Toast.LENGTH_SHORT).show();
				}else if(goodsNum <=0){
					Toast.makeText(GoodsExchangeDetailActivity.this, "数量必须大于0", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					// physical goods go to the physical commit screen; every other type goes to
					// the virtual one.
					if("physical".equals(type)){
						intent.setClass(GoodsExchangeDetailActivity.this, PhysicalCommitActivity.class);
					}else{
						intent.setClass(GoodsExchangeDetailActivity.this, VirtualCommitActivity.class);
					}
					
					intent.putExtra("goodsId", mid);
					intent.putExtra("goodsNum", goodsNum);
					intent.putExtra("goodsName", package_name.getText());
					startActivity(intent);
				}
			}
		});
		builder.setTitle(package_name.getText()+"");
		// robNeedIntegral must be integer text here, or Integer.valueOf throws before the dialog
		// is shown.
		builder.setUnitPrice(Integer.valueOf(robNeedIntegral));
		builder.setMyIntegral(my_integral+"");
		ExchangeGoodDialog mDialog = builder.create();
		// With a transparent window background and WRAP_CONTENT size, only the dialog's own layout
		// is visible, centred on screen.
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		window.setGravity(Gravity.CENTER);
		mDialog.show();
	} 
}
