/*
 * Shows one question-and-answer thread as a chat list and lets the user reply with text or with a
 * picture picked from the gallery. onCreate keeps the launching Intent, then initView either seeds
 * the list with the question carried in the Intent extras (answer mode, intent_to_answer "yes") or
 * fetches the thread by its wid. Every server call is handed a request code, and mHandler
 * dispatches each reply by that code, replacing mData and mextraData and notifying List_Adapter,
 * which reads both for every row. getUserInfo runs after initView, so uid is still its empty
 * default while initView executes.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.CustomProgressDialog;
import com.melmevex.five_gapp.utils.DisplayImage;
import com.melmevex.five_gapp.utils.FileUtils;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天界面，会显示多条信息
 */
public class ChatActivity extends Activity{
	
	private ImageButton button_return = null; // 返回
	private Button button_adopt = null; // 采纳
	private LinearLayout answer_column = null; // 回答栏
	private ImageButton send_pic = null; // 发送图片
	private ImageButton mic_or_keyboard = null; // 语音键盘转换
	private EditText answer_edit = null; // 我要回答文本框
	private Button to_answer = null; // 回答
	private Button press_to_speak = null; // 按住说话
	
	private TextView top_title = null;
	private ListView mlist_chat = null;
	private List_Adapter mAdapter = null;
	private DisplayImage mDisplayImage = null;
	private boolean mode_keyboard = false; // 模式为键盘
	/**
	 * Launching Intent, kept so later requests can read its wid, aid and question extras.
	 */
	private Intent saveIntent = null;
	/**
	 * Question author's uid, copied from mextraData "ask_uid" by enOrDisable or
	 * answerQuestionAgain; adoptAnswer sends it.
	 */
	private String askUid = null;
	private String answerUid = null;
	private String uid = ""; // 用户ID
	private String nickname = ""; // 昵称
	private String myIconUrl = ""; // 我的头像
	
	/**
	 * "yes" in any case selects answer mode (answerQuestion); anything else, including null,
	 * selects follow-up mode (answerQuestionAgain).
	 */
	private String intent_to_answer = ""; // 是否是去回答的Activity
	/**
	 * A new dialog is created on every send and dismissed when the ANSWER_QUSETION or
	 * ANSWER_QUSETION_AGAIN reply arrives.
	 */
	private CustomProgressDialog customProgress = null;
	
	/**
	 * One map per chat row with keys such as ask_type ("1" question, otherwise answer), content,
	 * reply_time, uid, contentType and contentUrl; the adapter reads it by position.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	/**
	 * Thread-wide values: ask_uid, answer_uid, ask_nickname, isaccept and the shared avatar URLs
	 * ask_photo and answer_photo.
	 */
	private HashMap<String, String> mextraData = new HashMap<String, String>();
	
