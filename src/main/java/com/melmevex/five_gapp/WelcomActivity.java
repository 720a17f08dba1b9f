/*
 * Splash and first-run screen. On the first launch it shows a four-page swipe guide with dot
 * indicators and clears the first-run flag so the guide appears once. On later launches it shows a
 * saved advert image, cropped to fill the space above the bottom logo, for 2 seconds before
 * opening HomeActivity. If no advert path is saved, or the file does not decode, it opens
 * HomeActivity after 1 second. Delayed navigation is posted on mHandler, and onDestroy clears it.
 */
package com.melmevex.five_gapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.activity.HomeActivity;
import com.melmevex.five_gapp.activity.LoginActivity;
import com.melmevex.five_gapp.customview.GestureViewFlipper;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

public class WelcomActivity extends Activity {
	private RelativeLayout ll;
	private LinearLayout bottom_logo;
	private GestureViewFlipper gestureViewFlipper;
	private ImageView immediately_experience_btn;
	private TextView have_count;
	private ImageView advertise_pic = null;
	private LinearLayout showRl;//开始的引导界面
	/**
	 * Pixel height the bottom logo is scaled to by adjustCoverIcon; it stays 0 until that runs.
	 */
	private int adjust_bottom_logo_h = 0;
	private SharedPreferences isNoticeAvailable = null;
	private LinearLayout bottom_point;
	
