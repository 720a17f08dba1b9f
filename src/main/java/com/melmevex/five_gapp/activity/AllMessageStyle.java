/*
 * Shows a paged list of one category of notifications, chosen by the "message_type" intent extra,
 * with pull-to-refresh, load-more, per-item read marking and bulk deletion. Every network call
 * builds POST parameters and hands them to HttpReqData together with mHandler and a request code.
 * mHandler dispatches each response by that code and updates mData, which List_Adapter renders and
 * ListItemClick reads. currentPage, mData and deleteType are the state shared between the UI
 * listeners and the handler.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The value of message_type picks the title texts, the server "type" parameter, the row layout
 * variations and the screen opened when a row is tapped.
 */
public class AllMessageStyle extends Activity {
	private ImageButton button_return = null;
	private Button clear_message = null;
	private LoadMoreListView mlist_message = null;
	/**
	 * One-based page index: it is incremented before a load-more request, reset to 1 on
	 * pull-to-refresh, and decremented again when a load-more response carries no body.
	 */
	private int currentPage = 1;
	private TextView alter_title = null;
	/**
	 * Page-size threshold: a load-more page with fewer rows than this is treated as the last one,
	 * so load-more is turned off.
	 */
	private final int ONCE_NUMBERS = 10;
	private SwipeRefreshLayout mPullToRefreshView = null;
	private List_Adapter mAdapter = null;
	
	/**
	 *	当没有相关消息时，显示该布局 
	 */
	private LinearLayout no_result_column = null;
	/**
	 * 当没有消息时，显示这里的提示
	 */
	private TextView no_result_text = null;
	
	/**
	 * 我的咨询0；答案被采纳1；专题回复2；我的专题3；礼品兑换4；系统消息5
	 */
	private int message_type = 0;
	
	private Button pop_delete_have_read = null;
	private Button pop_delete_not_read = null;
	private Button pop_delete_all = null;
	private PopupWindow popDelete = null;
	/**
	 * Holds "isread", "noread" or "all", set by the popup buttons and read by deleteLocalMessage
	 * once the server confirms the delete.
	 */
	private String deleteType = "";
	
