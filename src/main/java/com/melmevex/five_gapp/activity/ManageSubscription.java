/*
 * Lets the user view, reorder and extend their game subscriptions, using the stored uid for every
 * request. Subscribed games load into a draggable grid whose order can be posted back to the
 * server. A one-shot auto-match fetches the games library, compares its names with the labels of
 * installed non-system apps, and lists the hits in a second grid where a tap subscribes to that
 * game. Every request shows the progress dialog and posts through HttpReqData. Results return on
 * mHandler keyed by RequestCode, and that handler dismisses the dialog and updates the shared
 * lists and adapters.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.DragAdapter;
import com.melmevex.five_gapp.customview.DragGridView;
import com.melmevex.five_gapp.customview.DragGridView.OnChanageListener;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageSubscription extends Activity{
	private ImageButton button_return = null;
	private Button to_subscrip = null;
	private Button auto_subscrip = null;
	private TextView no_auto_match_games = null;
	private DragGridView mDragGridView = null;
	private DragAdapter mDragAdapter = null;
	private GridView mAutoMatchGridView = null;
	/**
	 * Rebuilt from the package manager on each auto-match run and used only to match against
	 * gamesLibrary.
	 */
	private ArrayList<AppInfo> userAppList = null;
	private AutoMatchGames mAutoMatchGamesAdapter = null;

	private CustomProgressDialog customProgress = null;
	private Button save_order = null;

	/**
	 * Set from the "preActivity" extra and may be null. The back button compares it with the
	 * literal on the left, so null just means a plain finish.
	 */
	private String preActivity = "";
	
	private ArrayList<HashMap<String, String>> gamesLibrary = new ArrayList<HashMap<String, String>>();
	/**
	 * Backing list of the auto-match grid. It is appended to by autoMatchInstallGames and shrunk
	 * by item taps, and AutoMatchGames reads it directly.
	 */
	private ArrayList<HashMap<String, String>> userInstallGames = new ArrayList<HashMap<String, String>>();

	/**
	 * Handed to DragAdapter at construction. It is later replaced by each subscription response
	 * and passed on again through setData.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_manage_subscription);
		
		Intent mIntent = getIntent();
		preActivity = mIntent.getStringExtra("preActivity");
		
		initView();
	}

	public void initView() {
		button_return = (ImageButton) findViewById(R.id.button_return);
		to_subscrip = (Button) findViewById(R.id.i_want_to_subscrip);
		auto_subscrip = (Button) findViewById(R.id.auto_subscrip);
		save_order = (Button) findViewById(R.id.save_order);
		no_auto_match_games = (TextView) findViewById(R.id.no_auto_match_games);
		mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		mAutoMatchGridView = (GridView) findViewById(R.id.auto_match_games);
		
		button_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back to SubspriptionGamesAskList only when that screen opened this one and
				// at least one game is subscribed. Otherwise this screen just closes.
				if("SubspriptionGamesAskList".equalsIgnoreCase(preActivity)){
					if(mDragAdapter.getCount()==0){
						finish();
					}else{
						Intent mIntent = new Intent();
						mIntent.setClass(ManageSubscription.this, SubspriptionGamesAskList.class);
						startActivity(mIntent);
						finish();
					}
				}else{
					finish();
				}
				
			}
		});
		
		save_order.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mDragAdapter.getCount()>0){
					// Build a JSON-style array of the game ids in their current order
					String gids = "[";
					ArrayList<HashMap<String, String>> array =  mDragAdapter.getData();
					if(array!=null && array.size()>0){
						for (int i = 0; i < array.size(); i++) {
							HashMap<String, String> map = array.get(i);
							
							if(map!=null){
								String gid = map.get("gid");
								gids += "\"" +gid+"\"";
								if(i<array.size()-1){
									gids += ",";
								}
							}
						}
						gids+="]";
					}
					
					Log.i("test", "gids = "+gids);
					
					saveSubscriptGamesOrder(gids);
					
				}
				
				
			}
		});

		// The adapter gets mHandler as well as the data, so its own messages go through the same
		// switch below.
		mDragAdapter = new DragAdapter(this, mData, mHandler);
		mDragGridView.setAdapter(mDragAdapter);
		mDragGridView.setOnChangeListener(new OnChanageListener() {
			
			@Override
			public void onChange(int from, int to) {
				// The grid reports a drag from one position to another, and the adapter moves the
				// item so the saved order matches what is shown.
				mDragAdapter.reorderItems(from, to);
			}
		});
		
		mAutoMatchGamesAdapter = new AutoMatchGames(this);
		mAutoMatchGridView.setAdapter(mAutoMatchGamesAdapter);
		mAutoMatchGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mAutoMatchGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes userInstallGames directly, because AutoMatchGames takes its count
				// and rows from that list.
				HashMap<String, String> map = userInstallGames.get(arg2);
				
				String gid = map.get("gid");
				
				suscriptionGames(gid);
				
				// The row is removed right away without waiting for the server. The subscribed
				// grid is refreshed only when the add response reports code 0.
				userInstallGames.remove(arg2);
				mAutoMatchGamesAdapter.notifyDataSetChanged();
			}
		});
		
		customProgress = new CustomProgressDialog(this);

		// Runs only after customProgress exists, since every request method shows that dialog
		// first.
		getSubscriptionGames();
		
		to_subscrip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				mIntent.setClass(ManageSubscription.this, AddSubscriptionGames.class);
				mIntent.putExtra("PreActivity", "ManageSubscription");
				// The request code is not checked on return; any RESULT_OK reloads the subscribed
				// list.
				startActivityForResult(mIntent, 1);
				
			}
		});
		
		auto_subscrip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getGamesLibrary();
				auto_subscrip.setBackgroundColor(Color.rgb(102, 102, 102));
				// Disabling after one click keeps the matching to one run. Each run appends to
				// userInstallGames without clearing it, so a second run would add duplicates.
				auto_subscrip.setEnabled(false);
				
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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
		super.onDestroy();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen leaves the current list untouched.
		if(resultCode==RESULT_OK){
			
			getSubscriptionGames();
		}
	}
	
	private void getGamesLibrary() {
		customProgress.showDialog(getString(R.string.games_matching));
		String link = "http://app.games.example/zsubgame/subgameinit";
		// The library request sends no parameters.
		String params = "";
		HttpReqData hrd = new HttpReqData(ManageSubscription.this, mHandler,
				link, params, RequestCode.GET_GAMES_LIBRARY);
		hrd.startPostReq();
	}
	
	private void getSubscriptionGames(){
		customProgress.showDialog("");
		String link = "http://app.games.example/zsubgame/getsubgame";
		SharedPreferences sp = getSharedPreferences("saveUid",
				Context.MODE_PRIVATE);
		// With no stored uid the request still goes out, as "uid=".
		String uid = sp.getString("uid", "");
		String params = "uid="+uid;
		HttpReqData hrd = new HttpReqData(ManageSubscription.this, mHandler,
				link, params, RequestCode.GET_SUBSCRIPTION_GAMES);
		hrd.startPostReq();
	}
	
	private void suscriptionGames(String gid){
		customProgress.showDialog("");
		String link = "http://app.games.example/zsubgame/addsubgame";
		SharedPreferences sp = getSharedPreferences("saveUid",
				Context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		// Result arrives as ADD_SUBSCRIPTION_GAMES_AUTO, which on success triggers a fresh
		// getSubscriptionGames.
		String params = "uid="+uid+"&gid="+gid;
		HttpReqData hrd = new HttpReqData(ManageSubscription.this, mHandler,
				link, params, RequestCode.ADD_SUBSCRIPTION_GAMES_AUTO);
		hrd.startPostReq();
	}
	
	private void saveSubscriptGamesOrder(String gids){
		customProgress.showDialog("");
		String link = "http://app.games.example/zsubgame/savesubgame";
		SharedPreferences sp = getSharedPreferences("saveUid",
				Context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		// gids is the bracketed list built by the save button and is concatenated into the body as
		// is.
		String params = "uid="+uid+"&gids="+gids;
		HttpReqData hrd = new HttpReqData(ManageSubscription.this, mHandler,
				link, params, RequestCode.SAVE_SUBSCRIPT_GAMES_ORDER);
		hrd.startPostReq();
	}
	
	/**
	 * Snapshot of one installed app. Only appName takes part in matching; the other fields are
	 * just logged or kept.
	 */
	class AppInfo {
		public String appName = null;
		public String packageName = null;
		public String versionName = null;
		public int versionCode = 0;
		public Drawable appIcon = null;
	}
	
	/**
	 * The switch cases match the RequestCode each request passes to HttpReqData. Each case
	 * dismisses the dialog first, so it closes even when msg.obj is null.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// subscribed games loaded
			case RequestCode.GET_SUBSCRIPTION_GAMES:
				customProgress.dismissDialog();
				if(msg.obj!=null){
					// The field is replaced with the response list rather than refilled, so the
					// adapter must be given the new reference.
					mData = (ArrayList<HashMap<String, String>>) msg.obj;
					mDragAdapter.setData(mData);
					mDragAdapter.notifyDataSetChanged();
				}
				break;
			// game subscribed
			case RequestCode.ADD_SUBSCRIPTION_GAMES_AUTO:
				customProgress.dismissDialog();
				if(msg.obj != null){
					HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
					// The response map must hold an Integer under "code". Unboxing fails if it is
					// missing.
					int retCode = (Integer) result.get("code");
					if (retCode == 0) {
						
						getSubscriptionGames();
						
						Log.i("test", "----auto ADD_SUBSCRIPTION_GAMES success----");
					}
				}
				break;
				// subscribed game deleted
				case RequestCode.DELETE_SUBSCRIPTION_GAMES:
					customProgress.dismissDialog();
					
					if(msg.obj != null){
						HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
						int retCode = (Integer) result.get("code");
						if (retCode == 0) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.delete_subscript_games_success), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							String errmsg = (String) result.get("msg");
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.delete_subscript_games_failed)
											+ errmsg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					
					break;
					
				// subscription order saved
				case RequestCode.SAVE_SUBSCRIPT_GAMES_ORDER:
					customProgress.dismissDialog();
					
					if(msg.obj != null){
						HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
						int retCode = (Integer) result.get("code");
						if (retCode == 0) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.save_subscript_games_order_success), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							String errmsg = (String) result.get("msg");
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.save_subscript_games_order_failed)
											+ errmsg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					
					break;
				// games library loaded
				case RequestCode.GET_GAMES_LIBRARY:
					customProgress.dismissDialog();
					if (msg.obj != null) {
						gamesLibrary = (ArrayList<HashMap<String, String>>) msg.obj;
						// An empty library shows a failure toast and skips matching. The auto
						// button stays disabled either way.
						if (gamesLibrary.size() > 0) {
							autoMatchInstallGames();
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.get_games_library_failed), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
					}
					
					break;
			default:
				break;
			}
			
		}
	};
	
	
	private void getUserInstallPackageInfo(){
		userAppList = new ArrayList<AppInfo>();
		
		//获取用户安装的应用程序
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packages.size();i++) {
		     PackageInfo packageInfo = packages.get(i);
		     
		     AppInfo tmpInfo =new AppInfo();
		     ApplicationInfo appInfo = packageInfo.applicationInfo;
		     //获取安装的非系统的应用包名
		     if ((appInfo.flags & appInfo.FLAG_SYSTEM) <= 0 ) {
				tmpInfo.appName = appInfo.loadLabel(getPackageManager()).toString();
				tmpInfo.packageName = packageInfo.packageName;
				tmpInfo.versionName = packageInfo.versionName;
				tmpInfo.versionCode = packageInfo.versionCode;
				tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
				userAppList.add(tmpInfo);
			}
		}
		
		for (int j = 0; j < userAppList.size(); j++) {
			AppInfo oneInfo = userAppList.get(j);
			if(oneInfo!=null){
				Log.i("test", "appName = "+oneInfo.appName);
				Log.i("test", "packageName = "+oneInfo.packageName);
				Log.i("test", "versionName = "+oneInfo.versionName);
			}
		}
	}
	
	private void autoMatchInstallGames(){

		getUserInstallPackageInfo();
		
		// Every app label is checked against every library entry, a nested loop sized apps ×
		// games.
		if(userAppList.size()>0 && gamesLibrary.size()>0){
			
			for (int i = 0; i < userAppList.size(); i++) {
				AppInfo oneInfo = userAppList.get(i);
				
				for (int j = 0; j < gamesLibrary.size(); j++) {
					HashMap<String, String> map = gamesLibrary.get(j);
					if(map!=null){
						String gname = map.get("gname");
						// Substring match on the label. An app labelled "Foo Saga HD" matches a
						// gname of "Foo Saga". One entry is added once for each matching app, and
						// a null gname throws.
						if(oneInfo.appName.contains(gname)){
							userInstallGames.add(map);
						}
					}
				}
			}
		}
		
		// With no matches the placeholder text is shown and the grid hidden. Neither is ever
		// switched back in this class.
		if(userInstallGames.size()==0){
			no_auto_match_games.setVisibility(View.VISIBLE);
			mAutoMatchGridView.setVisibility(View.GONE);
		}
		
		mAutoMatchGamesAdapter.notifyDataSetChanged();
		
	}

	
	class ViewHolder {
		public TextView body_text = null;
		public ImageButton right_top = null;
	}
	
	/**
	 * Adapter for the auto-match grid. It reads the outer userInstallGames list live, so the list
	 * must be changed on the UI thread before notifyDataSetChanged.
	 */
	public class AutoMatchGames extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public AutoMatchGames(Context context){
			
			this.mInflater = LayoutInflater.from(context);
			
		}
		
		@Override
		public int getCount() {
			return userInstallGames.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Item and id are unused. Click handling reads userInstallGames by position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if(convertView == null){
				holder = new ViewHolder();
				
				// Reuses the drag grid's cell layout. The ViewHolder tag stores the cell's views
				// so recycled views skip findViewById.
				convertView = mInflater.inflate(R.layout.grid_drag_item, null);
				holder.body_text = (TextView) convertView.findViewById(R.id.body_text);
				holder.right_top = (ImageButton) convertView.findViewById(R.id.right_top);
				
				convertView.setTag( holder );
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The right_top button from the shared layout is hidden on every bind, recycled or
			// new, because these cells only take a tap.
			holder.right_top.setVisibility(View.GONE);
			holder.body_text.setText(userInstallGames.get(position).get("gname"));
			
			return convertView;
		}
		
	}
	
}
