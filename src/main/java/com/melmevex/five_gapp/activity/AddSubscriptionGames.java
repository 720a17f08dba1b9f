/*
 * Search screen for picking games to subscribe to. Each non-empty edit of the search box sends a
 * search request; the reply arrives on mHandler as a list of maps, becomes mData, and List_Adapter
 * shows each row with a checkbox. Checked rows are collected in mCheckedData. The subscribe button
 * sends one add request per checked game behind a progress dialog, and mHandler counts the replies
 * until the count equals the number checked. The return and back actions depend on which screen
 * launched this one.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AddSubscriptionGames extends Activity {
	private EditText search_edit = null;//搜索框
	private ImageButton button_return = null;//返回按钮
	private Button search_cancel = null;//取消搜索
	
	private LinearLayout no_result_column = null;//无结果提示栏
	private ListView mlist = null;
	private Button to_subscrip = null;
	private RelativeLayout current_rtl = null;
	private List_Adapter adapter = null;
	/**
	 * Read from the "PreActivity" extra; if it is absent or matches neither name, equalsIgnoreCase
	 * on the literal returns false and the return and back actions do nothing.
	 */
	private String preActivity = "";
	
	private CustomProgressDialog customProgress = null;
	
	/**
	 * Replaced wholesale by each search reply; the adapter reads it live by position.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the same map objects as mData; contains and remove compare HashMap contents, so two
	 * results with identical entries count as one.
	 */
	private ArrayList<HashMap<String, String>> mCheckedData = new ArrayList<HashMap<String, String>>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_subscription);
		preActivity = getIntent().getStringExtra("PreActivity");
		initView();
		initData();
	}
	
	public void initView() {
		search_edit = (EditText) findViewById(R.id.search_edit);
		button_return = (ImageButton) findViewById(R.id.button_return);
		to_subscrip = (Button) findViewById(R.id.i_want_to_subscrip);
		search_cancel = (Button) findViewById(R.id.search_cancel);
		no_result_column = (LinearLayout) findViewById(R.id.no_result_column);
		mlist = (ListView) findViewById(R.id.list_subscription_games);
		button_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When opened from the hint screen, this moves forward to
				// SubspriptionGamesAskList; when opened from ManageSubscription, it returns
				// RESULT_OK to that caller instead.
				if("AddSuscriptionHint".equalsIgnoreCase(preActivity)) {
					Intent mIntent = new Intent();
					mIntent.setClass(AddSubscriptionGames.this, SubspriptionGamesAskList.class);
					startActivity(mIntent);
					finish();
				} else if("ManageSubscription".equalsIgnoreCase(preActivity)) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
		
		search_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_edit.setText("");
				search_cancel.setVisibility(View.GONE);
			}
		});
		
		to_subscrip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns early when nothing is checked, so the dialog only appears when at least
				// one reply is expected.
				if(mCheckedData == null || mCheckedData.size() <= 0) {
					return;
				}
				customProgress = new CustomProgressDialog(AddSubscriptionGames.this);
				customProgress.showDialog("");
				// Sends one independent request per game; mHandler matches replies to the batch
				// only by counting them.
				for(int i = 0;i < mCheckedData.size();i++) {
					String gid = mCheckedData.get(i).get("gid");
					suscriptionGames(gid);
				}
			}
		});
		
		search_edit.setOnEditorActionListener(new SearchEditListener());
		search_edit.addTextChangedListener(new SearchInputTextWatcher());
	}
	
	public void initData() {
		adapter = new List_Adapter(this);
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new ItemClick());
	}
	
	@Override
	public void onBackPressed() {
		if("AddSuscriptionHint".equalsIgnoreCase(preActivity)) {
			Intent mIntent = new Intent();
			mIntent.setClass(AddSubscriptionGames.this, SubspriptionGamesAskList.class);
			startActivity(mIntent);
			finish();
		} else if("ManageSubscription".equalsIgnoreCase(preActivity)) {
			setResult(Activity.RESULT_OK);
			finish();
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
	
	private Handler mHandler = new Handler() {
		// Counts replies in the current subscribe batch and is compared against
		// mCheckedData.size(), so the checked list must not change while requests are in flight.
		private int add_real_count = 0;//已返回的订阅结果数
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case RequestCode.GET_SUBSCRIPTION_GAMES_SUGGESTION://搜索半年周期游戏
				if(msg.obj != null) {
					mData = (ArrayList<HashMap<String, String>>)msg.obj;
					// An empty result hides the list and shows the no-result bar; afterTextChanged
					// restores both before the next search.
					if(mData.size()==0) {//如果没有匹配结果
						no_result_column.setVisibility(View.VISIBLE);
						mlist.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case RequestCode.ADD_SUBSCRIPTION_GAMES:
				//添加半年周期订阅结果
				add_real_count += 1;
				// The dialog closes once the reply count reaches the number of checked games; with
				// 3 checked, it closes on the third reply whatever the codes are.
				if(add_real_count == mCheckedData.size()) {
					customProgress.dismissDialog();
				}
				if(msg.obj != null) {
					HashMap<String,Object> result = (HashMap<String,Object>)msg.obj;
					int retCode = (Integer)result.get("code");
					// A success clears the selection and shows one toast only when it is the last
					// reply. Each failure shows its own toast with the server's msg and keeps the
					// selection. For example, with 3 checked and replies of success, failure,
					// success, there is a failure toast on the second reply, then a success toast
					// and a reset on the third.
					if(retCode == 0) {
						if(add_real_count == mCheckedData.size()) {
							Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.subscript_games_success), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							add_real_count = 0;
							mCheckedData.clear();
							adapter.notifyDataSetChanged();
						}
					} else {
						if(add_real_count == mCheckedData.size()) {
							add_real_count = 0;
						}
						String errmsg = (String)result.get("msg");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.subscript_games_failed) + errmsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			}
		}
	};
	
	private void searchSuscriptionGames(String key) {
		String link = "http://app.gameportal.example/game/searchgame";
		if(!TextUtils.isEmpty(key)) {
			key = key.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		// A '&' in the key is swapped for RequestCode.REPLACE_AND_SYMBOL_STR so it cannot split
		// the form-encoded parameters; type=half is sent with every search.
		String params = "gname=" + key + "&type=half";
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.GET_SUBSCRIPTION_GAMES_SUGGESTION);
		hrd.startPostReq();
	}
	
	private void suscriptionGames(String gid) {
		String link = "http://app.gameportal.example/zsubgame/addsubgame";
		SharedPreferences saveuid = getSharedPreferences("saveUid", MODE_PRIVATE);
		// Falls back to an empty uid if none was saved under "saveUid".
		String uid = saveuid.getString("uid", "");
		String params ="uid=" + uid + "&gid=" + gid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.ADD_SUBSCRIPTION_GAMES);
		hrd.startPostReq();
	}			
	
	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Log.i("test", "on item position " + arg2 + " click");
		}
	}
	
	public class List_Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public List_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.subscript_suggest_item, null);
				holder.ssi_title = (TextView)convertView.findViewById(R.id.ssi_title);
				holder.confirm_subscript_checkbox =	(CheckBox)convertView.findViewById(R.id.confirm_subscript_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The tag is set before setChecked, so if a recycled row's old listener fires, it
			// reads this row's position. Because the checked state mirrors mCheckedData, the
			// contains guards make that call a no-op.
			holder.confirm_subscript_checkbox.setTag(position);
			holder.ssi_title.setText(mData.get(position).get("gname"));
			HashMap<String, String> map = mData.get(position);
			if(mCheckedData.contains(map)) {
				holder.confirm_subscript_checkbox.setChecked(true);
			} else {
				holder.confirm_subscript_checkbox.setChecked(false);
			}
			holder.confirm_subscript_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The position comes from the tag rather than the enclosing parameter, so the
					// row is resolved when the box is clicked, not when the listener was created.
					int position = (Integer)buttonView.getTag();
					Log.i("test", "position = " + position + ",isChecked = " + isChecked);
					if(isChecked) {
						HashMap<String, String> map = mData.get(position);
						if(!mCheckedData.contains(map)) {
							Log.i("test", "----checked really add----");
							mCheckedData.add(map);
						}
					} else {
						HashMap<String, String> map = mData.get(position);
						if(mCheckedData.contains(map)) {
							Log.i("test", "----checked really remove----");
							mCheckedData.remove(map);
						}
					}
				}
			});
			return convertView;
		}
	}
	
	class ViewHolder {
		public TextView ssi_title = null;
		public CheckBox confirm_subscript_checkbox = null;
	}
	
	class SearchEditListener implements TextView.OnEditorActionListener {//搜索按钮点击监听
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null) {
				event.getKeyCode();
			}
			// Returning false leaves the editor action unconsumed, so the default handling still
			// runs.
			return false;
		}
	}
	
	class SearchInputTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {//输入框发生变化的时候
			// Each non-empty edit sends one search request. Clearing the box, including through
			// search_cancel, sends nothing and leaves the last results on screen.
			if (s.length() >= 1) {
				search_cancel.setVisibility(View.VISIBLE);
				no_result_column.setVisibility(View.GONE);
				mlist.setVisibility(View.VISIBLE);
				mCheckedData.clear();//重置选中内容
				searchSuscriptionGames(s.toString());//搜索可订阅的游戏
			}
		}
	}
}