	/**
	 * 处理界面的交互事件
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			@SuppressWarnings("unchecked")
			Map<String, Object> map = null;
			// msg.what is the request code the request was started with, so each case handles the
			// reply to one kind of request.
			switch(msg.what){
			case RequestCode.GET_Q_CHATLIST :
				if(msg.obj != null ){
					// The reply holds the rows under chat_list and thread info under extra_data;
					// both replace the current fields wholesale, so rows added locally are
					// dropped.
					HashMap<String, Object> allData = (HashMap<String, Object>)msg.obj;
					mData = (ArrayList<HashMap<String, String>>) allData.get("chat_list");
					mextraData = (HashMap<String, String>)allData.get("extra_data");
					// Only the initial load applies the visibility rules; a refresh leaves the
					// buttons as they are.
					enOrDisable(mextraData);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case RequestCode.GET_UP_LOAD_PICS_URLS : // 照片上传返回
				if(msg.obj != null){					
					// The string returned for the uploaded picture is sent as the message content,
					// using the same mode check as a typed reply.
					String srcPath = (String)msg.obj;
					if("yes".equalsIgnoreCase(intent_to_answer)){ // 此为去回答界面
						answerQuestion(srcPath);
					}else{ // 此为追问界面
						answerQuestionAgain(srcPath);
					}
				}
				break;
			case RequestCode.GET_UPLOAD_VOICE_URL :
				if(msg.obj != null){
					String srcPath = (String)msg.obj;
				}
				break;
			case RequestCode.ADOPT_ANSWER :
				if(msg.obj != null){
					map = (Map<String, Object>)msg.obj;
					// Code 0 means success; any other code shows the server's msg appended to the
					// failure text.
					int retCode = (Integer)map.get("code");
					if(retCode == 0){
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.adopt_answer_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						String errMsg = (String)map.get("msg");
						Toast toast = Toast.makeText(getApplicationContext(), (getString(R.string.adopt_answer_failed) + errMsg),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
				
			case RequestCode.ANSWER_QUSETION : // 回答提问返回
				// Dismissed before obj is checked, so the spinner closes even when the reply is
				// empty.
				customProgress.dismissDialog();
				if(msg.obj != null){
					map = (Map<String, Object>)msg.obj;
					int retCode = (Integer)map.get("code");
					if(retCode == 0){
						// In answer mode the thread to reload is named by the wid in the reply,
						// not by an Intent extra.
						String wid = (String)map.get("wid");
						refreshQ_ChatList(wid);
						// The box is cleared only after the server confirms, so a failed send
						// keeps the typed text.
						answer_edit.setText("");
					}else{
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.send_failed), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			case RequestCode.ANSWER_QUSETION_AGAIN : // 问题追问返回
				customProgress.dismissDialog();
				if(msg.obj != null){
					map = (Map<String, Object>)msg.obj;
					int retCode = (Integer)map.get("code");
					if(retCode == 0){
						// Follow-ups reload the thread the activity was opened with.
						refreshQ_ChatList(saveIntent.getStringExtra("wid"));
						answer_edit.setText("");
					}else{
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.send_failed), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			case RequestCode.REFRESH_Q_CHATLIST :
				if(msg.obj != null){
					HashMap<String, Object> allData = (HashMap<String, Object>)msg.obj;
					mData = (ArrayList<HashMap<String, String>>) allData.get("chat_list");
					mextraData = (HashMap<String, String>)allData.get("extra_data");
					mAdapter.notifyDataSetChanged();
					// 滚动到最后一条记录
					if(mData.size() > 0){		
						mlist_chat.requestFocusFromTouch();
						mlist_chat.setSelection(mData.size()-1);
					}
				}
				break;
			default : break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_chat);
		// saveIntent must be set before initView, which reads its extras.
		saveIntent = getIntent();
		initView();
		getUserInfo();
		setAllEvent();
	}
	
	public void initView(){
		button_return = (ImageButton)findViewById(R.id.button_return);
		button_adopt = (Button)findViewById(R.id.button_adopt);
		answer_column = (LinearLayout)findViewById(R.id.answer_column);
		top_title = (TextView)findViewById(R.id.alter_title);
		mlist_chat = (ListView)findViewById(R.id.list_chat);
		send_pic = (ImageButton)findViewById(R.id.sendpic);
		mic_or_keyboard = (ImageButton)findViewById(R.id.mic_or_keyboard);
		answer_edit = (EditText)findViewById(R.id.answer_edit);
		to_answer = (Button)findViewById(R.id.to_answer);
		press_to_speak = (Button)findViewById(R.id.press_to_speak);
		
		button_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_adopt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertAdoptDialog();
			}
		});
		
		// The image loader and adapter must exist before initQuestionChat or any handler reply
		// notifies the adapter.
		mDisplayImage = new DisplayImage(this);
		mAdapter = new List_Adapter(this);
		mlist_chat.setAdapter(mAdapter);
		mlist_chat.setSelector(new ColorDrawable(Color.TRANSPARENT));
		intent_to_answer = saveIntent.getStringExtra("intent_to_answer");
		if("yes".equalsIgnoreCase(intent_to_answer)){ // 此为去回答界面
			// Answer mode shows the question from the Intent extras locally instead of fetching,
			// and hides the adopt button.
			initQuestionChat();
			button_adopt.setVisibility(View.GONE);
		}else{
			getQ_ChatList(RequestCode.GET_Q_CHATLIST);
		}
		// Registered after the views are set up so the list is resized on its first laid-out
		// frame.
		setListViewHeight();
	}
	
	public void setAllEvent(){
		send_pic.setOnClickListener(new ActionSelectPics());
		mic_or_keyboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		to_answer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden on every tap, even when the box is empty and nothing is
				// sent.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if(!TextUtils.isEmpty(answer_edit.getText())){
					String content = answer_edit.getText().toString();
					if("yes".equalsIgnoreCase(intent_to_answer)){ // 此为去回答界面
						answerQuestion(content);
					}else{ // 此为追问界面
						answerQuestionAgain(content);
					}
				}
			}
		});
	}
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfo(){
		// Missing keys become empty strings, so uid is never null and answerQuestionAgain and
		// enOrDisable can call methods on it.
		SharedPreferences userInfo = getSharedPreferences("saveUid", Activity.MODE_PRIVATE);
		uid = userInfo.getString("uid", "");
		nickname = userInfo.getString("nickname", "");
		myIconUrl = userInfo.getString("photo", "");
	}
	
	/**
	 * 获取问题和回答的列表
	 * @param requestCode 请求码
	 */
	private void getQ_ChatList(int requestCode){		
		String link = "https://qa-portal.example/ask/getaskchat";
		String wid = saveIntent.getStringExtra("wid");
		String params = "wid=" + wid;
		// The reply is handled in mHandler under the same requestCode, so the caller chooses
		// between the initial-load and refresh handling.
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	// 刷新问题和回答的列表
	private void refreshQ_ChatList(String wid){		
		String link = "https://qa-portal.example/ask/getaskchat";
		String params = "wid=" + wid;
		// REFRESH_Q_CHATLIST makes the reply scroll to the newest row and leaves button visibility
		// untouched.
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.REFRESH_Q_CHATLIST);
		hrd.startPostReq();
	}
	
