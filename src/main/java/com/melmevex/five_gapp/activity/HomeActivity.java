/*
 * Builds the app's five-tab home screen: the tabs are added in a fixed order, so their indices 0
 * to 4 match the string tags that createTabContent parses and the child positions that the
 * broadcast handlers read. Four tabs get their content views from this activity as a
 * TabContentFactory; the last tab hosts MyInfoActivity through an Intent. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, turns custom actions into tab switches or icon
 * changes. It also reports when the network drops. The red-dot markers compare ids from a
 * broadcast against ids stored in the "isNoticeAvailable" preferences.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.page.FindPage;
import com.melmevex.five_gapp.page.HomePage;
import com.melmevex.five_gapp.page.MessagePage;

public class HomeActivity extends TabActivity implements TabHost.TabContentFactory {

	private TabHost mTabhost = null;

	private ActionBar actionBar = null;
	private Spinner mActionbarSpinner = null;

	private ImageButton center_to_ask = null;

	private TabWidget tabWidget = null;

	private IntentFilter filter = null;

	private SharedPreferences isNoticeAvailable = null;

	/**
	 * Ids from the last "custom.tabhost.add.redhot" broadcast, 0 when an extra is missing.
	 * createTabContent passes paperid and giftid to FindPage, so FindPage gets the values held
	 * when TabHost builds that tab's content.
	 */
	private int newsid = 0;
	private int paperid = 0;
	private int giftid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// 获取TabHost对象
		mTabhost = getTabHost();

		// 创建一个TabHost.TabSpec对象，并对该对象进行初始化
		addCustomTab(R.drawable.mainpage_selector);
		addCustomTab(R.drawable.messsage_selector);
		addCustomTab(R.drawable.to_ask_selector);
		addCustomTab(R.drawable.find_selector);
		addCustomTab(R.drawable.person_selector);

		// Must run after the tabs exist, because initView reads the TabWidget from mTabhost.
		initView();
		registerBrocast();

	}

	public void initView() {
		center_to_ask = (ImageButton) findViewById(R.id.center_to_ask);
		center_to_ask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(HomeActivity.this, AskQuetionActivity.class);
				mIntent.putExtra("search_keywords", "");
				startActivity(mIntent);

			}
		});

		// The tab bar is sized to the height of the bottom background bitmap, so the bar matches
		// the image drawn behind it.
		tabWidget = mTabhost.getTabWidget();

		// 以底部背景图片的高度作为tab栏的高度
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.home_page_bottom);
		int height = mBitmap.getHeight();
		Log.i("test", "----mBitmap Height = " + height);

		// The cast needs the TabWidget's parent in activity_home to be a LinearLayout; any other
		// parent throws ClassCastException here.
		LinearLayout.LayoutParams paramsT = (LinearLayout.LayoutParams) tabWidget.getLayoutParams();
		paramsT.height = height;
		tabWidget.setLayoutParams(paramsT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return true;
	}

	@SuppressLint("InflateParams")
	private void addCustomTab(int icon_id) {
		View tab = LayoutInflater.from(this)
				.inflate(R.layout.custom_tab, null);
		ImageView image = ((ImageView) tab.findViewById(R.id.icon));
		// The ask tab shows a transparent image, so its tab cell is blank; the separate
		// center_to_ask button opens AskQuetionActivity instead.
		if (icon_id != 0) {
			if (icon_id == R.drawable.to_ask_selector) {
				image.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			} else {
				image.setImageResource(icon_id);
			}
		}
		TabHost.TabSpec spec = null;
		// Each tag is the tab's index as a string, because createTabContent parses it with
		// Integer.parseInt. The red-dot drawables map to the same tags as their plain versions.
		if (icon_id == R.drawable.person_selector) {
			Intent mIntent = new Intent();
			mIntent.setClass(this, MyInfoActivity.class);

			// This tab's content is an Activity started through the Intent, so TabHost never calls
			// createTabContent for tag "4".
			spec = mTabhost.newTabSpec("4").setIndicator(tab)
					.setContent(mIntent);

		} else if (icon_id == R.drawable.mainpage_selector) {
			spec = mTabhost.newTabSpec("0").setIndicator(tab).setContent(this);
		} else if (icon_id == R.drawable.message_redhot_selector
				|| icon_id == R.drawable.messsage_selector) {
			spec = mTabhost.newTabSpec("1").setIndicator(tab).setContent(this);

		} else if (icon_id == R.drawable.to_ask_selector) {
			spec = mTabhost.newTabSpec("2").setIndicator(tab).setContent(this);

		} else if (icon_id == R.drawable.find_redhot_selector
				|| icon_id == R.drawable.find_selector) {
			spec = mTabhost.newTabSpec("3").setIndicator(tab).setContent(this);

		}
		mTabhost.addTab(spec);
		mTabhost.getTabContentView();

	}

	/**
	 * TabHost calls this for each factory tab the first time its content is needed. Tag "2" and
	 * any other unlisted tag fall into the last branch and get a MessagePage.
	 */
	@Override
	public View createTabContent(String tag) {
		View page = null;
		if (Integer.parseInt(tag) == 0) {
			page = new HomePage(this);
		} else if (Integer.parseInt(tag) == 1) {
			page = new MessagePage(this);
		} else if (Integer.parseInt(tag) == 3) {
			page = new FindPage(this, paperid, giftid);
		} else if (Integer.parseInt(tag) == 4) {

		} else {
			page = new MessagePage(this);
		}

		return page;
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
		Log.i("HomeActivity", "----HomeActivity onDestroy()----");
		// Pairs with the registerReceiver call in registerBrocast, which runs once from onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void registerBrocast() {
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// App-defined actions: switch to a tab by "index", restore the plain message or find icon,
		// and add red-dot markers from the id extras.
		filter.addAction("custom.tabhost.change.tab");
		filter.addAction("custom.tabhost.change.tab_message_bg");
		filter.addAction("custom.tabhost.change.tab_find_bg");
		filter.addAction("custom.tabhost.add.redhot");
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobile = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 设备可能没有移动网络或WIFI
				boolean mobileConnected = mobile != null && mobile.isConnected();
				boolean wifiConnected = wifi != null && wifi.isConnected();
				// Shows a centred toast only when neither mobile nor Wi-Fi is connected; the other
				// cases only log.
				if (!mobileConnected && !wifiConnected) {// network
															// disconnect
					Log.i("test", "-------network disconnect,WIFI and GPRS");

					Toast mToast = Toast
							.makeText(HomeActivity.this.getApplicationContext(),
									getString(R.string.network_not_available),
									Toast.LENGTH_LONG);

					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
				} else if (mobileConnected && !wifiConnected) {// network
																// type
																// GPRS
					Log.i("test", "-------network type change,GPRS");
				} else if (!mobileConnected && wifiConnected) {// network
																// type
																// WIFI
					Log.i("test", "-------network type change,WIFI");
				}
			} else if (action.equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
				Log.i("test", "-------shut down received-------");
			} else if (action
					.equalsIgnoreCase("custom.tabhost.change.tab_message_bg")) {
				Log.i("test", "-------custom.tabhost.change.tab_message_bg------");

				// 资讯tab

				View childView = mTabhost.getTabWidget().getChildAt(1);
				RelativeLayout rtl = (RelativeLayout) childView;

				ImageView message_icon = ((ImageView) rtl
						.findViewById(R.id.icon));
				message_icon.setImageResource(R.drawable.messsage_selector);

			} else if (action
					.equalsIgnoreCase("custom.tabhost.change.tab_find_bg")) {
				Log.i("test", "-------custom.tabhost.change.tab_find_bg------");

				// 逛一逛tab

				View childView = mTabhost.getTabWidget().getChildAt(3);
				RelativeLayout rtl = (RelativeLayout) childView;

				ImageView find_icon = ((ImageView) rtl.findViewById(R.id.icon));
				find_icon.setImageResource(R.drawable.find_selector);

			} else if (action.equalsIgnoreCase("custom.tabhost.change.tab")) {
				Log.i("test", "-------custom.tabhost.change.tab------");
				// A missing "index" extra defaults to 0, the main page. Index 2, the ask tab, is
				// ignored here, just as it is in jumpToPage.
				int index = intent.getIntExtra("index", 0);
				if (index >= 0 && index < 5) {
					if (index == 2) {

					} else {
						jumpToPage(index);
					}
				}
			} else if (action.equalsIgnoreCase("custom.tabhost.add.redhot")) {
				Log.i("test", "-------custom.tabhost.add.redhot------");
				
				newsid = intent.getIntExtra("newsid", 0);
				paperid = intent.getIntExtra("paperid", 0);
				giftid = intent.getIntExtra("giftid", 0);
				addRedhot();
			}
		}

	};

	/**
	 * Selects tab 0, 1, 3 or 4; index 2 and values outside 0 to 4 do nothing. Choosing tab 4 also
	 * broadcasts "com.display.child.index" with index 2.
	 */
	public void jumpToPage(int index) {
		if (index >= 0 && index < 5) {
			if (index == 2) {

			} else {
				mTabhost.setCurrentTab(index);

				if (index == 4) {

					Intent mIntent = new Intent("com.display.child.index");
					mIntent.putExtra("index", 2);

					sendBroadcast(mIntent);

				}

			}
		}
	}

	/**
	 * Compares the broadcast ids with the stored ones, and only newsid is written back. Example:
	 * stored newsid 5, broadcast newsid 6 saves 6 and shows the message red dot; a second
	 * broadcast with 6 then changes nothing. The find marker shows whenever paperid or giftid
	 * differs from its stored value, and no new value is saved for either.
	 */
	public void addRedhot() {
		isNoticeAvailable = getSharedPreferences("isNoticeAvailable",
				Context.MODE_PRIVATE);

		int savePaperid = isNoticeAvailable.getInt("paperid", 0);
		int saveNewsid = isNoticeAvailable.getInt("newsid", 0);
		int saveGiftid = isNoticeAvailable.getInt("giftid", 0);

		if (saveNewsid != newsid) {

			isNoticeAvailable.edit().putInt("newsid", newsid).commit();

			// 资讯tab

			View childView = mTabhost.getTabWidget().getChildAt(1);
			RelativeLayout rtl = (RelativeLayout) childView;

			ImageView message_icon = ((ImageView) rtl.findViewById(R.id.icon));
			message_icon.setImageResource(R.drawable.message_redhot_selector);

		}

		if (savePaperid != paperid || saveGiftid != giftid) {

			// 逛一逛tab

			View childView = mTabhost.getTabWidget().getChildAt(3);
			RelativeLayout rtl = (RelativeLayout) childView;

			ImageView find_icon = ((ImageView) rtl.findViewById(R.id.icon));
			find_icon.setImageResource(R.drawable.find_redhot_selector);

		}
	}

}
