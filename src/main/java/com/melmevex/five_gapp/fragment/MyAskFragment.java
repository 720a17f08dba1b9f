/*
 * Loads the question list page by page through HttpReqData, using the uid from AssertLogin, into a
 * load-more list backed by MyAskAdapter. Lifecycle order matters: onCreate builds the shared list
 * and adapter, onCreateView finds the list view, and onActivityCreated attaches the adapter and
 * requests page 1. mHandler appends each page as it arrives and turns off further loading when a
 * page is empty or short.
 */
package com.melmevex.five_gapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of the user's questions. It uses the same page size and handler flow as the
 * answers list.
 */
public class MyAskFragment extends Fragment{

	private LoadMoreListView listView;
	List<HashMap<String, String>> mList;
	MyAskAdapter adapter=null;
	private int page=1;
	/**
	 * getCount returns this field, which this class sets only here.
	 */
	private int count=10;
	public int getCount() {
		return count;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mList = new ArrayList<HashMap<String, String>>();
        
        adapter = new MyAskAdapter(getActivity(),mList);
	}
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
		 
		 View v = inflater.inflate(R.layout.fragment_my_about, container, false);// 关联子Fragment的布局

		 listView = (LoadMoreListView) v.findViewById(R.id.listView);
	     return v;
	 }
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);	        
	        
	        listView.setAdapter(adapter);
	        
	        // 1032 must match the case handled in mHandler.
	        getQuestionList(RequestCode.GET_USER_MYQUESTION ,page);
			listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					// The pre-increment makes the first load-more request ask for page 2, since
					// page 1 was requested at start.
					getQuestionList(RequestCode.GET_USER_MYQUESTION ,++page);
				}
			});

	  }
	 
	 private Handler mHandler=new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        // Called before the switch, so loading ends on the list for every message, even
		        // the ones this handler ignores.
		        listView.onLoadMoreComplete();
		        switch (msg.what) {
		        case RequestCode.GET_USER_MYQUESTION:
		        	@SuppressWarnings("unchecked")
					List<HashMap<String, String>> list=(List<HashMap<String, String>>) msg.obj;
		        	if(list==null || list.isEmpty()){		        	
		        		listView.setCanLoadMore(false);
		        		Log.d("test", "GET_USER_MY_ATTENTION 返回的数据为空");
		        	}else{
		        		// Maps are appended unchanged, because MyAskAdapter reads the server keys
		        		// directly. The adapter holds this same list, so notifyDataSetChanged is
		        		// enough to show the new rows.
		        		mList.addAll(list);
		        		if(adapter==null){
		        			adapter=new MyAskAdapter(getActivity(), mList);
		        		}
		        		adapter.notifyDataSetChanged();
		        		// Fewer than 9 rows marks the last page: 9 or more keep load-more on,
		        		// while 8 turns it off.
		        		if(list.size()<9){
		        			listView.setCanLoadMore(false);
		        		}
		        	}
		            break;
		        default:
		            break;
		        }
		    }
		};

		private void getQuestionList(int requestCode,int page){
			String link="http://app.gameqa.example/ask/asklist";
			String uid=new AssertLogin(getActivity()).getUid();
			// uid and page form a parameter string such as uid=7&page=2.
			String params="uid="+uid+"&page="+page;
			HttpReqData hrd=new HttpReqData(getActivity(), mHandler, link, params, requestCode);
			hrd.startPostReq();
					
		}
		/**
		 * Only logs; the bundle's type value is neither stored nor used.
		 */
		public void setData(Bundle bundle) {
			
			if (bundle == null) {

				Log.d("test", "bundle is null");
			} else {

				String type = bundle.getString("type");

				if (type == null) {

					Log.d("test", "type is null");
				} else {

					Log.d("test", "type:" + type);
				}
			}
		}
}
