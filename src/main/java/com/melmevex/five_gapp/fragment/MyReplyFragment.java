/*
 * Fetches the user's forum replies one page at a time and copies their fields into the keys
 * "post_content" and "last_time" before display. onCreate makes mList and the adapter, and
 * onCreateView finds the list view. onActivityCreated attaches the adapter, requests page 1, and
 * makes each load-more request the next page. mHandler receives each page, rewrites its rows,
 * appends them, and disables paging once a page is short or empty.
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
 * 
 *   我的回复
 */
public class MyReplyFragment extends Fragment{

	
	/**
	 * Lists the user's replies. Pages arrive through mHandler under request code 1064 and are
	 * shown through MyAnswerAdapter.
	 */
	private LoadMoreListView listView;
	
	/**
	 * Adapter rows, only ever appended to in this class.
	 */
	List <HashMap<String,String>> mList;
	
	MyAnswerAdapter adapter =null;
	
	/**
	 * Last requested page. It starts at 1, and each load-more increments it first, so the second
	 * request sends page=2.
	 */
	private int page =1;
	
	private int count =1;
	
	
	/**
	 * count is never reassigned, so this returns 1.
	 */
	public int getCount() {
		return count;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ArrayList <HashMap<String,String>>();
		adapter =new MyAnswerAdapter(getActivity(), mList);
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_about, container, false);
		listView = (LoadMoreListView) v.findViewById(R.id.listView);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Relies on onCreateView having set listView and on onCreate having built the adapter.
		super.onActivityCreated(savedInstanceState);
		listView.setAdapter(adapter);
		getReplyList(RequestCode.GET_TOPIC_REPLY_LIST_AGAIN, page);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page is incremented before the call, so it always equals the page just
				// requested.
				getReplyList(RequestCode.GET_TOPIC_REPLY_LIST_AGAIN, ++page);
			}
		});
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply ends the load-more state. Only code 1064 changes the list.
			listView.onLoadMoreComplete();
			switch (msg.what) {
			case RequestCode.GET_TOPIC_REPLY_LIST_AGAIN:
				List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
				if(list !=null && !list.isEmpty()){
					// Copies "content" to "post_content" and "reply_time" to "last_time". Unlike
					// posts, no "reply_count" key is set here.
					for(HashMap<String, String> reply : list){
						reply.put("post_content", reply.get("content"));
						reply.put("last_time", reply.get("reply_time"));
					}
					mList.addAll(list);
					if(adapter ==null){
					  adapter =new MyAnswerAdapter(getActivity(), mList);
					}
					adapter.notifyDataSetChanged();
					// A page with fewer than 9 replies counts as the last. For example, 7 replies
					// are appended and paging stops, while 9 or more keep it on.
					if(list.size()<9){
						listView.setCanLoadMore(false);
					}
				}else{
					// A null or empty reply also turns paging off.
					listView.setCanLoadMore(false);
					Log.d("test","GET_USER_MY_ATTENTION 返回的数据为空");
				}
				break;
			}
		};
	};
	
	
	//请求服务器数据
	private void getReplyList(int requestCode,int page){
		// Posts uid and page. The reply comes back to mHandler with requestCode as the message
		// code.
		String link = "http://app.forum-host.example/forum/myreplylist";
		String uid = new AssertLogin(getActivity()).getUid();
		String params = "uid=" + uid + "&page=" + page;
		HttpReqData hrd = new HttpReqData(getActivity(), mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	
	
	/**
	 * Only logs whether the bundle and its "type" string exist. Nothing from the bundle is stored.
	 */
	public void setData(Bundle bundle){
		if(bundle ==null){
			Log.d("test","bundle is null");
		}else{
			String type = bundle.getString("type");
	        if(type ==null){
	        	Log.d("test","type is null");
			}else{
				Log.d("test","type:"+type);
			}
		}
	}
}