	/**
	 * A new dialog is created for each delete request and dismissed in the DELETE_MESSAGELIST
	 * branch of mHandler.
	 */
	private CustomProgressDialog customProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_all_message_style);
		
		// A missing extra falls back to 0, the first category.
		message_type = getIntent().getIntExtra("message_type", 0);
		
		// initView already starts the first page request; popDelete is only used when
		// clear_message is tapped, so building it afterwards is enough.
		initView();
		initPopDelete();
	}
	
	/**
	 * 初始化控件，以及设置相关事件
	 */
	public void initView() {
		button_return = (ImageButton)findViewById(R.id.button_return);
		clear_message = (Button)findViewById(R.id.clear_message);
		mlist_message = (LoadMoreListView)findViewById(R.id.list_message);
		alter_title = (TextView)findViewById(R.id.alter_title);
		no_result_column = (LinearLayout)findViewById(R.id.no_result_column);
		no_result_text = (TextView)findViewById(R.id.no_result_text);
		
		//修改标题
		alterTitle();
		
		//设置刷新列表的样式
		mPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setColorScheme(
				android.R.color.holo_purple,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, 
				android.R.color.holo_orange_light
		);
		
		//设置返回事件
		button_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AllMessageStyle.this.finish();
			}
		});
		
		//设置相关Adaper，设置相关点击事件
		mAdapter = new List_Adapter(this);
		mlist_message.setAdapter(mAdapter);
		mlist_message.setOnItemClickListener(new ListItemClick());
		mlist_message.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request is sent; if the response has no body,
				// mHandler steps it back.
				currentPage ++;
				getMessageList(currentPage,RequestCode.GET_NEW_MESSAGE_LIST_AGAIN);
			}
		});
		
		//初始化列表
		getMessageList(currentPage,RequestCode.GET_NEW_MESSAGE_LIST);
		
		//设置下拉刷新事件
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1, re-enables load-more that an earlier short or
				// empty page disabled, and restores the list that an empty result hid.
				currentPage = 1;
				mlist_message.setCanLoadMore(true);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				no_result_column.setVisibility(View.GONE);
				getMessageList(currentPage,RequestCode.GET_NEW_MESSAGE_LIST);
			}
		});
		
		//绑定清空消息事件
		clear_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Anchors the popup below the button and shifts it right by the button's width.
				popDelete.showAsDropDown(clear_message,clear_message.getWidth(),0);
			}
		});
	}
	
	/**
	 * 根据类型修改标题等相关文字
	 */
	public void alterTitle() {
		// A value outside 0–5 leaves both texts as set by the layout; type 3 has no empty-state
		// hint, so its text is set to an empty string.
		switch(message_type) {
		case 0: alter_title.setText(getString(R.string.my_ask_status_text)); 
				no_result_text.setText(getString(R.string.my_ask_status_no_reply));
				break;
				
		case 1: alter_title.setText(getString(R.string.my_answer_accept_status_text)); 
				no_result_text.setText(getString(R.string.my_answer_accept_status_no_reply));
				break;
			
		case 2: alter_title.setText(getString(R.string.my_ask_topics_status_text));
				no_result_text.setText(getString(R.string.my_ask_topics_status_no_reply));
				break;
			
		case 3: alter_title.setText(getString(R.string.my_reply_topics_status_text));
				no_result_text.setText("");
				break;
			
		case 4: alter_title.setText(getString(R.string.my_gift_status_text));
				no_result_text.setText(getString(R.string.my_gift_status_no_reply));
				break;
			
		case 5: alter_title.setText(getString(R.string.system_message_text));
				no_result_text.setText(getString(R.string.system_message_no_reply));
				break;
		}
		
	}
	
	/**
	 * 初始化弹出消息
	 */
	public void initPopDelete() {
		View view = LayoutInflater.from(this).inflate(R.layout.lay_popup_delete_msg, null);
		
		pop_delete_have_read = (Button)view.findViewById(R.id.pop_delete_have_read);
		pop_delete_not_read = (Button)view.findViewById(R.id.pop_delete_not_read);
		pop_delete_all = (Button)view.findViewById(R.id.pop_delete_all);
		
		//设置相关点击事件
		pop_delete_have_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//"isread"删除已读，"noread"删除未读，""删除所有
				deleteMessageList("isread");
				// The server receives "" for "delete all", but the local marker is "all" so
				// deleteLocalMessage can tell it apart from an unset value.
				deleteType = "isread";
				popDelete.dismiss();
			}
		});
		pop_delete_not_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMessageList("noread");
				deleteType = "noread";
				popDelete.dismiss();
			}
		});
		pop_delete_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMessageList("");
				deleteType = "all";
				popDelete.dismiss();
			}
		});
		
		//新建弹窗
		popDelete = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it; focusable lets it receive key events such as back.
		popDelete.setBackgroundDrawable(new ColorDrawable(Color.rgb(204, 204, 204)));
		popDelete.setOutsideTouchable(true);
		popDelete.setFocusable(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return (super.onCreateOptionsMenu(menu));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported in pairs so the statistics service can time this page.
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
	 * 获取消息列表
	 * @param page
	 *        当前页数
	 * @param requestCode
	 *        请求代码：初始化为1057；下拉刷新也是1057;加载为1058
	 */
	private void getMessageList(int page,int requestCode){
		
		String link = "http://app.portal.example/news/listnews";
		// The uid comes from the "saveUid" preferences and is an empty string when none is stored;
		// it is sent unchanged.
		String uid = getSharedPreferences("saveUid",0).getString("uid","");
		
		int type = 0;
		
		/**
		 * 该type和客户端传递过来的type_service与type_element相关
		 * 1对应0；2对应1；3对应2；4对应3;5对应4;6对应5
		 */
		switch(message_type) {
		// The server type is message_type plus one, for example message_type 4 sends type=5; any
		// other message_type sends type=0.
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		case 2:
			type = 3;
			break;
		case 3:
			type = 4;
			break;
			
		case 4:
			type = 5;
			break;
		case 5:
			type = 6;
			break;
		}
		
		// For page 2 and message_type 2 this gives "page=2&uid=<uid>&type=3".
		String params = "page=" + page + "&uid=" + uid + "&type=" + type;
		// mHandler switches on msg.what against these codes, so requestCode decides whether the
		// result replaces the list or extends it.
		HttpReqData hrd = new HttpReqData(this, this.mHandler, link, params, requestCode);
		hrd.startPostReq();
		
	}
	
	/**
	 * 删除消息
	 */
	private void deleteMessageList(String status){
		customProgress = new CustomProgressDialog(this);
		customProgress.showDialog("");
		String link = "http://app.portal.example/news/delnews";
		String uid = getSharedPreferences("saveUid",0).getString("uid","");
		
		int type = 0;
		
		/**
		 * 该type和客户端传递过来的type_service与type_element相关
		 * 1对应0；2对应1；3对应2；4对应3;5对应4;6对应5
		 */
		switch(message_type) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		case 2:
			type = 3;
			break;
		case 3:
			type = 4;
			break;
			
		case 4:
			type = 5;
			break;
		case 5:
			type = 6;
			break;
		}
		
		// status is "isread", "noread" or "" as passed by the popup buttons; uid and type are
		// built as in getMessageList.
		String params = "uid=" + uid + "&type=" + type + "&status=" + status;
		HttpReqData hrd = new HttpReqData(this, this.mHandler, link, params, RequestCode.DELETE_MESSAGELIST);
		hrd.startPostReq();
	}
	

	/**
	 * 将相应的消息标记为已读消息
	 */
	private void readOneMessage(String nid) {
		
		String link = "http://app.portal.example/news/readnews";
		String uid = getSharedPreferences("saveUid",0).getString("uid","");
		
		int type = 0;
		
		/**
		 * 该type和客户端传递过来的type_service与type_element相关
		 * 1对应0；2对应1；3对应2；4对应3;5对应4;6对应5
		 */
		switch(message_type) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		case 2:
			type = 3;
			break;
		case 3:
			type = 4;
			break;
			
		case 4:
			type = 5;
			break;
		case 5:
			type = 6;
			break;
		}
		
		// nid comes from the tapped row; the server's answer is only logged.
		String params = "uid=" + uid + "&type=" + type + "&nid=" + nid;
		HttpReqData hrd = new HttpReqData(this, this.mHandler, link, params, RequestCode.READ_A_MESSAGE);
		hrd.startPostReq();
	}
	
	/**
	 * Shared list behind the adapter: it is replaced on a first-page response and by the
	 * read/unread filters, appended to on load-more, and cleared in place for "all". The adapter
	 * always reads this field, so replacing it and then notifying is enough.
	 */
	private ArrayList<HashMap<String,String>> mData = new ArrayList<HashMap<String,String>>();
	
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			//初始化获取消息列表
			case RequestCode.GET_NEW_MESSAGE_LIST:
				// The refresh spinner is stopped whatever the outcome, for both the initial load
				// and pull-to-refresh.
				mPullToRefreshView.setRefreshing(false);
				if(msg.obj != null) {
					// The whole list is replaced, so a refresh drops pages loaded earlier.
					mData = (ArrayList<HashMap<String,String>> )msg.obj;
					mAdapter.notifyDataSetChanged();
					// An empty first page hides the list, shows the no-result panel and disables
					// load-more.
					if(mData.size() == 0) {
						mlist_message.setCanLoadMore(false);
						mPullToRefreshView.setVisibility(View.GONE);
						no_result_column.setVisibility(View.VISIBLE);
					}
				}else {
					mlist_message.setCanLoadMore(false);
					mPullToRefreshView.setVisibility(View.GONE);
					no_result_column.setVisibility(View.VISIBLE);
				}
				break;
			//加载更多消息
			case RequestCode.GET_NEW_MESSAGE_LIST_AGAIN:
				// The loading state is ended first, so the list can ask for more later even when
				// the response is empty or missing.
				mlist_message.onLoadMoreComplete();
				if(msg.obj != null) {
					ArrayList<HashMap<String,String>> mTempData = (ArrayList<HashMap<String,String>> ) msg.obj;
					if(mTempData.size() == 0) {
						mlist_message.setCanLoadMore(false);
					}else {
						addToData(mTempData);
						// For example, a page of 7 rows is appended and then load-more stops,
						// because 7 is fewer than 10; a full page of 10 keeps it enabled.
						if(mTempData.size() < ONCE_NUMBERS) {
							mlist_message.setCanLoadMore(false);
						}

						mAdapter.notifyDataSetChanged();
					}
					
				}else {
					// With no body the increment made in onLoadMore is undone, so the next
					// load-more requests the same page again.
					currentPage--;
				}
				break;
			case RequestCode.READ_A_MESSAGE:
				if(msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String,Object> result = (HashMap<String,Object>)msg.obj;
					// Code 0 means success; either way the row was already marked read locally in
					// ListItemClick.
					int retCode = (Integer) result.get("code");
					if (retCode == 0) {
						Log.i("test","message read success");
					} else {
						String errMsg = (String)result.get("msg");
						Log.i("test","message read failed:" + errMsg);
					}
				}
				break;
			case RequestCode.DELETE_MESSAGELIST:
				customProgress.dismissDialog();
				if(msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String,Object> result = (HashMap<String,Object>)msg.obj;
					int retCode = (Integer) result.get("code");
					if (retCode == 0) {
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.message_delete_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Local rows are removed only after the server reports success, using the
						// deleteType the tapped button recorded.
						deleteLocalMessage();
					} else {
						String errMsg = (String)result.get("msg");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.message_delete_failed) + errMsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 如果删除返回成功，则在本地删除相应的数据
	 */
	private void deleteLocalMessage() {
		// Nothing happens until a delete button has set deleteType.
		if(!TextUtils.isEmpty(deleteType) && mData != null) {
			ArrayList<HashMap<String,String>> mTempData = new ArrayList<HashMap<String,String>>();
			int i;
			if("isread".equalsIgnoreCase(deleteType)) {
				for(i=0;i<mData.size();i++) {
					HashMap<String,String> item = mData.get(i);
					if(item != null) {
						String status = item.get("status");
						// Deleting read rows keeps every row whose status is not "1"; rows without
						// a status survive. For example, statuses [0,1,1] leave only the first
						// row.
						if(!"1".equalsIgnoreCase(status)) {
							mTempData.add(item);
						}
					}
				}
				mData = mTempData;
				mAdapter.notifyDataSetChanged();
			}else if("noread".equalsIgnoreCase(deleteType)) {
				for(i=0;i<mData.size();i++) {
					HashMap<String,String> item = mData.get(i);
					if(item != null) {
						String status = item.get("status");
						// The mirror case: rows with status "0" are dropped and all others kept.
						if(!"0".equalsIgnoreCase(status)) {
							mTempData.add(item);
						}
					}
				}
				mData = mTempData;
				mAdapter.notifyDataSetChanged();
			}else if("all".equalsIgnoreCase(deleteType)) {
				// Clearing in place keeps the same list object, which the adapter reads through
				// mData.
				mData.clear();
				mAdapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * Appends the rows in server order to the end of mData; duplicates are not checked.
	 */
	private void addToData(ArrayList<HashMap<String,String>> mTempData) {
		 
		for (int i = 0; i < mTempData.size(); i++) { 
            HashMap<String, String> oneObject = mTempData.get(i); 
            mData.add(oneObject); 
        }
	}
	
	class ListItemClick implements AdapterView.OnItemClickListener{

		/**
		 * A click whose position equals mData.size(), one past the last data row, is ignored.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/**
			 * 跳转到相应模块
			 */
			
			/**
			 * 增加是否阅读的判断，如果没有阅读，就需要将状态值修改
			 */
			if(position != mData.size()) {
				String nid = mData.get(position).get("nid");
				
				String status = mData.get(position).get("status");
				// An unread row triggers a read request, and its local status becomes "1" at once,
				// so it is not sent again and redraws as read.
				if("0".equalsIgnoreCase(status)) {
					readOneMessage(nid);
					mData.get(position).put("status","1");
				}
				
				TextView is_item_new = (TextView)view.findViewById(R.id.is_item_new);
				
				String attributeValue = mData.get(position).get("attributeValue");
				
				Intent mIntent = new Intent();
				if(TextUtils.isEmpty(attributeValue)){
					Log.i("test","----attributeValue(id || url) is null,no jump----");
				}
				else {
					// The marker is hidden on the tapped view directly, because the adapter is not
					// notified after the status change.
					is_item_new.setVisibility(View.GONE);
					switch(message_type) {
					/**
					 * 我提交的咨询
					 */
					case 0:
						// Categories 0 and 1 open the same chat screen with the row's id as "wid"
						// and an empty "aid".
						mIntent.setClass(AllMessageStyle.this, ChatActivity.class);
						mIntent.putExtra("intent_to_answer", "no");
						mIntent.putExtra("wid", attributeValue);
						mIntent.putExtra("aid", "");
						startActivity(mIntent);
						break;
						
					/**
					 * 答案被采纳
					 */
					case 1:
						mIntent.setClass(AllMessageStyle.this, ChatActivity.class);
						mIntent.putExtra("intent_to_answer", "no");
						mIntent.putExtra("wid", attributeValue);
						mIntent.putExtra("aid", "");
						startActivity(mIntent);
						break;

					/**
					 * 专题回复
					 */
					case 2:
						// Categories 2 and 3 both open the forum detail with the id as "fid"; only
						// category 2 also passes "intent_to_answer".
						mIntent.setClass(AllMessageStyle.this, ForumDetail.class);
						mIntent.putExtra("intent_to_answer", "no");
						mIntent.putExtra("fid", attributeValue);
						startActivity(mIntent);
						break;
					
					/**
					 * 我发表的专题被回复
					 */
					case 3:
						mIntent.setClass(AllMessageStyle.this, ForumDetail.class);
						mIntent.putExtra("fid", attributeValue);
						startActivity(mIntent);
						break;
					
					/**
					 * 礼品兑换
					 */
					case 4:
						
						//分界日期之前发送的兑换消息不跳转
						
						try {
							String sendTime = mData.get(position).get("sendtime");  
					        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					        Date sendDate = formatter.parse(sendTime);
					        Date dividingLineDate = formatter.parse("2014-11-13 00:00:00");
					        // A message sent before the fixed cutoff leaves the switch through
					        // this break, so no detail screen opens. If the time cannot be parsed,
					        // the exception is printed and navigation goes ahead.
					        if(sendDate.before(dividingLineDate)) {
					        	break;
					        }
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						
						mIntent.setClass(AllMessageStyle.this, IntegralExchangeDetailActivity2.class);
						Bundle bundle = new Bundle();
						bundle.putString("pid", attributeValue);
						mIntent.putExtras(bundle);
						startActivity(mIntent);
						
						break;
						
					/**
					 * 系统消息
					 */
					case 5:
						// System messages open a web view with attributeValue as the link and
						// empty title and params.
						mIntent.setClass(AllMessageStyle.this, WebViewActivity.class);
						mIntent.putExtra("isFirstLoadUrl", "yes");
						mIntent.putExtra("title", "");
						mIntent.putExtra("link", attributeValue);
						mIntent.putExtra("params", "");
						startActivity(mIntent);
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * 采用LayoutInflater读xml文件
	 *
	 */
	public class List_Adapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		public List_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// The count is read from the outer mData on every call, so it follows reassignment of
			// that field.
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
			ViewHolder viewHolder;
			
			// A row view is inflated once and its child views are cached in a ViewHolder tag;
			// recycled views reuse that holder.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.all_message_style_item, null);
				viewHolder.question_description = (TextView)convertView.findViewById(R.id.question_description);
				viewHolder.is_item_new = (TextView)convertView.findViewById(R.id.is_item_new);
				viewHolder.reply_hint = (TextView)convertView.findViewById(R.id.reply_hint);
				viewHolder.reply_content = (TextView)convertView.findViewById(R.id.reply_content);
				viewHolder.answer_head_name = (TextView)convertView.findViewById(R.id.answer_head_name);
				viewHolder.reply_time = (TextView)convertView.findViewById(R.id.reply_time);
		    	convertView.setTag(viewHolder);
		    }
		    else {
		    	viewHolder = (ViewHolder)convertView.getTag();
		    }
			viewHolder.question_description.setText(mData.get(position).get("title"));
			viewHolder.reply_content.setText(mData.get(position).get("content"));
			// System messages show a fixed sender name instead of the row's "sendname".
			if(5 == message_type) {
				//如果为系统消息来显示
				viewHolder.answer_head_name.setText("portal.example");
			}else {
				viewHolder.answer_head_name.setText(mData.get(position).get("sendname"));
			}
			
			viewHolder.reply_time.setText(mData.get(position).get("sendtime"));
			
			String status = mData.get(position).get("status");
			/**
			 * status值为 0 ：表示未读，  1：表示已读
			 */
			if("0".equalsIgnoreCase(status)){
				viewHolder.is_item_new.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.is_item_new.setVisibility(View.GONE);
			}
			
			String type_s = mData.get(position).get("type_s");
			
			/*
			 * message_type = 0我的咨询; 1答案被采纳; 2专题回复; 3我的专题; 4礼品兑换,5系统消息;
			 */
			switch(message_type) {
			case 0:
				viewHolder.reply_hint.setText(getString(R.string.my_ask_status_reply));
				break;
				
			case 1:
				// For answer-accepted rows, type_s "1" or "2" picks one of two hint texts; other
				// values set none.
				if("1".equalsIgnoreCase(type_s)) {
					viewHolder.reply_hint.setText(getString(R.string.my_answer_accept_status_reply1));
				}else if("2".equalsIgnoreCase(type_s)) {
					viewHolder.reply_hint.setText(getString(R.string.my_answer_accept_status_reply2));
				}
				break;
			
			case 2:
				viewHolder.reply_hint.setText(getString(R.string.my_ask_topics_status_reply));
				break;
			
			case 3:
				viewHolder.reply_hint.setText(getString(R.string.my_reply_topics_status_reply));
				break;
			
			case 4:
				/**
				 * type_s 1：正在验证是否符合兑换条件
				 * type_s 2：验证没有通过您不符合兑换条件
				 */
				if("1".equalsIgnoreCase(type_s)) {
					viewHolder.question_description.setText(getString(R.string.my_gift_status_reply1));
					viewHolder.reply_hint.setVisibility(View.GONE);
					viewHolder.answer_head_name.setVisibility(View.GONE);
				}else if("2".equalsIgnoreCase(type_s)) {
					viewHolder.question_description.setText(getString(R.string.my_gift_status_reply2));
					viewHolder.reply_hint.setVisibility(View.GONE);
					viewHolder.answer_head_name.setVisibility(View.GONE);
				}
				break;
			
			case 5:
				viewHolder.reply_hint.setVisibility(View.GONE);
				break;
			}

			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's text views so getView does not repeat findViewById for recycled rows.
	 */
	class ViewHolder{
    	private TextView question_description = null;
		public TextView is_item_new = null;
		public TextView reply_hint = null;
		public TextView reply_content = null;
		public TextView answer_head_name = null;
		public TextView reply_time = null;
    }

	
}
