/*
 * Shows the signed-in user's saved items as a list that loads more rows on demand. onCreate binds
 * an adapter to an empty shared list and requests page 1. Each load-more event requests the next
 * page. Every reply arrives in mHandler, which appends the rows to mList, refreshes the adapter
 * and decides whether paging may continue.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**我的收藏界面
 */
public class MyCollectionActivity extends Activity{
	private LoadMoreListView listView;//收藏列表
	private MyCollectionAdapter adapter = null;
	private List<HashMap<String, String>> mList;
	/**
	 * Page number last requested. It starts at 1 and only ever grows, so onLoadMore's
	 * pre-increment asks for page 2, then 3, and so on.
	 */
	private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection_activity);
        findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (LoadMoreListView)findViewById(R.id.listView);
        mList = new ArrayList<HashMap<String,String>>();
        
        adapter = new MyCollectionAdapter(this,mList);
        listView.setAdapter(adapter);
        getCollectionList(RequestCode.GET_USER_SAVE, page);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            	getCollectionList(RequestCode.GET_USER_SAVE, ++page);
            }
        });
    }
    
    /**获取我的收藏列表**/
    private void getCollectionList(int requestCode,int page) {
		String link = "http://app.portal.example/user/subquestion";
		// The uid comes from the "saveUid" preferences; when none is stored, an empty uid is sent.
		String uid = getSharedPreferences("saveUid", 0).getString("uid", "");
		String params = "uid=" + uid + "&page=" + page;
		HttpReqData hrd = new HttpReqData(MyCollectionActivity.this,
				mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
    
    private Handler mHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		// Runs for every message, so the list leaves its loading state whatever the outcome.
    		listView.onLoadMoreComplete();
    		switch (msg.what) {
    		case RequestCode.GET_USER_SAVE:
    			List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
    			if (list != null && !list.isEmpty()) {
    				mList.addAll(list);
    				if (adapter == null) {
    					adapter = new MyCollectionAdapter(MyCollectionActivity.this, mList);
    				}
    				adapter.notifyDataSetChanged();
    				// A page shorter than 9 rows is taken as the last one. A reply of 5 rows stops
    				// further paging, while 9 or more leaves it on.
    				if (list.size() < 9) {
						listView.setCanLoadMore(false);
					}
    			}else {
    				listView.setCanLoadMore(false);
					Log.d("test", "GET_USER_MY_ATTENTION 返回的数据为空");
				}
    			break;
    		default:
    			break;
    		}
    	};
    };
    
}
