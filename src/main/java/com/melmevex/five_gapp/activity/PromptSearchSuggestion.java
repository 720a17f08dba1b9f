/*
 * Runs a search screen that shows saved search history while the box has focus and switches to
 * live game-name suggestions once text is typed. Each edit posts a suggestion request whose reply
 * reaches mHandler and replaces the suggestion data. Submitting a non-empty query stores it in the
 * historySearch table and passes the keyword to RealSearchActivity. The only_once flag is set on
 * gaining focus and cleared on the first non-empty edit, so the list swaps from the history
 * adapter to a suggestion adapter once per focus gain.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.page.HistoryAdapter;
import com.melmevex.five_gapp.page.SuggestionAdapter;
import com.melmevex.five_gapp.utils.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PromptSearchSuggestion extends Activity {

	private ArrayList<HashMap<String,String>> mHistoryData = new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String,String>> mSearchSuggestData = new ArrayList<HashMap<String,String>>();
	private SuggestionAdapter suggestAdapter= null;
	private HistoryAdapter histortAdapter= null;
	private ListView list_suggestion= null;
	private EditText search_edit = null;
	private boolean only_once = false;
	private Button button_cancel = null;
	private DBHelper dbHelper = null;
	private LinearLayout no_result_column = null;
	/**
	 * Opened writable in initView and shared by saveHistory, getHistory and the clear action; each
	 * of these tests it for null before use.
	 */
	private SQLiteDatabase sqlitedb = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_search_suggestion);
		initView();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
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

	public void initView(){
		button_cancel = (Button)findViewById(R.id.search_cancel);
		search_edit = (EditText)findViewById(R.id.search_edit);
		search_edit.setOnEditorActionListener(new SearchEditListener());
		list_suggestion = (ListView)findViewById(R.id.suggest_list);
		no_result_column = (LinearLayout)findViewById(R.id.no_result_column);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PromptSearchSuggestion.this.finish();
			}
		});
		// The queries below read column 0 of the historySearch table as the keyword.
		dbHelper = new DBHelper(PromptSearchSuggestion.this, "historySearch", null, 1);
		sqlitedb = dbHelper.getWritableDatabase();
		// History is loaded before setSearchEdit installs the focus listener that displays it.
		getHistory();
		setSearchEdit();
	}

	public void setSearchEdit(){
		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus gain rebuilds the history adapter and re-arms only_once, so the next
				// typed character switches the list back to suggestions.
				if(hasFocus){
					Log.i("RealSearchActivity","----onFocusChange----");
					only_once =  true;
					histortAdapter =  new HistoryAdapter(PromptSearchSuggestion.this);
					histortAdapter.setData(mHistoryData);
					list_suggestion.setAdapter(histortAdapter);
					list_suggestion.setOnItemClickListener(new HistoryItemClick());
				}
			}
		});
		search_edit.addTextChangedListener(new InstantTextWatcher());
	}
	
	class InstantTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			
			// Deleting all text neither sends a request nor restores the history list.
			if(s.length()>=1){
				
				// Creates suggestAdapter, which mHandler later updates in place rather than
				// replacing.
				if(only_once){
					only_once = false;
					suggestAdapter =  new SuggestionAdapter(PromptSearchSuggestion.this);
					suggestAdapter.setData(mSearchSuggestData, s.toString());
					list_suggestion.setAdapter(suggestAdapter);
					list_suggestion.setOnItemClickListener(new ListItemClick());
				}
				no_result_column.setVisibility(View.GONE);
				list_suggestion.setVisibility(View.VISIBLE);
				// A request is sent on every non-empty edit; each reply is rendered with the box's
				// current text rather than the text that produced it.
				searchSuggestionGames(s.toString());
			} 
		}
	}
	
	
	private void searchSuggestionGames(String key){
		String link = "http://app.gamemall.example/game/searchgame";//搜索网络地址
		
		// An & in the keyword becomes REPLACE_AND_SYMBOL_STR so it cannot break the form string.
		// For example, key "a&b" is sent as gname=a, the replacement, then b, followed by
		// &type=half.
		String params = "gname="+(!TextUtils.isEmpty(key)?key.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR) : key)+"&type=half";
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.GET_SEARCH_SUGGESTION_GAMES);
		hrd.startPostReq();
    }
	
	
	private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case RequestCode.GET_SEARCH_SUGGESTION_GAMES:
            	if(msg.obj!= null){
            		// The reply replaces mSearchSuggestData wholesale, and ListItemClick indexes
            		// this same list, so click positions match the rows on screen.
            		mSearchSuggestData = (ArrayList<HashMap<String, String>>)msg.obj;
            		suggestAdapter.setData(mSearchSuggestData, search_edit.getText().toString());
            		suggestAdapter.notifyDataSetChanged();
            		// A null obj and an empty list both hide the list and show the no-result
            		// panel.
            		if(mSearchSuggestData.size()==0){
            			no_result_column.setVisibility(View.VISIBLE);
        				list_suggestion.setVisibility(View.GONE);
            		}
            	}
            	else{
            		no_result_column.setVisibility(View.VISIBLE);
    				list_suggestion.setVisibility(View.GONE);
            	}
                break;
            }
        }
    };
    
    private void saveHistory(String keyword) {
		if(sqlitedb!=null){
			ContentValues values = new ContentValues();
			values.put("keyword", keyword);
			sqlitedb.insert("historySearch", null, values);
		}
    }

    private void getHistory(){
    	if(sqlitedb!=null){
			// Ordering by rowid descending puts the most recently inserted keyword first.
			Cursor cursor = sqlitedb.query("historySearch", null, null, null, null, null, "rowid desc");
			
			// The blank clear-history entry is appended only when at least one row exists, so an
			// empty table gives an empty list with no clear row.
			if(cursor.moveToFirst()){
				do{
					HashMap<String, String> map = new HashMap<String, String>();
					String keyword = cursor.getString(0);
					map.put("keyword", keyword);
					Log.i("test", "keyword = "+keyword);
					mHistoryData.add(map);
				}while(cursor.moveToNext());
				// 末尾的空项用作“清除历史”
				HashMap<String, String> map = new HashMap<String, String>();
				mHistoryData.add(map);
			}
			cursor.close();
    	}
    }
    
    
	class SearchEditListener implements  TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			// Search or Enter is consumed even when the box is empty, in which case nothing
			// happens; other actions return false for default handling.
			if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){  
				
				if(!TextUtils.isEmpty(v.getText())){
					// Every submission is inserted, so a keyword searched twice appears twice in
					// the history.
					saveHistory(v.getText().toString());
					Intent mIntent = new Intent(); 
					mIntent.setClass(PromptSearchSuggestion.this,RealSearchActivity.class); 
					mIntent.putExtra("keyword", v.getText().toString());
					PromptSearchSuggestion.this.startActivity(mIntent);
					PromptSearchSuggestion.this.finish();
				}
				return true;
			}	  
			return false;
		}
	}
    
	
	
	class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			String gid = mSearchSuggestData.get(position).get("gid");
			String gname = mSearchSuggestData.get(position).get("gname");
			
			// setText fires InstantTextWatcher, so picking a suggestion only fills the box and
			// sends a new suggestion request for that name; it does not start a search.
			search_edit.setText(gname);
			int len = search_edit.getEditableText().toString().length();
			search_edit.setSelection(len);  //设置光标位置
		}
		
	}
	
	
	class HistoryItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
			// The last position is the blank clear row added by getHistory; tapping it empties
			// both the in-memory list and the table. For example, with two keywords the size is 3
			// and position 2 clears.
			if(position==mHistoryData.size()-1){
				
				mHistoryData.clear(); 
				if(sqlitedb!=null) sqlitedb.delete("historySearch", null, null);
				histortAdapter.notifyDataSetChanged();
			}
			else{
				String keyword = mHistoryData.get(position).get("keyword");
				
				// This also fires the watcher; with only_once still true from the focus gain, the
				// list switches to the suggestion adapter.
				search_edit.setText(keyword);
				int len = search_edit.getEditableText().toString().length();
				search_edit.setSelection(len);  //设置光标位置
			}
			
		}
	}
	
	
}
