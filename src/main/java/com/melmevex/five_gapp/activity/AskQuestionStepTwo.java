/*
 * Second step of asking a question: every non-empty change to the search text posts a game-name
 * search, and the reply fills a list from which one game must be picked before publishing. On
 * publish, any image paths passed in the starting intent are uploaded, one request per image. The
 * shared Handler counts the upload replies and posts the question only when every image came back
 * with a URL. The question carries the chosen game id, plus the title and credit from the intent.
 * Success returns RESULT_OK and finishes; every failure path re-enables the publish button so the
 * user can retry.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AskQuestionStepTwo extends Activity {
	private EditText search_column_edit=null;
	private ImageButton button_return=null;
	private Button button_publish=null;
	private Button search_cancel=null;
	private LinearLayout no_result_column=null;
	private ListView mlist=null;
	private RelativeLayout current_rtl=null;
	/**
	 * Position in mData of the selected game, or -1 for none. It is reset whenever the list is
	 * replaced or the search text changes, and ToAskQuestion reads the gid at this position.
	 */
	private int current_index=-1;
	/**
	 * The publish button refuses to submit while this is false; only a row click sets it true.
	 */
	private boolean selectAskRelativeGame=false;
	private List_Adapter adapter=null;
	private ArrayList<String> imgs_path=null;
	/**
	 * The upload round uses three counters: the total number of images, every reply received
	 * (including failures), and replies that carried a non-empty URL.
	 */
	private int UPLOAD_IMGS_NUMBERS=0;
	private int replied_upload_imgs=0;
	private int count_upload_imgs=0;
	private HashMap<String, String> askResult=null;
	private CustomProgressDialog customProgress=null;
	private ArrayList<String> return_imgs_paths=new ArrayList<String>();
	private ArrayList<HashMap<String, String>> mData=new ArrayList<HashMap<String, String>>();
	/**
	 * Receives the replies of HttpReqData and UploadUtil, told apart by msg.what, so all the state
	 * below is changed on one thread.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_ASK_QUESTION_RELATIVE_GAMES:
				if(msg.obj!=null){
					// Old row positions no longer match the new data, so the selection is cleared
					// along with the list.
					mData=(ArrayList<HashMap<String, String>>)msg.obj;
					current_index=-1;
					selectAskRelativeGame=false;
					// An empty result swaps the list for the no-result panel. afterTextChanged
					// swaps them back on the next non-empty text.
					if(mData.size()==0){
						no_result_column.setVisibility(View.VISIBLE);
						mlist.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case RequestCode.ASK_QUESTION:
				// The progress dialog was created by the publish click and is dismissed whatever
				// the outcome.
				customProgress.dismissDialog();
				if(msg.obj!=null){
					askResult=(HashMap<String, String>)msg.obj;
					String code=askResult.get("code");
					// A server code of "0" means success. Any other code shows the server's msg
					// after the failure text.
					if("0".equalsIgnoreCase(code)){
						Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.ask_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Intent mIntent=new Intent();
						setResult(Activity.RESULT_OK, mIntent);
						finish();
						
					}else{
						String errmsg=askResult.get("msg");
						Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.ask_failed)+errmsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						button_publish.setEnabled(true);
					}
				}else{
					// A null reply means the request produced nothing, so only the button is
					// restored.
					button_publish.setEnabled(true);
				}
				break;
			case RequestCode.GET_UP_LOAD_PICS_URLS:
				// Null and empty replies are counted too, so the completion check below still
				// fires once every upload has answered.
				replied_upload_imgs=replied_upload_imgs+1;
				if(msg.obj!=null){
					String imgurl=(String)msg.obj;
					if(!TextUtils.isEmpty(imgurl)){
						return_imgs_paths.add(imgurl);
						count_upload_imgs=count_upload_imgs+1;
					}
				}
				// Example: with 3 images and one failed upload, the third reply leaves replied at
				// 3 and count at 2. That shows the failure toast instead of posting.
				if(replied_upload_imgs==UPLOAD_IMGS_NUMBERS){
					if(count_upload_imgs<UPLOAD_IMGS_NUMBERS){
						Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.up_load_imgs_failed), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						customProgress.dismissDialog();
						button_publish.setEnabled(true);
					}else if(count_upload_imgs==UPLOAD_IMGS_NUMBERS){
						// The dialog stays up here; the ASK_QUESTION reply dismisses it.
						ToAskQuestion();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initData attaches the adapter to the list view that
		// initView looks up.
		setContentView(R.layout.ask_step_two);
		initView();
		initData();
	}
	public void initView(){
		search_column_edit=(EditText)findViewById(R.id.search_edit);
		button_return=(ImageButton)findViewById(R.id.button_return);
		search_cancel=(Button)findViewById(R.id.search_cancel);
		button_publish=(Button)findViewById(R.id.publish_action);
		no_result_column=(LinearLayout)findViewById(R.id.no_result_column);
		mlist=(ListView)findViewById(R.id.list_ask_suggestion);
		button_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		search_column_edit.setOnEditorActionListener(new SearchEditListener());
		search_column_edit.addTextChangedListener(new SearchInputTextWatcher());
		button_publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!selectAskRelativeGame){
					Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.describe_your_ask_relative_game), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					// judgeUpLoadEmpty also loads imgs_path and UPLOAD_IMGS_NUMBERS from the
					// intent, which upLoadPics and the handler's count check depend on.
					boolean upLoadImgs=judgeUpLoadEmpty();
					if(upLoadImgs){
						customProgress = new CustomProgressDialog(AskQuestionStepTwo.this);
						customProgress.showDialog("");
						// Disabling the button stops a second submission while requests are
						// pending. The handler re-enables it on each failure path.
						button_publish.setEnabled(false);
						upLoadPics();
					}else{
						customProgress = new CustomProgressDialog(AskQuestionStepTwo.this);
						customProgress.showDialog("");
						button_publish.setEnabled(false);
						ToAskQuestion();
					}
				}
			}
		});
	}
	
	class SearchEditListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false lets the editor's default action handling continue.
			if(actionId==EditorInfo.IME_ACTION_SEARCH||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
				// searching is started by the text watcher
			}
			return false;
		}
	}
	class SearchInputTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emptying the field starts no search and leaves the current list showing.
			if(s.length()>=1){
				no_result_column.setVisibility(View.GONE);
				mlist.setVisibility(View.VISIBLE);
				current_index=-1;
				selectAskRelativeGame=false;
				searchAskRelativeGames(s.toString());
			}
		}
	}
	public void initData(){
		adapter=new List_Adapter(this);
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new ItemClick());
	}
	class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Repaints the previously selected row as unselected before highlighting the new one.
			if(current_rtl!=null){
				current_rtl.setBackgroundResource(R.drawable.button_bg);
				ImageView confirm_ask_icon=(ImageView)current_rtl.findViewById(R.id.confirm_ask_icon);
				// The colour set after the drawable replaces it as the row background.
				current_rtl.setBackgroundColor(Color.rgb(255, 255, 255));
				confirm_ask_icon.setImageResource(R.drawable.confirm);
			}
			current_index=position;
			selectAskRelativeGame=true;
			RelativeLayout rtl=(RelativeLayout)view;
			rtl.setBackgroundResource(R.drawable.button_bg);
			ImageView confirm_ask_icon=(ImageView)rtl.findViewById(R.id.confirm_ask_icon);
			rtl.setBackgroundColor(Color.rgb(0, 153, 255));
			confirm_ask_icon.setImageResource(R.drawable.confirm_selec);
			current_rtl=rtl;
		}
		
	}
	public class List_Adapter extends BaseAdapter {  
        private LayoutInflater mInflater;
		
		class ViewHolder{
	        public TextView  asi_title=null;
	        public ImageView confirm_ask_icon=null;
		}
        public List_Adapter(Context context){  
            this.mInflater = LayoutInflater.from(context);  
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

		@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
            // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if(convertView==null){
            	holder=new ViewHolder();
            	convertView=mInflater.inflate(R.layout.ask_suggestion_item, null);
            	holder.asi_title=(TextView)convertView.findViewById(R.id.asi_title);
            	holder.confirm_ask_icon=(ImageView)convertView.findViewById(R.id.confirm_ask_icon);
            	convertView.setTag(holder);
            }else{
            	holder=(ViewHolder)convertView.getTag();
            }
            holder.asi_title.setText(mData.get(position).get("gname"));
            // The highlight is derived from current_index on every bind, so a recycled row never
            // carries a stale selection.
            if(current_index!=position){
            	convertView.setBackgroundColor(Color.rgb(255, 255, 255));
    	    	holder.confirm_ask_icon.setImageResource(R.drawable.confirm);
            }else{
            	convertView.setBackgroundColor(Color.rgb(0, 153, 255));
    	    	holder.confirm_ask_icon.setImageResource(R.drawable.confirm_selec);
            }
            return convertView;
    	}
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
    protected void onPause() {
        super.onPause();
        // The StatService pause and resume calls are kept in matching lifecycle callbacks.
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
	private void searchAskRelativeGames(String key){
		String link="http://app.gamesite.example/game/searchgame";
		if(!TextUtils.isEmpty(key)){
			// A raw "&" would split the form parameters, so it is replaced with the token from
			// RequestCode.
			key=key.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		String params="gname="+key+"&type=half";
		HttpReqData hrd=new HttpReqData(this, mHandler, link, params, RequestCode.GET_ASK_QUESTION_RELATIVE_GAMES);
		hrd.startPostReq();
	}
	private void ToAskQuestion()
	{
		String link="http://app.gamesite.example/ask/ask";
		// The uid comes from the "saveUid" preferences, and is "000" when none has been stored.
		String uid=getSharedPreferences("saveUid", Activity.MODE_PRIVATE).getString("uid", "000");
		Intent mintent = getIntent();
		String title = mintent.getStringExtra("askDescription");
		// Publishing reaches here only after a row click has set current_index to a valid
		// position.
		String gid = mData.get(current_index).get("gid");
		Log.i("test", "current title = "+mData.get(current_index).get("gname"));
		String credit = mintent.getStringExtra("credit");
		String pic = "";
		// This loop builds numbered parameters from the uploaded URLs. Example: URLs a and b give
		// "pic1=a&pic2=b".
		for(int i=0; i<return_imgs_paths.size(); i++)
		{
			String temp = "pic" + (i+1) + "=" + return_imgs_paths.get(i);
			if(i<imgs_path.size() -1)
				pic += (temp + "&");
			else
				pic += temp;
		}
		// With no images, the request still sends an empty "pic" parameter.
		if("".equalsIgnoreCase(pic))
		{
			pic = "pic=";
		}
		if(!TextUtils.isEmpty(title)){
			title=title.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		// Example: uid 42, title T, gid 7, one URL u and credit 5 give
		// "uid=42&title=T&gid=7&pic1=u&credit=5".
		String params = "uid=" + uid + "&title=" + title + "&gid=" + gid +"&" + pic + "&credit=" + credit;
		HttpReqData hrd=new HttpReqData(this, mHandler, link, params, RequestCode.ASK_QUESTION);
		hrd.startPostReq();
	}
	public void upLoadPics()
	{
		String link="http://app.gamesite.example/portal/putpic";
		// The counters and URL list are reset so that a retry after a failed round starts from
		// zero.
		replied_upload_imgs=0;
		count_upload_imgs=0;
		return_imgs_paths.clear();
		// One upload is started per path. The URLs are added to return_imgs_paths in the order
		// their replies reach the handler.
		for(int i=0; i<imgs_path.size(); i++)
		{
			String picPath = imgs_path.get(i);
			Log.i("test","upLoad picPath"+i+" = "+picPath);
			File file_temp = new File(picPath);
			if(file_temp!=null) {
				UploadUtil mUpload = new UploadUtil(this, file_temp, link, mHandler);
				mUpload.startPostReq(true);
			}
		}
	}
	/**
	 * Reads the "upLoadImgs" list from the intent and returns true only when it is non-empty,
	 * recording its size as the number of expected upload replies.
	 */
	public boolean judgeUpLoadEmpty()
	{
		boolean hasImgs=false;
		Intent mintent = getIntent();
		imgs_path = mintent.getStringArrayListExtra("upLoadImgs");
		if(imgs_path!=null&&imgs_path.size()!=0){
			UPLOAD_IMGS_NUMBERS=imgs_path.size();
			hasImgs= true;
		}
		return hasImgs;
	}
	
}
