/*
 * A home feed panel that inflates a pull-to-refresh, load-more list of questions, fills it from
 * HTTP replies, and slides a header band up or down on vertical drags. Construction runs init(),
 * which requests the first page and a global config; the config reply shows the notice banner,
 * broadcasts tab icon ids and asks for an advert picture URL, whose reply starts an image download
 * whose saved path goes into preferences. Every reply returns through mHandler, keyed by
 * RequestCode, which changes mData, the list that List_Adapter reads. setArrView must be called
 * before the first drag that passes the threshold, and setTopBoundary sets how far the panel
 * slides.
 */
package com.melmevex.five_gapp.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.activity.ForumDetail;
import com.melmevex.five_gapp.activity.MoreAskList;
import com.melmevex.five_gapp.activity.QAactivity;
import com.melmevex.five_gapp.http.AsyncGetImage;
import com.melmevex.five_gapp.http.GlobalConfig;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.CustomProgressDialog;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideLinear extends RelativeLayout 
{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Raw screen Y of the last ACTION_DOWN; each ACTION_MOVE measures its delta from this point,
	 * not from the previous move.
	 */
	private int mLastMotionY;
	/**
	 * Distance in pixels the panel slides and the amount its height grows; it stays zero until
	 * setTopBoundary is called, and then the slides move nothing.
	 */
	private int mTopBoundary = 0;
	private ImageButton logo = null;
	private SwipeRefreshLayout mPullToRefreshView = null;
	private ImageButton search_answer = null;
	private ImageButton my_subscrition = null;
	private ImageButton gift = null;
	/**
	 * slideUP and slideDown are always opposite, so each direction animates once before the other
	 * becomes possible.
	 */
	private boolean slideUP = true;
	private boolean slideDown = false;
	private LoadMoreListView mlist_answers = null;
	/**
	 * One-based page number sent to the server; refresh resets it, load-more raises it before the
	 * request, and a null load-more reply lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * A load-more reply with fewer rows than this is taken as the last page.
	 */
	private final int ONCE_NUMBERS = 10;
	/**
	 * Height measured at the first global layout; it is the base height used when sliding up.
	 */
	private int selfHeight = 0;
	private List_Adapter mAdapter = null;
	private DisplayImage mDisplayImage = null;
	private Button button_more = null;
	private LinearLayout float_notice = null; 
	private GlobalConfig mGlobalConfigData = null;
	private CustomProgressDialog customProgress = null;
	/**
	 * Preferences file holding noticeId, noticeClose and advimg_savePath.
	 */
	private SharedPreferences isNoticeAvailable = null;
	
	public SlideLinear (Context context) 
	{
		// The two-argument constructor already runs init(), so this path runs it exactly once as
		// well.
		this(context, null);
		mContext = context;
	}

	public SlideLinear (Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		mContext = context;
	    // Opened before init() so that handler replies to the requests init() fires can read and
	    // write it.
	    isNoticeAvailable = mContext.getSharedPreferences("isNoticeAvailable", Context.MODE_PRIVATE);
		init();
	}

	@SuppressLint("NewApi")
	public SlideLinear(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context,attrs,defStyle);
		mContext = context;
		isNoticeAvailable = mContext.getSharedPreferences("isNoticeAvailable", Context.MODE_PRIVATE);
		init();
	}
	
	/**
	 * The progress dialog shown here is dismissed only when a GET_HOME_PAGE_ASKLIST reply arrives.
	 */
	public void init()
	{
		mInflater = LayoutInflater.from(mContext);
		View content = mInflater.inflate(R.layout.lay_slide, this);
		mlist_answers =  (LoadMoreListView) content.findViewById(R.id.list_answers); 
		button_more = (Button) content.findViewById(R.id.right_the_more);
		float_notice = (LinearLayout) content.findViewById(R.id.float_notice);
		mPullToRefreshView = (SwipeRefreshLayout) content.findViewById(R.id.main_pull_refresh_view);
		mAdapter = new List_Adapter(mContext);
		mlist_answers.setAdapter(mAdapter);
		mlist_answers.setOnItemClickListener(new ListItemClick());
    	ViewTreeObserver vto = getViewTreeObserver();
    	// The listener removes itself after the first layout, so the later height changes made by
    	// the slide animations never overwrite selfHeight.
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
    	{  
     	   @Override  
     	   public void onGlobalLayout() 
     	   {  
     	     selfHeight = getHeight();
     	     getViewTreeObserver().removeGlobalOnLayoutListener(this);  
     	   }  
     	});
    	mPullToRefreshView.setColorScheme(android.R.color.holo_purple, android.R.color.holo_green_light,
    	        android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
    	// Refresh goes back to page 1 and re-enables load-more; the GET_HOME_PAGE_ASKLIST code
    	// makes the handler replace mData instead of appending to it.
    	mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
    	{
    		@Override
    		public void onRefresh() 
    		{
    			currentPage = 1;
    			mlist_answers.setCanLoadMore(true);
    			getAskList(currentPage,RequestCode.GET_HOME_PAGE_ASKLIST);
    		}
    	});
    	
		// The AGAIN request code makes the handler append the reply to mData rather than replace
		// it.
		mlist_answers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() 
		{
			@Override
			public void onLoadMore() 
			{
				currentPage++;
				getAskList(currentPage,RequestCode.GET_HOME_PAGE_ASKLIST_AGAIN);
			}
		});
		
		mDisplayImage = new DisplayImage(mContext);
		customProgress = new CustomProgressDialog(mContext);
		customProgress.showDialog("");
		getGlobalConfig();
		getAskList(currentPage,RequestCode.GET_HOME_PAGE_ASKLIST);
		button_more.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, MoreAskList.class);
				mContext.startActivity(mIntent);
			}
		});
	}
	
	public void setTopBoundary(int value)
	{
		mTopBoundary = value;
	}
	
	/**
	 * Expects at least four buttons, in the order logo, search, subscription, gift; a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public void setArrView(ImageButton[] buttonArr)
	{
		logo = buttonArr[0];
		search_answer = buttonArr[1];
		my_subscrition = buttonArr[2];
		gift = buttonArr[3];
	}
	
	@SuppressLint("NewApi")
	@Override
    public boolean onTouchEvent(MotionEvent event) 
    {
		// Raw screen coordinates are used so the panel's own movement during an animation does not
		// shift the readings.
		final int y = (int) event.getRawY();
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				mLastMotionY = y;
				Log.i("test","ACTION_MOVE mLastMotionY = " + mLastMotionY);
				break;
			}
			case MotionEvent.ACTION_UP: 
			{
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// Example: a down at 500 and a move to 485 give -15, which passes the 10 px jitter
				// threshold and slides up if slideUP is true.
				int deltaY = y - mLastMotionY;
				if (Math.abs(deltaY) > 10) 
				{
					// The flags flip before the animation starts, so later MOVE events in the same
					// drag cannot restart it.
					if (deltaY < 0 && slideUP)
					{
						slideUP = false;
						slideDown = true;
						// Property animators run only on API 11 or later; on older versions the
						// flags still flip but nothing moves.
						if (Integer.valueOf(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.HONEYCOMB)
						{ 											
							// Moves the absolute y up by mTopBoundary, shrinks three buttons to 60
							// percent, and hides the logo at once rather than animating it.
							AnimatorSet set = new AnimatorSet();
					    	set.playTogether(	
					    			ObjectAnimator.ofFloat(this, "y", getY(), getY()-mTopBoundary),
					    			ObjectAnimator.ofFloat(search_answer, "scaleX",1.0f,0.6f),
					    			ObjectAnimator.ofFloat(search_answer, "scaleY",1.0f,0.6f),
					    			ObjectAnimator.ofFloat(my_subscrition, "scaleX",1.0f,0.6f),
					    			ObjectAnimator.ofFloat(my_subscrition, "scaleY",1.0f,0.6f),
					    			ObjectAnimator.ofFloat(gift, "scaleX",1.0f,0.6f),
					    			ObjectAnimator.ofFloat(gift, "scaleY",1.0f,0.6f)
					    	);
					    	logo.setVisibility(View.GONE);
					    	set.addListener(new Animator.AnimatorListener()
					    	{
								@Override
								public void onAnimationStart(Animator animation) 
								{
									// Grows the height as the slide begins, so the panel still
									// reaches the bottom after moving up; e.g. selfHeight 1000 and
									// boundary 150 give 1150. The cast requires the parent to be a
									// LinearLayout.
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
							    	params.height = selfHeight+mTopBoundary;
							    	setLayoutParams(params); 
								}

								@Override
								public void onAnimationRepeat(Animator animation) 
								{
									
								}

								@Override
								public void onAnimationEnd(Animator animation) 
								{
									
								}

								@Override
								public void onAnimationCancel(Animator animation) 
								{
									
								}
								
							});
					    	set.setDuration(600).start();
						}  
					} 
					else if (deltaY > 0 && slideDown)
					{
						slideDown = false;
						slideUP = true;
						if (Integer.valueOf(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.HONEYCOMB)
						{
							// Moves translationY back down by mTopBoundary, returns the three
							// buttons to full scale and shows the logo again.
							AnimatorSet set = new AnimatorSet();
					    	set.playTogether(	
					    			ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), getTranslationX()),
					    			ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getTranslationY()+mTopBoundary),
					    			ObjectAnimator.ofFloat(search_answer, "scaleX",0.6f,1.0f),  
					    			ObjectAnimator.ofFloat(search_answer, "scaleY",0.6f,1.0f),
					    			ObjectAnimator.ofFloat(my_subscrition, "scaleX",0.6f,1.0f),
					    			ObjectAnimator.ofFloat(my_subscrition, "scaleY",0.6f,1.0f),
					    			ObjectAnimator.ofFloat(gift, "scaleX",0.6f,1.0f),
					    			ObjectAnimator.ofFloat(gift, "scaleY",0.6f,1.0f)
					    	); 
					    	logo.setVisibility(View.VISIBLE);
					    	set.addListener(new Animator.AnimatorListener()
					    	{
								@Override
								public void onAnimationStart(Animator animation) 
								{
								}

								@Override
								public void onAnimationRepeat(Animator animation) 
								{
								}

								@Override
								public void onAnimationEnd(Animator animation) 
								{
									// The height shrinks only after the slide ends, so the bottom
									// stays covered while the panel moves down; e.g. 1150 becomes
									// 1000.
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
							    	params.height -= mTopBoundary;
							    	setLayoutParams(params);
								}

								@Override
								public void onAnimationCancel(Animator animation) 
								{
								
								}
								
							});
					    	set.setDuration(600).start();	
						}
					}
				}
				break;
			}
		}
        
        // Every event is also handed to the superclass, and its return value decides whether the
        // event is consumed.
        return super.onTouchEvent(event);
    }
	
	/**
	 * Returns true for every deltaY.
	 */
	public boolean isRefreshViewScroll(int deltaY) 
	{
        return true;
    }
	
	/**
	 * Runs once the config reply has set mGlobalConfigData. A notice with the same id as the
	 * stored one keeps the stored close choice; a new id shows the banner and resets that choice.
	 * Example: stored "7" marked closed with server "7" hides it, while server "8" shows it and
	 * stores "8" with the flag false.
	 */
	public void initNotice()
	{
		if(mGlobalConfigData != null && mGlobalConfigData.mNoticeData != null)
		{
			boolean noticeClose = isNoticeAvailable.getBoolean("noticeClose", false);
			String noticeId = isNoticeAvailable.getString("noticeId", "");
			// If the server id is null, equalsIgnoreCase returns false, so that case takes the
			// new-notice path.
			if( noticeId.equalsIgnoreCase(mGlobalConfigData.mNoticeData.id) )
			{
				if(noticeClose)
				{
					float_notice.setVisibility(View.GONE);
				}
				else
				{
					float_notice.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				float_notice.setVisibility(View.VISIBLE);
				// The two commits write separately, one after the other.
				SharedPreferences.Editor localEditor =  isNoticeAvailable.edit();
				localEditor.putString("noticeId", mGlobalConfigData.mNoticeData.id).commit();
				localEditor.putBoolean("noticeClose", false).commit();
			}
			
			
			// Each call sets the text and listeners again, replacing the ones from the previous
			// config reply.
			Button notice_text = (Button) float_notice.findViewById(R.id.notice_text);
			ImageButton close_notice = (ImageButton) float_notice.findViewById(R.id.close_notice);
			notice_text.setText(mGlobalConfigData.mNoticeData.title);
			notice_text.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(mGlobalConfigData != null )
					{
						// Only the action "forum" does anything: it opens ForumDetail, passing the
						// notice's id as fid.
						String action = mGlobalConfigData.mNoticeData.action;
						if(!TextUtils.isEmpty(action) && "forum".equalsIgnoreCase(action))
						{
							String fid = mGlobalConfigData.mNoticeData.id;
							Intent mIntent = new Intent();
							mIntent.setClass(mContext, ForumDetail.class);
							mIntent.putExtra("fid", fid);
							mContext.startActivity(mIntent);
						}
					}
				}
			});
			
			close_notice.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The stored flag keeps the banner hidden on later config replies until a
					// notice with a different id arrives.
					isNoticeAvailable.edit().putBoolean("noticeClose", true).commit();
					float_notice.setVisibility(View.GONE);
				}
			});
		}
		/**
		 * 动态显示/隐藏 tabhost上面的ico
		 */
		if(mGlobalConfigData != null&& mGlobalConfigData.mIco != null ){
			// Sent independently of the notice; it carries the three mIco ids to any receiver
			// registered for this action string.
			Intent broadcastIntent = new Intent("custom.tabhost.add.redhot");
			broadcastIntent.putExtra("paperid", mGlobalConfigData.mIco.paperid);
			broadcastIntent.putExtra("newsid", mGlobalConfigData.mIco.newsid);
			broadcastIntent.putExtra("giftid", mGlobalConfigData.mIco.giftid);     
			mContext.sendBroadcast(broadcastIntent); 
		}
	}
	
	/**
	 * Gets the replies from the request helpers it is handed to, dispatched on msg.what. As a
	 * field initializer, it already exists by the time init() passes it on.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
				case RequestCode.GET_HOME_PAGE_ASKLIST:
					// The dialog and the refresh spinner stop even when the reply object is null.
					customProgress.dismissDialog();
					mPullToRefreshView.setRefreshing(false);
					if(msg.obj != null)
					{
						// Replaces the list object outright; the adapter reads the outer field, so
						// a notify is enough. An empty first page turns load-more off.
						mData =(ArrayList<HashMap<String,String>>) msg.obj;
						mAdapter.notifyDataSetChanged();
						if(mData.size() == 0)
						{
							mlist_answers.setCanLoadMore(false);
						}
					}
					break;
				case RequestCode.GET_GLOBAL_CONFIG:
					if(msg.obj != null)
					{
						mGlobalConfigData = (GlobalConfig) msg.obj;
						initNotice();
						getAdvertisePicUrl();
					}
					break;
				case RequestCode.GET_HOME_PAGE_ASKLIST_AGAIN:
					// The loading indicator stops first. An empty page turns load-more off;
					// otherwise the rows are appended, and a page shorter than ONCE_NUMBERS also
					// turns it off (10 rows keep it on, 4 do not). A null reply lowers
					// currentPage, so the next try asks for the same page.
					mlist_answers.onLoadMoreComplete();
					if(msg.obj != null)
					{
						ArrayList<HashMap<String, String>> mTempData = (ArrayList<HashMap<String, String>>) msg.obj;
						if(mTempData.size() == 0)
						{
							mlist_answers.setCanLoadMore(false);
						}
						else 
						{
							addToData(mTempData);
							if(mTempData.size() < ONCE_NUMBERS)
							{
								mlist_answers.setCanLoadMore(false);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						currentPage--;
					}
					break;
				case RequestCode.GET_ADVERTISE_PIC_URL:
				{
					// Only code 0 with a non-empty advimg starts a download. AsyncGetImage gets
					// this handler, and its result is read in the LOAD_ADVERTISE_PIC_RESULT case.
					if(msg.obj != null)
					{
						HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
						int retCode = (Integer) result.get("code");
						if(retCode == 0)
						{
							String url = (String) result.get("advimg");
							if(!TextUtils.isEmpty(url))
							{
								Log.i("test","get advertise picture url success");
								AsyncGetImage getImage = new AsyncGetImage(mHandler);
								getImage.execute(url);
							}
							else
							{
								Log.i("test","get advertise picture url failed : url empty");
							}
						}
						else
						{
							Log.i("test","get advertise picture url failed : error code");
						}
					}
					else
					{
						Log.i("test","get advertise picture url failed : msg.obj is null");
					}
					break;
				}
				case RequestCode.LOAD_ADVERTISE_PIC_RESULT:
				{
					// A successful download stores its savePath, or an empty string if the path is
					// empty; a failed one leaves the previous stored value in place.
					if(msg.obj != null)
					{
						HashMap<String, String> map = (HashMap<String, String>) msg.obj;
						String downloadResult = map.get("downloadResult");
						if("success".equalsIgnoreCase(downloadResult))
						{
							String savePath = map.get("savePath");
							if(!TextUtils.isEmpty(savePath))
							{
								Log.i("test","loading advertise picture success:save bitmap success");
								isNoticeAvailable.edit().putString("advimg_savePath",savePath).commit();
							}
							else
							{
								Log.i("test","loading advertise picture success:save bitmap failed");
								isNoticeAvailable.edit().putString("advimg_savePath","").commit();
							}
						}
						else
						{
							Log.i("test","loading advertise picture failed");
						}
					}
					else
					{
						Log.i("test","loading advertise picture failed: msg.obj is null");
					}
					break;
				}
			}
		}
	};
	
	
	/**
	 * Rows as string maps keyed by photo, nickname, is_img, quest_date, title, gname, answercount,
	 * aid and uid; a first-page reply replaces it and load-more appends to it.
	 */
	private ArrayList<HashMap<String,String>> mData = new ArrayList<HashMap<String,String>>();
	
	/**
	 * Caches a row's subviews in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder
	{
		public ImageView answer_head_icon = null;//头像
		public ImageView have_pics = null;
		public TextView answer_head_name = null;
		public TextView answer_time = null;
		public TextView  answer_title = null;
		public TextView label_game_name = null;
		public TextView hm_reply = null;
	}
	
	//listview 自定义适配器
	public class List_Adapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public List_Adapter(Context context) 
		{
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() 
		{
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final ViewHolder holder;
			// A new row is inflated with no parent and tagged with its holder; a recycled row
			// reuses the holder it already carries.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.homepage_list_item, null);
                holder.answer_head_icon = (ImageView)convertView.findViewById(R.id.head_icon);
                holder.have_pics = (ImageView)convertView.findViewById(R.id.have_pics);
                holder.answer_head_name = (TextView)convertView.findViewById(R.id.head_name);
                holder.answer_time = (TextView)convertView.findViewById(R.id.answer_time);
                holder.answer_title = (TextView)convertView.findViewById(R.id.answer_title);
                holder.label_game_name = (TextView)convertView.findViewById(R.id.label_game_name);
                holder.hm_reply = (TextView)convertView.findViewById(R.id.hm_reply);
                convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// Every field is set again on each call, because a recycled row still shows the values
			// of its earlier position.
			String head_icon_url = mData.get(position).get("photo");
			mDisplayImage.displayImage(head_icon_url, holder.answer_head_icon,R.drawable.avatar);       
			String chinese_ask = mContext.getString(R.string.user_ask);
			holder.answer_head_name.setText(mData.get(position).get("nickname")+" "+chinese_ask);
			String is_img = mData.get(position).get("is_img");
			// Only "no" hides the picture icon; any other value, or a missing key, shows it.
			if("no".equalsIgnoreCase(is_img))
			{
				holder.have_pics.setVisibility(View.GONE);
			}
			else
			{
				holder.have_pics.setVisibility(View.VISIBLE);
			}
			holder.answer_time.setText(mData.get(position).get("quest_date"));
			holder.answer_title.setText(mData.get(position).get("title"));
			holder.label_game_name.setText(mData.get(position).get("gname"));
			String addStr = mContext.getString(R.string.answer_count);
			// A missing answercount key makes string concatenation append the text "null".
			holder.hm_reply.setText(addStr+mData.get(position).get("answercount"));
			return convertView;
		}
	}
	
	class ListItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
		{
			// A position equal to mData.size() lies past the last data row and is ignored.
			if(arg2 != mData.size())
			{
				String aid = mData.get(arg2).get("aid");
				String uid = mData.get(arg2).get("uid");
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, QAactivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("uid", uid);
				mContext.startActivity(mIntent);
			}
		}
	}
	
	private void getGlobalConfig()
	{
		// The uid is sent even when the user is not logged in; that case only writes a log line.
		String link = "http://app.qa-portal.example/conf";
		AssertLogin assertLogin = new AssertLogin(mContext);
		if(!assertLogin.isLogin())
		{	
			Log.i("test","----Be attention,not login----");
		}
		String params = "uid="+assertLogin.getUid();
		HttpReqData hrd = new HttpReqData(mContext, mHandler, link, params,RequestCode.GET_GLOBAL_CONFIG);
		hrd.startPostReq();
	}
	
	private void getAskList(int page,int requestCode)
	{
		// The request code the caller passes decides whether the handler replaces or appends the
		// rows.
		String link = "http://app.qa-portal.example/ask/getindexask";
		String params = "page="+page;
		HttpReqData hrd = new HttpReqData(mContext, mHandler, link, params,requestCode);
		hrd.startPostReq();
	}
	//广告图片URL
	private void getAdvertisePicUrl()
	{
		// Sent with empty parameters; the reply arrives as GET_ADVERTISE_PIC_URL.
		String link = "http://app.qa-portal.example/zother/init";
		String params = "";
		HttpReqData hrd = new HttpReqData(mContext, mHandler, link, params, RequestCode.GET_ADVERTISE_PIC_URL);
        hrd.startPostReq();
	}
	
	private void addToData(ArrayList<HashMap<String,String>> mTempData)
	{
		// Appends in server order after the rows already there, keeping the earlier pages above
		// the new one.
		for(int i=0;i<mTempData.size();i++)
		{
			HashMap<String,String> oneObject = mTempData.get(i);
			mData.add(oneObject);
		}
	}
}
