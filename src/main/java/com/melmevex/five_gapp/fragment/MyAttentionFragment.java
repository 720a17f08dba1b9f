/*
 * Shows the followed accounts of the user whose uid AssertLogin gives, in a paged list where each
 * row's button cycles a follow state. The lifecycle sets things up in order: onCreate builds mList
 * and the adapter, onCreateView finds the list view, and onActivityCreated attaches the adapter
 * and requests page 1. Each load-more signal from the list requests the next page. HttpReqData
 * replies reach mHandler, which appends pages to mList and stops paging on a short or empty page.
 * The row click listener and the message-code-1 branch share currentAttentionPosition to find the
 * row they change.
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

public class MyAttentionFragment extends Fragment{

	
	private LoadMoreListView listView;
	
	/**
	 * Backing rows for the adapter, one map per account, with its follow state under "attention".
	 * In this class rows are only appended, never removed.
	 */
	List <HashMap<String,String>> mList;
	
	MyAttentionFansAdapter adapter =null;
	
	/**
	 * Number of the last page requested. It starts at 1 and is incremented before each load-more
	 * request, so the first load-more sends page=2.
	 */
	private int page =1;
	
	private int count =1;
	
	
	/**
	 * Row index of the last button click. The message-code-1 branch of mHandler reads it to update
	 * that same row.
	 */
	private int currentAttentionPosition;
	

	/**
	 * count is never changed in this class, so this always returns 1.
	 */
	public int getCount() {
		return count;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ArrayList <HashMap<String,String>>();
		adapter =new MyAttentionFansAdapter(getActivity(), mList);
		
		// Each click moves the row's "attention" value 0 → 1 → 2 → 0. Any other value is left
		// unchanged, but the list is still redrawn.
		adapter.setBtnOnClickerListener(new MyAttentionFansAdapter.BtnOnClickerListener() {
			@Override
			public void onClick(int position) {
				currentAttentionPosition =position;
				String attention =mList.get(position).get("attention");
				if("0".equals(attention)){
					mList.get(position).put("attention", "1");
				}else if("1".equals(attention)){
					mList.get(position).put("attention", "2");
				}else if("2".equals(attention)){
					mList.get(position).put("attention", "0");
				}
	          adapter.notifyDataSetChanged();
			}
		});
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
		getAttentionList(RequestCode.GET_USER_MY_ATTENTION, page);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The pre-increment stores the new page number before the call, so page always
				// matches the latest request.
				getAttentionList(RequestCode.GET_USER_MY_ATTENTION, ++page);
			}
		});
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the load-more state for every message, including ones that change no rows.
			listView.onLoadMoreComplete();
			switch (msg.what) {
			case RequestCode.GET_USER_MY_ATTENTION:
				List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
				if(list !=null && !list.isEmpty()){
					mList.addAll(list);
					if(adapter ==null){
					  adapter =new MyAttentionFansAdapter(getActivity(), mList);
					}
					adapter.notifyDataSetChanged();
					// A page with fewer than 9 rows is treated as the last one. For example, 5
					// rows are appended and paging stops, while 9 or more rows leave paging on.
					if(list.size()<9){
						listView.setCanLoadMore(false);
					}
				}else{
					// A null or empty reply also turns paging off, so the list asks for no further
					// pages.
					listView.setCanLoadMore(false);
					Log.d("test","GET_USER_MY_ATTENTION 返回的数据为空");
				}
				break;
			case 1:
				HashMap<String,String>hashmap =(HashMap<String,String>)msg.obj;
				// A reply whose "code" is "0" sets the clicked row to "2", whatever value the
				// click listener left there.
				if(hashmap !=null && "0".equals(hashmap.get("code"))){
					mList.get(currentAttentionPosition).put("attention", "2");
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	
	
	/**
	 * Posts uid and page. The reply returns to mHandler with requestCode as its message code,
	 * which selects the switch branch.
	 */
	private void getAttentionList(int requestCode,int page){
		String link = "http://app.gameportal.example/zmember/getfocus";
		String uid = new AssertLogin(getActivity()).getUid();
		String params = "uid=" + uid + "&page=" + page;
		HttpReqData hrd = new HttpReqData(getActivity(), mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	
	/**
	 * Posts the user's uid and the target account's "id" taken from hashMap. The reply goes to
	 * mHandler under requestCode.
	 */
	private void addAttention(int requestCode ,HashMap<String,String>hashMap ){
		String link = "http://app.mall.example/zmall/malllist";
		String uid = new AssertLogin(getActivity()).getUid();
		String userId = hashMap.get("id");
		String params = "uid=" + uid + "&userId=" + userId;
		HttpReqData hrd = new HttpReqData(getActivity(), mHandler, link, params, requestCode);
		hrd.startPostReq();
	}
	
	
	/**
	 * Only logs whether the bundle and its "type" string are present. Nothing from the bundle is
	 * kept.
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
