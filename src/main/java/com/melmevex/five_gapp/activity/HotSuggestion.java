/*
 * Shows a server list of suggestions as image rows with pull-to-refresh and optional paging.
 * getHotSuggestionList posts through HttpReqData, which reports back to mHandler on the request
 * code: GET_HOT_SUGGESTION_LIST replaces the list and GET_HOT_SUGGESTION_LIST_AGAIN appends a
 * page. The adapter reads the shared mData list on each call, so the handler swaps or extends
 * mData and then calls notifyDataSetChanged. Tapping a row opens WebViewActivity with the row's
 * url plus the user's uid.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class HotSuggestion extends Activity {

    private ImageButton button_return = null;

    private LoadMoreListView mlist_content = null;
    private List_Adapter mAdapter = null;
    private DisplayImage mDisplayImage = null;

    private SwipeRefreshLayout mPullToRefreshView = null;

    /**
     * Page size used to detect the last page. An appended batch with fewer than 10 entries turns
     * off load-more.
     */
    private final int ONCE_NUMBERS = 10;
    /**
     * Page number sent to the server; a pull-to-refresh resets it to 1.
     */
    private int currentPage = 1;

    private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

    /**
     * The request code passed to HttpReqData is matched against msg.what here. msg.obj is expected
     * to be the parsed list of row maps.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // 刷新列表
            case RequestCode.GET_HOT_SUGGESTION_LIST:

                // Stops the refresh spinner before checking the result, so a null result doesn't
                // leave it spinning.
                mPullToRefreshView.setRefreshing(false);

                if (null != msg.obj) {

                    // Replaces the whole list and then sorts it. A null result keeps the rows
                    // already shown.
                    mData = (ArrayList<HashMap<String, String>>) msg.obj;
                    sortData();

                    mAdapter.notifyDataSetChanged();

                    if (mData.size() == 0) {
                        mlist_content.setCanLoadMore(false);
                    }
                }
                break;
            // 加载更多
            case RequestCode.GET_HOT_SUGGESTION_LIST_AGAIN:
                mlist_content.onLoadMoreComplete();

                if (null != msg.obj) {

                    ArrayList<HashMap<String, String>> mTempData = (ArrayList<HashMap<String, String>>) msg.obj;

                    // Example: a batch of 7 is appended and load-more turns off; a batch of 10
                    // keeps it on; an empty batch only turns it off.
                    if (mTempData.size() == 0) {

                        mlist_content.setCanLoadMore(false);

                    } else {

                        addToData(mTempData);

                        if (mTempData.size() < ONCE_NUMBERS) {

                            mlist_content.setCanLoadMore(false);
                        }
                        mAdapter.notifyDataSetChanged();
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
        setContentView(R.layout.lay_hot_suggest);

        initView();
    }

    public void initView() {
        button_return = (ImageButton) findViewById(R.id.button_return);
        mlist_content = (LoadMoreListView) findViewById(R.id.list_content);
        mPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);

        button_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        mPullToRefreshView.setColorScheme(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);

        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                currentPage = 1;
                getHotSuggestionList(currentPage, RequestCode.GET_HOT_SUGGESTION_LIST);
            }
        });

        // Load-more starts off; only the handler's checks change it in this class, and they only
        // turn it off.
        mlist_content.setCanLoadMore(false);

        mAdapter = new List_Adapter(this);
        mlist_content.setAdapter(mAdapter);

        mlist_content.setOnItemClickListener(new ListItemClick());

        mDisplayImage = new DisplayImage(HotSuggestion.this);

        // The first request goes out after the adapter and mDisplayImage exist, because the
        // handler and getView use both.
        getHotSuggestionList(currentPage, RequestCode.GET_HOT_SUGGESTION_LIST);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void getHotSuggestionList(int page, int requestCode) {
        String link = RequestCode.ROOT_DOMAIN_URL + "/strategys/index";
        // The page number goes as a form-encoded POST body to "/strategys/index" under
        // ROOT_DOMAIN_URL.
        String params = "page=" + page;

        HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
                requestCode);
        hrd.startPostReq();
    }

    /**
     * Sorts mData ascending by the numeric "listorder" value; for example "3" and "1" put "1"
     * first. A pair where either entry has no listorder compares as equal. A listorder that is not
     * a number makes Integer.valueOf throw NumberFormatException.
     */
    private void sortData() {

        if (mData != null && mData.size() > 0) {
            Collections.sort(mData, new Comparator<HashMap<String, String>>() {

                @Override
                public int compare(HashMap<String, String> s1,
                        HashMap<String, String> s2) {

                    String order1 = s1.get("listorder");
                    String order2 = s2.get("listorder");

                    int t = 0;

                    if (order1 != null && order2 != null) {
                        t = Integer.valueOf(order1).compareTo(Integer.valueOf(order2));
                    }

                    return t;
                }
            });
        }

    }

    /**
     * Appends the new page in server order after the existing rows, without sorting it into them
     * or removing duplicates.
     */
    private void addToData(ArrayList<HashMap<String, String>> mTempData) {

        for (int i = 0; i < mTempData.size(); i++) {

            HashMap<String, String> oneObject = mTempData.get(i);

            mData.add(oneObject);

        }
    }

    class ViewHolder {
        public ImageView img_content = null;

        public TextView title = null;

    }

    /**
     * getCount reads the activity's mData field on every call, so the list reassigned in the
     * handler shows after notifyDataSetChanged.
     */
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
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.hot_suggestion_list_item, null);

                holder.img_content = (ImageView) convertView
                        .findViewById(R.id.img_content);

                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The "litpic" value is the row image's URL, which DisplayImage loads into the row's
            // ImageView.
            String img_url = mData.get(position).get("litpic");
            mDisplayImage.displayImage(img_url, holder.img_content);

            return convertView;
        }

    }

    class ListItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // 点击的不是列表底部的加载项
            if (position != mData.size()) {
                Intent mIntent = new Intent();
                mIntent.setClass(HotSuggestion.this, WebViewActivity.class);

                AssertLogin assertLogin = new AssertLogin(HotSuggestion.this);
                String uid = assertLogin.getUid();

                // The uid from AssertLogin is appended as a query string, so the web page gets the
                // current user; the row's "aname" becomes the title.
                String link = mData.get(position).get("url") + "?uid=" + uid;

                mIntent.putExtra("isFirstLoadUrl", "yes");
                mIntent.putExtra("title", mData.get(position)
                        .get("aname"));
                mIntent.putExtra("link", link);
                mIntent.putExtra("params", "");

                HotSuggestion.this.startActivity(mIntent);
            }
        }

    }

    class SortByListOrder implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            HashMap<String, String> s1 = (HashMap<String, String>) o1;
            HashMap<String, String> s2 = (HashMap<String, String>) o2;

            String order1 = s1.get("listorder");
            String order2 = s2.get("listorder");

            int t = 0;

            if (order1 != null && order2 != null) {
                int t1 = Integer.parseInt(order1);
                int t2 = Integer.parseInt(order2);

                if (t1 > t2) {
                    t = 1;
                }
            }

            return t;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume of this screen to the Baidu statistics service; the two calls
        // are paired across the lifecycle.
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

}
