/*
 * Loads the answer list page by page through HttpReqData, using the uid from AssertLogin, into a
 * load-more list. Lifecycle order matters: onCreate makes the shared list and adapter,
 * onCreateView finds the list view, and onActivityCreated attaches the adapter and requests page
 * 1. Each response reaches mHandler, which renames fields, appends the rows and stops further
 * loading once a page is short or empty. Each load-more event requests the next page.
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
 * Paged list of the user's answers, loaded by POST request. Results arrive through mHandler under
 * request code 1030.
 */
public class MyAnswerFragment extends Fragment{

	private LoadMoreListView listView;
	List<HashMap<String, String>> mList;
	MyAnswerAdapter adapter=null;
	private int page=1;
	/**
	 * getCount returns this field, which this class sets only here.
	 */
	private int count=1;
	public int getCount() {
		return count;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mList = new ArrayList<HashMap<String, String>>();
        
        adapter = new MyAnswerAdapter(getActivity(),mList);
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
	        
	        // 1030 must match the case in mHandler, or the response is ignored.
	        getAnswerList(RequestCode.GET_USER_MYANSWER, page);
			listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					// page is incremented before the call, so after the first page the requests
					// ask for 2, 3 and so on.
					getAnswerList(RequestCode.GET_USER_MYANSWER, ++page);
				}
			});

	  }
	 
	 private Handler mHandler=new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        // This runs before the switch, so the list's loading state ends for every message,
		        // whatever its code.
		        listView.onLoadMoreComplete();
		        switch (msg.what) {
		        case RequestCode.GET_USER_MYANSWER:
		        	@SuppressWarnings("unchecked")
					List<HashMap<String, String>> list=(List<HashMap<String, String>>) msg.obj;
		        	if(list==null || list.isEmpty()){		        	
		        		listView.setCanLoadMore(false);
		        		Log.d("test", "GET_USER_MY_ATTENTION 返回的数据为空");
		        	}else{
		        		// Each map is edited in place, copying the server's title, answer and
		        		// quest_date into the keys that MyAnswerAdapter reads.
		        		for(HashMap<String, String> answer : list){
		        			answer.put("post_name", answer.get("title"));
		        			answer.put("post_content", answer.get("answer"));
		        			answer.put("last_time", answer.get("quest_date"));
		        		}
		        		mList.addAll(list);
		        		if(adapter==null){
		        			adapter=new MyAnswerAdapter(getActivity(), mList);
		        		}
		        		adapter.notifyDataSetChanged();
		        		// A page of fewer than 9 rows is taken as the last one: 12 rows keep
		        		// load-more on, while 5 rows turn it off.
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

		private void getAnswerList(int requestCode,int page){
			String link="http://app.gameqa.example/ask/myanswer";
			String uid=new AssertLogin(getActivity()).getUid();
			// uid and page are joined as a form-style parameter string; for example, uid 42 and
			// page 3 give uid=42&page=3.
			String params="uid="+uid+"&page="+page;
			HttpReqData hrd=new HttpReqData(getActivity(), mHandler, link, params, requestCode);
			hrd.startPostReq();
					
		}
		/**
		 * Only logs whether the bundle and its type entry are present; it changes no state.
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