	/**
	 * Guide pages in display order; addContentView builds one flipper page and one dot per entry,
	 * so the dot at index i belongs to page i.
	 */
	private int[] turnsPicsArray =
		{
			R.drawable.welcome_page1,
			R.drawable.welcome_page2,
			R.drawable.welcome_page3,
			R.drawable.welcome_page4
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("test",
				"----WelcomActivity onCreate()----");
		setContentView(R.layout.lay_welcom);
		initView();
		// Must run before the first-run check, because adjust_bottom_logo_h feeds the advert crop
		// height.
		adjustCoverIcon();
		addContentView();
		
		gestureViewFlipper.setOnFlipperChangedListener(new GestureViewFlipper.OnFlipperChangedListener() {

			@Override
			public void onFlipperChange(int current) {
				// Walks the flipper's pages and casts the dot at the same index, which relies on
				// addContentView having added exactly one dot per page; only the dot at current
				// gets the active image.
				for(int i=0;i<gestureViewFlipper.getChildCount();i++){//底部滚动原点
					ImageView view = (ImageView) bottom_point.getChildAt(i);
					if(current != i){
						view.setImageResource(R.drawable.disabled);
					}else{
						view.setImageResource(R.drawable.active);
					}
				}
			}
		});
		
		//检测是不是首次运行应用
		SharedPreferences preferences = getSharedPreferences("isFirst", MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install counts as a first run.
		boolean isFirst = preferences.getBoolean("first", true);
		
		if(isFirst){//首次运行应用
			Log.i("test", "----first start,display beginer's guide----");
			ll.setBackgroundColor(Color.parseColor("#FFFFEF"));//设置为首次显示新特性时的背景
			showRl.setVisibility(View.VISIBLE);
			// The flag is written false right away, so even if the guide is left without pressing
			// a button it will not show again.
			preferences.edit().putBoolean("first", false).commit();
		}else{
			isNoticeAvailable = getSharedPreferences("isNoticeAvailable", MODE_PRIVATE);
			String savePath = isNoticeAvailable.getString("advimg_savePath", "");
			// No advert has been saved, so go straight to HomeActivity after 1 second.
			if(TextUtils.isEmpty(savePath)){
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(WelcomActivity.this,HomeActivity.class);
						startActivity(intent);
						finish();
					}
				}, 1000);
			}else{
				// decodeFile yields null when the file is missing or cannot be decoded, which
				// falls through to the 1-second path below.
				Bitmap result = BitmapFactory.decodeFile(savePath);
				if(result != null){
					try{
						//计算切法大小
						DisplayMetrics metric = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metric);
						int screenwidth = metric.widthPixels;//屏幕宽度
						int screenheight = metric.heightPixels - adjust_bottom_logo_h;//屏幕高度减去底部的logo高度
						// The crop keeps the advert's full width and picks a height matching the
						// aspect ratio of the space above the logo. For example, on a 720x1280
						// screen with a 160 px logo, 1120 px remain, so a 1080-wide image gives
						// 1080*1120/720 = 1680 rows. Integer division truncates.
						int cropHeight = result.getWidth()*screenheight/screenwidth;
						
						// Takes the bottom cropHeight rows; if the image is shorter than that, the
						// y offset is negative, createBitmap throws, and the catch skips the
						// advert while the 2-second navigation below still runs.
						Bitmap bitmap = Bitmap.createBitmap(result, 0, result.getHeight()-cropHeight, result.getWidth(),cropHeight);
						advertise_pic.setImageBitmap(bitmap);
						Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);    //加载Alpha动画
						advertise_pic.startAnimation(alphaAnimation);
					}catch(Exception e){e.printStackTrace();}
					// The advert path waits 2 seconds, whether or not the crop succeeded.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(WelcomActivity.this,HomeActivity.class);
							startActivity(intent);
							finish();
						}
					}, 2000);
				}else{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(WelcomActivity.this,HomeActivity.class);
							startActivity(intent);
							finish();
						}
					}, 1000);
				}
			}
		}
		//立即体验
		immediately_experience_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomActivity.this,HomeActivity.class);
				startActivity(intent);
				// Finishing removes the splash, so back from HomeActivity does not return here.
				finish();
			}
		});
		//已有账号
		have_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomActivity.this,LoginActivity.class);
				// Unlike the other exits, this does not finish, so the guide stays beneath
				// LoginActivity.
				startActivity(intent);
			}
		});
		
	}
	private void initView() {
		ll = (RelativeLayout) findViewById(R.id.ll);
		bottom_logo = (LinearLayout) findViewById(R.id.bottom_logo);
		advertise_pic = (ImageView) findViewById(R.id.advertise_pic);
		showRl = (LinearLayout) findViewById(R.id.showRl);//开始滚动的界面
		gestureViewFlipper = (GestureViewFlipper) findViewById(R.id.gestureViewFlipper);
		bottom_point = (LinearLayout) findViewById(R.id.bottom_point);
		immediately_experience_btn = (ImageView) findViewById(R.id.immediately_experience_btn);
		have_count = (TextView) findViewById(R.id.have_count);
	}
	private void adjustCoverIcon() {
		WindowManager wm = this.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();//屏幕宽度
		ViewGroup.LayoutParams params_bottom_logo = bottom_logo.getLayoutParams();
		Bitmap bottom_logo_img = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_logo);
		// Scales the logo's height to the screen width while keeping the drawable's aspect ratio;
		// for example, a 640x100 bitmap on a 720 px wide screen gives 100*720/640 = 112 px.
		adjust_bottom_logo_h = bottom_logo_img.getHeight()*screenWidth / bottom_logo_img.getWidth();
		params_bottom_logo.height = adjust_bottom_logo_h;
		bottom_logo.setLayoutParams(params_bottom_logo);
	}
	private void addContentView(){
		for(int i=0;i<turnsPicsArray.length;i++){
			int id = turnsPicsArray[i];
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			ImageView myImage = new ImageView(this);
			myImage.setImageResource(id);
			myImage.setLayoutParams(params);
			gestureViewFlipper.addView(myImage,params);
			LinearLayout.LayoutParams dotparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int leftpadding=20;
			// 20 dp of left margin per dot; at density 2.0 this becomes 40 px.
			int pixs=Dp2Px(this,leftpadding);
			dotparams.leftMargin=pixs;
			ImageView dotimage=new ImageView(this);
			dotimage.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景，清除点按状态
			// The flipper starts on page 0, so only the first dot begins active.
			if(i==0){
				dotimage.setImageResource(R.drawable.active);
			}else{
				dotimage.setImageResource(R.drawable.disabled);
			}
			dotimage.setScaleType(ImageView.ScaleType.CENTER);
			bottom_point.addView(dotimage,dotparams);
		}
	}
	public int Dp2Px(Context context,float dp){
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel; 20 dp at density 1.5 gives
		// 30.5, which becomes 30.
		return (int)(dp*scale+0.5f);
	}
	
	/**
	 * Runs the delayed navigation runnables and is the callback target handed to HttpReqData; the
	 * only message code it recognises, TEST_SIGN, does nothing.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case RequestCode.TEST_SIGN:
				break;
			}
		};
	};
	
	private void test() {
		String link = "http://app.gameportal.example/zother/checksign";
		String a = "goods&mode";
		a = a.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		String params = "";
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.TEST_SIGN);
		hrd.startPostReq();
	}

	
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
	
	@Override
	protected void onDestroy() {
		Log.i("test",
				"----WelcomActivity onDestroy()----");
		// Drops every pending runnable and message, so a destroyed splash cannot start
		// HomeActivity later.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