	public void setListViewHeight(){
		ViewTreeObserver vto = mlist_chat.getViewTreeObserver();
		// Runs before each draw until sizes are known; returning true lets the frame draw, and the
		// listener removes itself after its first pass with a real list height.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override 
		    public boolean onPreDraw() {
		       int height = answer_column.getHeight();
			   int listHeight = mlist_chat.getHeight();
			   // Before layout the height is 0, so the listener stays registered for the next
			   // frame.
			   if(listHeight > 0){
				   mlist_chat.getViewTreeObserver().removeOnPreDrawListener(this);
				   LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mlist_chat.getLayoutParams();
				   // The list loses the answer bar's height, e.g. 800 - 120 gives 680 px.
				   params.height = listHeight - height;
				   mlist_chat.setLayoutParams(params);
			   }
		       return true;  
		    }  
		});
	}
	
	/**
	 * 如果是从回答界面来此，则需要把问题显示上来，包括标题、时间、问题发起人头像
	 */
	private void initQuestionChat(){
		String content = saveIntent.getStringExtra("question_title");
		String question_ask_time = saveIntent.getStringExtra("question_ask_time");
		String ask_photo = saveIntent.getStringExtra("askUserIcon");
		// Stored in mextraData because the adapter reads ask_photo from there for every question
		// row.
		mextraData.put("ask_photo", ask_photo);
		HashMap<String, String> map = new HashMap<String, String>();
		// ask_type "1" makes the adapter inflate the question layout for this row.
		map.put("ask_type", "1");
		map.put("content", content);
		map.put("reply_time", question_ask_time);
		// uid is still the empty default here, since getUserInfo runs after initView.
		map.put("uid", uid);
		mData.add(map);
		mAdapter.notifyDataSetChanged();
	}
	
	private void answerQuestion(String content){
		customProgress = new CustomProgressDialog(this);
		customProgress.showDialog("");
		String link = "https://qa-portal.example/ask/answer";
		// getIntent() returns the same Intent kept in saveIntent.
		String aid = getIntent().getStringExtra("aid");
		if(!TextUtils.isEmpty(content)){
		    // The params string uses & between fields, so an & inside the content would otherwise
		    // split it into a bogus field.
		    content = content.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR); // 将特殊字符转义
		}
		String params = "uid=" + uid + "&aid=" + aid + "&content=" + content;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.ANSWER_QUSETION);
		hrd.startPostReq();
	}
	
	private void answerQuestionAgain(String content){
		customProgress = new CustomProgressDialog(this);
		customProgress.showDialog("");
		String link = "https://qa-portal.example/ask/askchat";
		String wid = saveIntent.getStringExtra("wid");
		// Reread from the latest thread data so the type reflects who asked.
		askUid = mextraData.get("ask_uid");
		int type; // 追问的类型，自己是问题发起人为1，否则为0
		// Example: uid "abc" and ask_uid "ABC" match case-insensitively, giving type 1; a null
		// askUid never matches and gives type 0.
		if(uid.equalsIgnoreCase(askUid)){
			type = 1;
		}else{
			type = 0;
		}
		if(!TextUtils.isEmpty(content)){
		    content = content.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR); // 将特殊字符转义
		}
		String params = "uid=" + uid + "&wid=" + wid + "&type=" + type + "&content=" + content;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.ANSWER_QUSETION_AGAIN);
		hrd.startPostReq();
	}
	
	/**
	 * 显示发送的信息
	 * @param strTime 回答的时间
	 */
	private void displayOneRecord(int type, String strTime){		
		// Appends the text now in answer_edit as an answer row under the user's own uid and clears
		// the box.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ask_type", "0"); // 0为回答，1为问题
		map.put("content", answer_edit.getText().toString());
		map.put("reply_time", strTime);
		map.put("uid", uid);
		
		// All answer rows share answer_photo, so this changes the avatar shown on every answer
		// row.
		mextraData.put("answer_photo", myIconUrl); // 回答就是自己头像
		mData.add(map); // 把刚回答的内容加入到list中去
		mAdapter.notifyDataSetChanged();
		answer_edit.setText("");
		
	}
	
	/**
	 * 采纳后台服务
	 */
	public void adoptAnswer(){
		String link = "https://qa-portal.example/ask/acceptanswer";
		String wid = saveIntent.getStringExtra("wid");
		// Shadows the field with the asker's id; it is null until enOrDisable or
		// answerQuestionAgain has set askUid, and is then sent as "null".
		String uid = askUid; // 此为问题发起人的ID
		String params = "wid=" + wid + "&uid=" + uid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.ADOPT_ANSWER);
		hrd.startPostReq();
	}
	
	/**
	 * 提示确认
	 */
	@SuppressLint("NewApi")
	public void alertAdoptDialog(){
		AlertDialog.Builder builder;
		// Build.VERSION.SDK is the API level as a string; from Honeycomb on the holo light dialog
		// theme is used.
		if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB){
			builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		}else{
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(R.string.notice_login_title);
		builder.setMessage(R.string.are_you_adopt);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {// 确认采纳
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Adoption is requested only after the user confirms.
						adoptAnswer();
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {// 关闭对话框
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 上传图片
	 */
	public void upLoadPics(String picPath){
		String link = "https://qa-portal.example/portal/putpic";
		File file = new File(picPath);
		if(file != null){
		    // The upload result arrives in mHandler, whose GET_UP_LOAD_PICS_URLS case sends the
		    // returned string on as a reply.
		    new UploadUtil(this, file, link, mHandler).startPostReq(true);
		}
	}
	
	/**
	 * 设置输入框和按钮的禁用和启用
	 */
	public void enOrDisable(HashMap<String, String> mextraData){
		if(mextraData != null){
			top_title.setText(mextraData.get("ask_nickname") + getString(R.string.his_ask));
			askUid = mextraData.get("ask_uid");
			// 自己不是发起人不能采纳答案
			if(askUid != null && !askUid.equalsIgnoreCase(uid)){
				button_adopt.setVisibility(View.GONE);
			}
			answerUid = mextraData.get("answer_uid");
			// 自己不是回答者或者问题发起人的话，不能回复
			if(answerUid != null && !answerUid.equalsIgnoreCase(uid) && !uid.equalsIgnoreCase(askUid)){
				answer_column.setVisibility(View.GONE);
			}
			String isaccept = mextraData.get("isaccept");
			// An answer already adopted cannot be adopted again.
			if("yes".equalsIgnoreCase(isaccept)){
				button_adopt.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picture pick from ActionSelectPics returns here, so requestCode is not checked;
		// a cancelled pick skips everything.
		if(resultCode == Activity.RESULT_OK){
			Uri uri = data.getData();
			Log.i("test", "uri = "+ uri.toString());
			try {   
                String[] pojo = {MediaStore.Images.Media.DATA};   
                 
                // Resolves the content Uri to a file path through the MediaStore DATA column.
                Cursor cursor = managedQuery(uri, pojo, null, null,null);   
                if(cursor != null ){   
                    int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
                    cursor.moveToFirst();    
                    String path = cursor.getString(colunm_index);   
                    /***  
                     * 这里加这样一个判断主要是为了第三方的软件选择，比如：使用第三方的文件管理器的话，你选择的文件就不一定是图片了，这样的话，我们判断文件的后缀名   
                     * 如果是图片格式的话，那么才可以   
                     */ 
                    if (FileUtils.isPicture(path)) {
                    	upLoadPics(path);
                    }else{   
                        Log.i("test", "path not exist or not *.jpg *.png");
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
  						toast.setGravity(Gravity.CENTER, 0, 0);
  						toast.show();
                    }   
                }else{   
                    Log.i("test", "cursor is null");   
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
                }   
            } catch (Exception e){   
                // Any failure, e.g. a Uri without a DATA column, is only logged and nothing is
                // uploaded.
                e.printStackTrace();
            }
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the statistics service can time the visit to this page.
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
	 * Opens a picker for any image type; request code 1 brings the choice back to
	 * onActivityResult.
	 */
	class ActionSelectPics implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Loads an Html image source by opening its URL as a stream on the calling thread and sizing
	 * the drawable to its intrinsic dimensions; any exception returns null.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {  
		  
        @Override  
        public Drawable getDrawable(String source) {  
        	Drawable drawable = null;  
            URL url;  
            try {  
                url = new URL(source);  
                drawable = Drawable.createFromStream(url.openStream(), "");  
            } catch (Exception e) {  
                e.printStackTrace();  
                return null;  
            }  
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            return drawable;  
        }};  
	
	/**
	 * Holds the four views of one row; getView builds a new holder on every call.
	 */
	class ViewHolder{
		
		public ImageView user_head_icon = null; // 用户头像
		public TextView msg_time = null; // 时间
		public TextView msg_content = null; // 问题或回答的内容，文字
		public ImageView msg_img = null; // 问题或回答的内容，图片
	}
	
	
	public class List_Adapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public List_Adapter(Context context){
			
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// "1" picks the question layout; any other value, including null, the answer layout.
			String ask_type = mData.get(position).get("ask_type");
			ViewHolder holder = new ViewHolder();
			View view;
			// 问题和回答的布局不同，每次都重新生成
			if("1".equalsIgnoreCase(ask_type)){
			    view = mInflater.inflate(R.layout.chat_ask_item, null);
			    holder.msg_time = (TextView)view.findViewById(R.id.msg_time);
				holder.user_head_icon = (ImageView)view.findViewById(R.id.ask_head_icon);
				holder.msg_content = (TextView)view.findViewById(R.id.ask_msg);
				holder.msg_img = (ImageView)view.findViewById(R.id.ask_msg_img);
			}else{
				view = mInflater.inflate(R.layout.chat_answer_item, null);
				holder.msg_time = (TextView)view.findViewById(R.id.msg_time);
				// The two layouts use different ids for the avatar, text and picture views, so
				// each branch looks up its own.
				holder.user_head_icon = (ImageView)view.findViewById(R.id.answer_head_icon);
				holder.msg_content = (TextView)view.findViewById(R.id.answer_msg);
				holder.msg_img = (ImageView)view.findViewById(R.id.answer_msg_img);
			}
			
			holder.msg_time.setText(mData.get(position).get("reply_time"));
			String contentType = mData.get(position).get("contentType"); // 有些信息是图片
			// Picture rows hide the text and show contentUrl with corner radius 10; other rows
			// only set the text.
			if("img".equalsIgnoreCase(contentType)){
				holder.msg_content.setVisibility(View.GONE);
				holder.msg_img.setVisibility(View.VISIBLE);
				String s = mData.get(position).get("contentUrl");
				mDisplayImage.displayImageRoundCorner(s, holder.msg_img, 10);
			}else{
				holder.msg_content.setText(mData.get(position).get("content"));
			}
			
			// Avatars come from mextraData, so every question row shows ask_photo and every answer
			// row answer_photo, with R.drawable.avatar passed as the default image.
			if("1".equalsIgnoreCase(ask_type)){
				String url = mextraData.get("ask_photo");
			    mDisplayImage.displayImage(url, holder.user_head_icon, R.drawable.avatar);		
			}else{
				String url = mextraData.get("answer_photo");
			    mDisplayImage.displayImage(url, holder.user_head_icon, R.drawable.avatar);	
			}
			
			// Opens the profile of that row's author, passing the row's uid, the same avatar URL
			// and type "month"; position is captured as final for the listener.
			holder.user_head_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this,RankListItemUserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", mData.get(position).get("uid"));
					String type = mData.get(position).get("ask_type");
					String photo = "";
					if("1".equalsIgnoreCase(type)){
					    photo = mextraData.get("ask_photo");
					}else{
						photo = mextraData.get("answer_photo");
					}
					bundle.putString("photo", photo); // 把头像的URL传过去
					bundle.putString("type", "month");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	class SearchEditListener implements TextView.OnEditorActionListener{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
			boolean handled = false;
			
			// The IME Done action or an Enter key event counts as submit and is consumed; other
			// actions return false so the system handles them.
			if((actionId == EditorInfo.IME_ACTION_DONE) || (event != null &&
				(event.getKeyCode()==KeyEvent.KEYCODE_ENTER))){
				
				//点了回车键最后走这里
				if(!TextUtils.isEmpty(v.getText())){
					final String query = v.getText().toString();
					
				}
				handled = true;
			}
			return handled;
		}
	}
}
