/*
 * Builds the standby page as a RelativeLayout that inflates its own layout into itself, then fills
 * a picture flipper, a row of icons and a list of entries held in mData. The constructor runs
 * three steps in order: initView finds the child views and sets the inflater, initPopuWindow
 * reuses that inflater to build the bottom menu, and addContent fills the flipper and icon row
 * found earlier. ListContentAdapter reads mData directly, so a list change goes through mData,
 * then notifyDataSetChanged, then setListViewHeightBasedOnChildren. Pulling down only plays a
 * timed refresh; pulling up appends ten more entries.
 */
package com.melmevex.five_gapp.page;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.GestureViewFlipper;
import com.melmevex.five_gapp.customview.MyListView;
import com.melmevex.five_gapp.customview.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StandBy extends RelativeLayout
{
	/** 显示该视图的Activity **/
	private Context 				mContext = null;
	/** 布局树的管理器 **/
	private LayoutInflater 			inflater = null;
	
	/** 上拉加载更多和下拉刷新控件 **/
	private PullToRefreshView 		mPullToRefreshView = null;
	
	/** 标题布局上的控件 初始化放在这里就不用每次都去findViewByID了**/
	private EditText  				search_box = null;
	private ImageButton 			quest_button = null;
	private ImageButton 			sign_button = null;
	
	/** 弹出的菜单窗口 **/
	private PopupWindow 			mPopupWindow = null;
	
	/** viewflipper 显示图片的控件 **/
	private GestureViewFlipper		mflipper = null;
	/** 显示图标的用的LinearLayout 水平的xml**/
	private LinearLayout            mhorizon_square = null;
	
	/** 非滑动框下面 显示出来的列表和对应的数据适配器 以及 List数据 自动更新**/
	private MyListView 				mlistContent = null;
	/**
	 * Created in addContent, so it is still null while initView runs; the footer listener only
	 * touches it when a pull happens, after construction has finished.
	 */
	private ListContentAdapter  	madapter = null;
	/**
	 * Backs the list adapter; each map holds "imgUrl", "description" and "time", and getView shows
	 * only the last two.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

	/**
	 * Keep these steps in this order: initPopuWindow reads the inflater set by initView, and
	 * addContent reads mflipper and mhorizon_square found there.
	 */
	public StandBy(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context; 
		// 初始化视图
		initView();
		// 初始化菜单
		initPopuWindow(R.layout.lay_menu);
		// 添加到视图上显示
		addContent();
	}

	/**
	 * Delegates with null attributes, for building the page in code rather than from XML.
	 */
	public StandBy(Context context) 
	{
		this(context, null);
	}
	
	// 初始化视图
	public void initView()
	{
		// 布局树的管理器
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// 引入布局
		View tabcontent = inflater.inflate(R.layout.lay_standby, this);
		
		search_box = (EditText) tabcontent.findViewById(R.id.homepage_search);
		mflipper = (GestureViewFlipper) tabcontent.findViewById(R.id.flipper);
		mhorizon_square = (LinearLayout) tabcontent.findViewById(R.id.horizon_square);

		// Giving this button focus at start keeps the initial focus off search_box.
		quest_button = (ImageButton) tabcontent.findViewById(R.id.button_top_to_quest);
		quest_button.setFocusable(true);
		quest_button.setFocusableInTouchMode(true);
		quest_button.requestFocus();
		
		sign_button = (ImageButton) tabcontent.findViewById(R.id.button_top_to_sign);
		sign_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// The menu is only shown when not already open; mPopupWindow exists by the time a
				// click can arrive, since the constructor builds it right after initView.
				if (!mPopupWindow.isShowing()) 
				{
         		   // The inflated view is only passed as the parent argument; the menu is pinned
         		   // to the bottom edge with zero offsets.
         		   View mainView = LayoutInflater.from(mContext).inflate(R.layout.activity_home, null);
         		   mPopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
        		}
			}
		});
		
		mPullToRefreshView = (PullToRefreshView)tabcontent.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() 
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view) 
			{
				// 这个是设置退拉动画
				mPullToRefreshView.postDelayed(new Runnable() 
				{
					@Override
					public void run() {
						mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toGMTString());
					}
				}, 1000);
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
		{
			@Override
			public void onFooterRefresh(PullToRefreshView view) 
			{
				// Indices 10 to 19 are used on every pull, so a second pull adds another "comment
				// content 10" to "comment content 19", giving 30 entries with repeated text.
				for (int i = 10; i < 20; i++) 
				{
					HashMap<String, String> map=new HashMap<String, String>();  
					map.put("imgUrl", "http://img10.360buyimg.com/vclist/537b1390N3c11bebf.jpg");
					map.put("description", "comment content " + i);
					map.put("time", "05.14");
					mData.add(map); 
				}
				madapter.notifyDataSetChanged();
				// The list's height is fixed by this method, so it must be redone after the data
				// grows or the new rows would not fit.
				setListViewHeightBasedOnChildren(mlistContent);
				// The footer closes one second later, after the rows have already been added.
				mPullToRefreshView.postDelayed(new Runnable() 
				{
					@Override
					public void run() {
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});
		
		search_box.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
			}
		});
	}
	
	// popuwindow 的实现   参数为菜单布局, 如R.layout.lay_menu
	private void initPopuWindow(int menuViewID)
	{
		// Requires the inflater set in initView.
		View sub_view = inflater.inflate(menuViewID, null);
		
		Button button = (Button) sub_view.findViewById(R.id.menu_cancel);
		// 定义弹出框
		mPopupWindow = new PopupWindow(sub_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // An empty background drawable lets PopupWindow handle outside touches and the back key;
        // together with the two flags below, a tap outside closes the menu.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置允许在外点击消失 
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // 设置动画样式
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        // 菜单的按键监听
        sub_view.setFocusableInTouchMode(true);
        sub_view.setOnKeyListener(new OnKeyListener()
        {
        	@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				boolean handled = false;
				// Only the menu key while the menu is open is consumed; other keys return false
				// and pass on.
				if (keyCode == KeyEvent.KEYCODE_MENU && mPopupWindow.isShowing()) 
				{  
					mPopupWindow.dismiss();
					handled = true;
				}
				return handled;
			}
        });
        button.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) 
				{  
					mPopupWindow.dismiss();
				}
			}
		});
	}
	
	// 下面是固定的内容
	public void addContent()
	{
		// viewflipper 加入 ImageView
		int i = 0;
		// Three fixed drawables become full-size flipper pages, centered without scaling.
		int[] imgRes = {R.drawable.flipper_test1, R.drawable.flipper_test2, R.drawable.flipper_test3};
		for (i = 0; i < 3; i++)
		{
			ImageView image = new ImageView(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			image.setImageResource(imgRes[i]);
			image.setScaleType(ImageView.ScaleType.CENTER);
			mflipper.addView(image, params);
		}
		
		// horizon 加入 ImageView
		for (i = 0; i < 10; i++)
		{
			ImageView image = new ImageView(mContext);
			// Sizes are raw pixels: each of the ten icons is 97 by 97 px with an 8 px gap on its
			// left, so the row needs 10 × (97 + 8) = 1050 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(97,97);
			params.leftMargin = 8;
			image.setImageResource(R.drawable.test_app_icon);
			image.setScaleType(ImageView.ScaleType.CENTER);
			mhorizon_square.addView(image, params);
		}
		
		// Seeds entries with indices 0 to 9 before the adapter is attached.
		for (i = 0; i < 10; i++)
		{
			HashMap<String, String> map=new HashMap<String, String>();  
			map.put("imgUrl", "http://img10.360buyimg.com/vclist/537b1390N3c11bebf.jpg");
			map.put("description", "comment content " + i);
			map.put("time", "05.14");
			mData.add(map); 
		}
		// Looked up on this layout itself, which works because initView inflated the layout into
		// this view.
		mlistContent = (MyListView) findViewById(R.id.list_content);;   
		madapter = new ListContentAdapter(mContext);
		mlistContent.setAdapter(madapter);
		// Sized right away so all ten seeded rows show.
		setListViewHeightBasedOnChildren(mlistContent);
	}
	
	/**
	 * Rows come from the outer mData, so getCount follows that list as it grows.
	 */
	public class ListContentAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;  
		public ListContentAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}
			  
		@Override  
		public int getCount() 
		{
			return mData.size();
		}
			  
		@Override  
		public Object getItem(int position) 
		{  
			return null;
		}  
			  
		@Override  
		public long getItemId(int position) 
		{  
			return 0;
		}
			  
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) 
		{  
			ViewHolder holder = null;
			// Row views are inflated once and then recycled; the holder kept in the tag avoids
			// repeated findViewById calls.
			if (convertView == null) 
			{  
				holder = new ViewHolder();  
				convertView = mInflater.inflate(R.layout.standby_list_item, null);  
				holder.item_icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
				holder.item_descr = (TextView) convertView.findViewById(R.id.list_item_descr);
				holder.item_time = (TextView) convertView.findViewById(R.id.list_item_time);
				convertView.setTag(holder);
			} else 
			{  
				holder = (ViewHolder) convertView.getTag();
			}
			// 下面是对单个Item的数据显示
			holder.item_icon.setImageResource(R.drawable.flipper_test3);
			holder.item_descr.setText(mData.get(position).get("description"));
			holder.item_time.setText(mData.get(position).get("time"));
			return convertView;
		}
	}
	
	class ViewHolder
	{
		public ImageView   item_icon = null;
		public TextView    item_descr = null;
		public TextView    item_time = null;
	};
	 
	/**
	  * 动态设置listView的高度
	  * @param listView
	  */
	private void setListViewHeightBasedOnChildren(MyListView listView) 
	{
		ListAdapter listAdapter = listView.getAdapter();   
		if (listAdapter == null) 
		{
			return;
		}
			  
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) 
		{
			View listItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
			  
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one: ten rows of 120 px with a 2 px
		// divider give 1200 + 2 × 9 = 1218 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
