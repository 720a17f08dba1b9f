/*
 * Shows a fixed list of nine growth tasks and lets a tap on a row open that task's screen or start
 * a head-icon photo pick. Each row is a map of icon, title, description, point value and an
 * "isCanEnter" flag. onCreate builds the rows, requests the global config and binds List_Adapter.
 * When the config reply reaches mHandler, modifyData rewrites the flags by row index and refreshes
 * the list. The photo path runs from takePhoto through onActivityResult and upLoadPics to an
 * upload; modify_headIcon then posts the returned URL to the user-edit endpoint, and each server
 * reply lands in mHandler as a toast.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.GlobalConfig;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.FileUtils;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GrowTask extends Activity {
	
	private ImageButton button_return = null;
	private ListView list_select = null;
	private List_Adapter mAdapter = null;
	private AssertLogin assertLogin = null;
	/**
	 * Request codes passed to startActivityForResult in takePhoto and matched in onActivityResult;
	 * they only need to differ from each other within this activity.
	 */
	private final int REQUEST_ALBUM = 2018;
	private final int REQUEST_CAMERA = 2019;
	/**
	 * The GET_GLOBAL_CONFIG reply in mHandler replaces this object. Its task fields are read only
	 * in modifyData, which runs only after that reply.
	 */
	private GlobalConfig mGlobalConfigData = new GlobalConfig();
	
	/**
	 * Backing rows for List_Adapter, where position i is row i on screen. modifyData addresses
	 * rows by these fixed positions, so the order built in initData must not change.
	 */
	private ArrayList<HashMap<String,Object>> mData = new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_grow_task);
		initView();
		// initView must run first, because initData attaches the adapter and click listener to
		// list_select, which initView looks up.
		initData();
	}
	
	public void initView(){
		button_return = (ImageButton)findViewById(R.id.button_return);
		list_select = (ListView)findViewById(R.id.list_select);
		
		button_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			    finish();
			}
		});
	}
	
	/**
	 * Builds the nine rows in display order, each starting with "isCanEnter" set to "yes". It then
	 * requests the global config before the adapter is attached.
	 */
	public void initData(){
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_01);
		map.put("grow_item_title", getString(R.string.grow_item_title1));
		map.put("grow_item_description", getString(R.string.grow_item_description1));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value1));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value1));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_02);
		map.put("grow_item_title", getString(R.string.grow_item_title2));
		map.put("grow_item_description", getString(R.string.grow_item_description2));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value2));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_03);
		map.put("grow_item_title", getString(R.string.grow_item_title3));
		map.put("grow_item_description", getString(R.string.grow_item_description3));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value3));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_04);
		map.put("grow_item_title", getString(R.string.grow_item_title4));
		map.put("grow_item_description", getString(R.string.grow_item_description4));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value4));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_05);
		map.put("grow_item_title", getString(R.string.grow_item_title5));
		map.put("grow_item_description", getString(R.string.grow_item_description5));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value5));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_06);
		map.put("grow_item_title", getString(R.string.grow_item_title6));
		map.put("grow_item_description", getString(R.string.grow_item_description6));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value6));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_07);
		map.put("grow_item_title", getString(R.string.grow_item_title7));
		map.put("grow_item_description", getString(R.string.grow_item_description7));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value7));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_08);
		map.put("grow_item_title", getString(R.string.grow_item_title8));
		map.put("grow_item_description", getString(R.string.grow_item_description8));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value8));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("grow_item_icon", R.drawable.task_icon_09);
		map.put("grow_item_title", getString(R.string.grow_item_title9));
		map.put("grow_item_description", getString(R.string.grow_item_description9));
		map.put("grow_item_integral_value", getString(R.string.grow_item_integral_value9));
		map.put("isCanEnter", "yes");
		mData.add(map);
		
		// Also creates assertLogin, which modify_headIcon later reads, so this call must happen
		// before any upload can finish.
		getGlobalConfig();
		mAdapter = new List_Adapter(this);
		list_select.setAdapter(mAdapter);
		list_select.setOnItemClickListener(new ListItemClick());
	}
	
	/**
	 * Called from mHandler once the config arrives. It overwrites each row's flag from the
	 * config's task fields, with rows 0 and 7 always "yes", then redraws the list. It needs all
	 * nine rows from initData and a non-null mAdapter, which is set only after getGlobalConfig is
	 * called.
	 */
	public void modifyData(){
		mData.get(0).put("isCanEnter", "yes");
		mData.get(1).put("isCanEnter", mGlobalConfigData.mTaskData.is_changephoto);
		mData.get(2).put("isCanEnter", mGlobalConfigData.mTaskData.is_subgame);
		
		// Row 3 takes its flag from stored login data instead of the config. If the saved user
		// name equals the nickname ignoring case, for example "abc" and "ABC", the flag becomes
		// "no". Missing values default to empty strings, which also compare equal and give "no".
		SharedPreferences mShared = getSharedPreferences("saveUid", 0);
		String userName = mShared.getString("userName", "");
		String nickname = mShared.getString("nickname", "");
		if(userName.equalsIgnoreCase(nickname)){
			mData.get(3).put("isCanEnter", "no");			
		}else{
			mData.get(3).put("isCanEnter", "yes");
		}
		
		mData.get(4).put("isCanEnter", mGlobalConfigData.mTaskData.is_ask);
		mData.get(5).put("isCanEnter", mGlobalConfigData.mTaskData.is_answer);
		mData.get(6).put("isCanEnter", mGlobalConfigData.mTaskData.is_accept);
		mData.get(7).put("isCanEnter", "yes");
		mData.get(8).put("isCanEnter", mGlobalConfigData.mTaskData.is_getgift);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		public ImageView grow_item_icon = null;
		public TextView grow_item_title = null;
		public TextView grow_item_description = null;
		public TextView grow_item_integral_value = null;
		public ImageView click_to_right = null;
	}
	
	/**
	 * Reads mData directly, so any change to mData must be followed by notifyDataSetChanged, as
	 * modifyData does. getItem and getItemId return a fixed null and 0, so callers must index
	 * mData by position.
	 */
	public class List_Adapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		public List_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Inflates grow_task_item only when the list has no view to recycle; otherwise it reuses
		 * the holder stored in the view's tag. Every field is then set again, so a reused view
		 * shows no content from its previous row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.grow_task_item,null);
				holder.grow_item_icon = (ImageView) convertView.findViewById(R.id.grow_item_icon);
				holder.grow_item_title = (TextView) convertView.findViewById(R.id.grow_item_title);
				holder.grow_item_description = (TextView) convertView.findViewById(R.id.grow_item_description);
				holder.grow_item_integral_value = (TextView) convertView.findViewById(R.id.grow_item_integral_value);
				
				holder.click_to_right = (ImageView) convertView.findViewById(R.id.click_to_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is stored as an Integer resource id and the texts as Strings. Any other
			// type under these keys would fail the casts here.
			holder.grow_item_icon.setImageResource((Integer)mData.get(position).get("grow_item_icon"));
			holder.grow_item_title.setText((String)mData.get(position).get("grow_item_title"));
			holder.grow_item_description.setText((String)mData.get(position).get("grow_item_description"));
			holder.grow_item_integral_value.setText((String)mData.get(position).get("grow_item_integral_value"));
			
			// A "no" flag shows the click_to_right image. Any other value, including "yes" or a
			// missing flag, shows right_icon.
			String isCanEnter = (String)mData.get(position).get("isCanEnter");
			if("no".equalsIgnoreCase(isCanEnter)){
				holder.click_to_right.setImageResource(R.drawable.click_to_right);
			}else{
				holder.click_to_right.setImageResource(R.drawable.right_icon);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Routes a tapped row by comparing its displayed title text with the nine title strings. The
	 * branch therefore depends on the text on screen, not on the row position.
	 */
	class ListItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			if(arg2 != mData.size()){

				// Items marked "yes" do not open their task
				String isCanEnter = (String)mData.get(arg2).get("isCanEnter");
				if("yes".equalsIgnoreCase(isCanEnter)){
					return;
				}
				
				// The row's root view is cast to LinearLayout to find its title, so grow_task_item
				// must keep a LinearLayout root.
				LinearLayout mLayout = (LinearLayout)arg1;
				TextView tv = (TextView)mLayout.findViewById(R.id.grow_item_title);
				String title = tv.getText().toString();
				if(getString(R.string.grow_item_title1).equalsIgnoreCase(title)){
					
				}else if(getString(R.string.grow_item_title2).equalsIgnoreCase(title)){
					// Opens the album-or-camera chooser for a new head icon.
					takePhoto();
				}else if(getString(R.string.grow_item_title3).equalsIgnoreCase(title)){
					Intent mIntent = new Intent();
					mIntent.setClass(GrowTask.this, AddSubscriptionGames.class);
					mIntent.putExtra("PreActivity", "ManageSubscription");
					startActivity(mIntent);
				}else if(getString(R.string.grow_item_title4).equalsIgnoreCase(title)){
					Intent mIntent = new Intent();
					mIntent.setClass(GrowTask.this, ModifyNickname.class);
					startActivity(mIntent);
				}else if(getString(R.string.grow_item_title5).equalsIgnoreCase(title)){
					Intent mIntent = new Intent();
					mIntent.setClass(GrowTask.this, AskQuetionActivity.class);
					mIntent.putExtra("search_keywords", "");
					startActivity(mIntent);				
				}else if(getString(R.string.grow_item_title6).equalsIgnoreCase(title)){
					Intent mIntent = new Intent();
					mIntent.setClass(GrowTask.this, MoreAskList.class);
					startActivity(mIntent);
				}else if(getString(R.string.grow_item_title7).equalsIgnoreCase(title)){
					// Instead of opening a screen, broadcasts a tab switch with index 4 and closes
					// this activity.
					Intent mIntent = new Intent("custom.tabhost.change.tab");
					mIntent.putExtra("index", 4);
					sendBroadcast(mIntent);
					finish();
				}else if(getString(R.string.grow_item_title8).equalsIgnoreCase(title)){

				}else if(getString(R.string.grow_item_title9).equalsIgnoreCase(title)){
					Intent mIntent = new Intent();
					mIntent.setClass(GrowTask.this, IntegralExchangeActivity.class);
					startActivity(mIntent);
				}
			}
		}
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
	
	/**
	 * Receives the replies to the three requests started here, keyed by msg.what; a reply with a
	 * null obj is ignored. The handler is created with the activity on its thread, so modifyData
	 * and the toasts run there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// An empty returned URL means the upload gave no image. A non-empty URL starts the
			// second request, which saves it as the user's photo.
			case RequestCode.GET_UP_LOAD_PICS_URLS:
				
				if(msg.obj != null){
					String imgurl = (String)msg.obj;
					Log.i("test", "upload head icon path = "+imgurl);
					if(TextUtils.isEmpty(imgurl)){
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.up_load_headIcon_failed), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						modify_headIcon(imgurl);
					}
				}
				break;
				
			case RequestCode.MODIFY_USER_INFO:
				
				if(msg.obj != null){
					@SuppressWarnings({ "unchecked" })
					HashMap<String, Object> result = (HashMap<String, Object>)msg.obj;
					// A code of 0 shows the success text. Any other code shows the failure text
					// followed by the reply's "msg" value.
					int retCode = (Integer)result.get("code");
					if(retCode == 0){
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.modify_user_info_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						String errMsg = (String)result.get("msg");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.modify_user_info_failed)+errMsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				
				break;

			case RequestCode.GET_GLOBAL_CONFIG:
				
				if(msg.obj != null){
					mGlobalConfigData = (GlobalConfig)msg.obj;
					modifyData();
				}
				
				break;
				
			}
		}
		
	};
	
	/**
	 * Posts the uploaded image URL as the "photo" field for the current uid and relies on the
	 * assertLogin instance created by getGlobalConfig. The values are joined into the form body
	 * exactly as given.
	 */
	private void modify_headIcon(String head_icon_path){
		String link = RequestCode.ROOT_DOMAIN_URL + "/user/edituser";
		String uid = assertLogin.getUid();
		String params = "uid=" + uid + "&photo=" + head_icon_path;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.MODIFY_USER_INFO);
		hrd.startPostReq();
	}
	
	/**
	 * Creates assertLogin here and posts the uid to the config endpoint. The reply comes back to
	 * mHandler under GET_GLOBAL_CONFIG.
	 */
	private void getGlobalConfig(){
		String link = RequestCode.ROOT_DOMAIN_URL + "/conf";
		assertLogin = new AssertLogin(this);
		String uid = assertLogin.getUid();
		String params = "uid=" + uid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.GET_GLOBAL_CONFIG);
		hrd.startPostReq();
	}
	
	@SuppressLint("NewApi")
	public void takePhoto(){
		String[] items = {getString(R.string.album), 
				getString(R.string.camera)};
		AlertDialog.Builder builder ;
		// Build.VERSION.SDK holds the API level as a string. From level 11 the dialog uses the
		// holo light theme; below that it uses the default one.
		if(Integer.valueOf(Build.VERSION.SDK)>=11){
			builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		}else{
			builder = new AlertDialog.Builder(this);
		}
		
		builder.setTitle(getString(R.string.take_photo))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The index follows the items array: 1 is the camera, and anything else
						// (index 0) opens the album picker.
						if (which == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera,
									REQUEST_CAMERA);
						} else {
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/*");
							startActivityForResult(getImage, REQUEST_ALBUM);
						}

					}
				}).create();
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick does nothing here beyond the superclass call.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_ALBUM) {
				Uri uri = data.getData();
				Log.i("test", "uri = "+uri.toString());

				
				try {
					// Resolves the picked content URI to a file path through the MediaStore data
					// column, reading only the first row.
					String[] pojo = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, pojo, null, null, null);
					if (cursor != null) {
						ContentResolver cr = this.getContentResolver();
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						if (FileUtils.isPicture(path)) {
							// Opens and closes a stream on the URI before uploading. If the stream
							// cannot be opened, the exception skips the upload.
							cr.openInputStream(uri).close();
							upLoadPics(path);
						} else {
							Log.i("test", "path not exist or not *.jpg *.png");
							Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						Log.i("test", "cursor is null");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_CAMERA) {
				// The camera returns its picture as a Bitmap under the "data" extra. That bitmap
				// is saved as headIcon.png, and the saved path is uploaded.
				Bundle bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");

				String savePath = FileUtils.saveBitmap(bitmap, "headIcon.png");
				Log.i("test", "save head icon path is "+savePath);
				upLoadPics(savePath);
			
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * An empty path, for example when saving the bitmap gave none, shows the not-available toast.
	 * Otherwise the file is sent to the putpic endpoint, and mHandler handles the upload's reply
	 * under GET_UP_LOAD_PICS_URLS.
	 */
	public void upLoadPics(String picPath){
		if(TextUtils.isEmpty(picPath)){
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			String link = RequestCode.ROOT_DOMAIN_URL + "/portal/putpic";
			File file = new File(picPath);
			if(file != null){
				UploadUtil upLoadUtil = new UploadUtil(this, file, link, mHandler);
				upLoadUtil.startPostReq(true);
			}
		}
	
	}
	
}
