/*
 * Runs one HTTP request on a background thread and hands the outcome back to a caller's Handler as
 * a Message whose what is the tag given at construction. The three start methods spawn GET, POST
 * or update-check threads. GET and POST replies go through parseBaseOnType, which picks a parser
 * by tag and turns the JSON text into maps, lists or model objects; the update-check thread
 * forwards the raw text. POST bodies are rebuilt by sortParams, which sorts the pairs, adds
 * platform and timestamp fields and URL-encodes them, and encodeMD5 signs the result. An empty
 * reply also raises a centered timeout toast through a second Handler that each instance creates.
 */
package com.melmevex.five_gapp.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.melmevex.five_gapp.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqData {
	
	/**
	 * Receives every result Message. The worker threads call obtainMessage and sendMessage on it,
	 * so it must be set before any start method runs.
	 */
	private Handler mHandler = null;
	/**
	 * Base address. The GET path appends urlParams to it directly; the POST path uses it as the
	 * whole target URL.
	 */
	private String urlStr = null;
	/**
	 * For GET, a ready query suffix. For POST, an '&'-separated list of key=value pairs that
	 * sortParams reorders and signs.
	 */
	private String urlParams = null;
	/**
	 * Becomes Message.what on every reply and chooses the parser branch in parseBaseOnType.
	 */
	private int msgTag = 0;
	/**
	 * Read only by the timeout toast, for the application context and the timeout string.
	 */
	private Context mContext = null;
	

	
	/**
	 * Only stores its arguments; nothing runs until a start method is called. One instance can
	 * start several threads, and they all read the same tag and handler.
	 */
	public HttpReqData(Context con,Handler han,String url,String params,int tag){
		mContext = con;
		mHandler = han;
		urlStr = url;
		urlParams = params;
		msgTag = tag;
	}
	
	/**
	 * Keeps its own copies of link and params from construction, but reads msgTag from the
	 * enclosing instance when it runs.
	 */
	public class GetReqThread extends Thread{
		private String link = null;
		private String params = null;
		public GetReqThread(String linkStr,String paramsStr){
			link = linkStr;
			params = paramsStr;
		}
		public void run(){
			// Blocks this worker thread until the whole body is read or the connection fails; an
			// empty string comes back on failure.
			String txt = executeHttpGet(link,params);
			// Parsing and dispatch stay on the worker thread; only the Message crosses to the
			// handler's thread.
			parseBaseOnType(txt,msgTag);
		}
	}
	/**
	 * Skips parseBaseOnType entirely. The handler gets the raw response string, which is empty
	 * when the request failed, and no timeout toast is shown.
	 */
	public class CheckUpDateThread extends Thread{
		
		private String link = null;
		private String params = null;
		public CheckUpDateThread(String linkStr,String paramsStr){
			link = linkStr;
			params = paramsStr;
		}
		public void run(){
			String txt = executeHttpGet(link,params);
			Message msg = mHandler.obtainMessage();
			msg.what = msgTag;
			msg.obj = txt;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Same flow as the GET thread but goes through executeHttpPost, which rebuilds and signs the
	 * parameters.
	 */
	public class PostReqThread extends Thread{
		private String link = null;
		private String params = null;
		public PostReqThread(String linkStr,String paramsStr){
			link = linkStr;
			params = paramsStr;
		}
		public void run(){
			String txt = executeHttpPost(link,params);
			// Logs the raw reply text, which is null when the POST failed.
			Log.i("test","txt===>"+txt);
			parseBaseOnType(txt,msgTag);
		}
	}
	/**
	 * Each call creates and starts a new thread and keeps no reference to it, so there is no way
	 * to cancel or join it.
	 */
	public void startGet(){
		GetReqThread t = new GetReqThread(urlStr,urlParams);
		t.start();
	}
	/**
	 * Starts a GET whose raw text is delivered unparsed under msgTag.
	 */
	public void startCheckUpdate(){
		CheckUpDateThread t = new CheckUpDateThread(urlStr,urlParams);
		t.start();
	}
	/**
	 * Starts a signed POST whose reply is parsed by tag.
	 */
	public void startPostReq(){
		PostReqThread t = new PostReqThread(urlStr,urlParams);
		t.start();
	}
	
//  execute the get operation
	public String executeHttpGet(String urlStr,String urlParams){
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		
		try{
			URL url = new URL(urlStr+urlParams);
			Log.i("test","link = "+urlStr+urlParams);
			// Uses the default GET method and sets no timeouts, unlike the POST path.
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			
			String txt = null;
			while((txt = buffer.readLine()) != null){
				sb.append(txt);
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				buffer.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Never null: the buffer exists from the start even when the connection fails.
		return sb.toString();
	}
	
//  execute the post operation
	public String executeHttpPost(String urlStr,String urlParams){
		
		String postLink = urlStr;
		String postParams = urlParams;
		HttpURLConnection connection = null;  
		InputStreamReader in = null; 
		String retStr = null;
		try{
			
			Log.i("test","post link = "+urlStr);
//			sort the post params
			HashMap<String,String> sortMap = sortParams(urlParams);
//			get the short params
			String shortParams = sortMap.get("shortParams");
			Log.i("test","encode sort post postParams = "+shortParams);
//			get the params with md5 data
			String retParams = sortMap.get("retParams");
			// The signature is the MD5 of the encoded, suffixed string from sortParams, not of the
			// body itself. Both strings come from one sortParams call, so they share the same t1
			// timestamp.
			postParams = shortParams+"&sign="+encodeMD5(retParams);
			URL url = new URL(postLink);  
			connection = (HttpURLConnection) url.openConnection();  
	        connection.setDoInput(true);  
	        connection.setDoOutput(true);  
	        // Read and connect timeouts are 1000*10 milliseconds, so each waits up to ten seconds.
	        connection.setReadTimeout(1000*10);  
	        connection.setConnectTimeout(1000*10);  
	        connection.setRequestMethod("POST");  
	        // Matches the key=value&key=value layout that sortParams builds.
	        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        connection.setRequestProperty("Charset", "utf-8");
	        DataOutputStream dop = new DataOutputStream(connection.getOutputStream());  
            // writeBytes sends only the low byte of each char; the values in postParams have
            // already been URL-encoded by sortParams.
            dop.writeBytes(postParams);  
            dop.flush();  
            // The body must be written and the stream closed before getInputStream, which sends
            // the request and waits for the response.
            dop.close();  
            
//          get the return stream data
            in = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in); 
            StringBuffer strBuffer = new StringBuffer(); 
            String line = null; 
            while ((line = bufferedReader.readLine()) != null) { 
                strBuffer.append(line); 
            } 
            // Joins the response lines without line breaks, as the GET path does.
            retStr = strBuffer.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on both success and failure. The reader is closed after disconnect, and a close
			// failure is only printed.
			if(connection != null){
				connection.disconnect();
			}
			if(in != null){
				try{
					in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		return retStr;
	}
	
	//	encode the md5 data
	public String encodeMD5(String inStr) { 
	    // Index 0 to 15 maps a four-bit value to its lowercase hex character.
	    char hexDigits[] = {        '0', '1', '2', '3', '4', '5', '6', 
	            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; 
	    String s = null;
	    try {  
	 
	           byte[] strTemp = inStr.getBytes();  
	        MessageDigest mdTemp = MessageDigest.getInstance("MD5"); 
	        mdTemp.update(strTemp); 

	        byte md[] = mdTemp.digest(); 
	        int j = md.length; 
	        // Two characters per digest byte, so the 16-byte MD5 digest gives 32 characters.
	        char str[] = new char[j * 2]; 
	        int k = 0; 
	        for (int i = 0; i < j; i++) {
	           byte byte0 = md[i];
	           // The byte is widened with sign extension before the shift, so the mask is needed.
	           // Example: byte 0xA3 is -93, widens to 0xFFFFFFA3, shifts to 0x0FFFFFFA, and the
	           // mask leaves 0xA.
	           str[k++] = hexDigits[byte0 >>> 4 & 0xf];
	           // The low nibble needs only the mask. For 0xA3 it leaves 3.
	           str[k++] = hexDigits[byte0 & 0xf]; 
	           } 
	        s = new String(str);
	     } catch (Exception e) {
	    } 
	  return s; 
	 } 
	
//	sort a string and make up some params
	public HashMap<String,String> sortParams(String params){
		HashMap<String,String> map = new HashMap<String, String>();
		String ret_params = "";
		String shortParams = "";
		Calendar calendar = Calendar.getInstance();
		// Whole seconds since the epoch, shared by the body and the signed text.
		long seconds = calendar.getTimeInMillis()/1000;
		// TextUtils.isEmpty treats both null and "" as empty, and either one takes the else
		// branch.
		if(!TextUtils.isEmpty(params)){
			// Adds the platform and time fields before sorting, so they take their sorted place
			// among the caller's pairs rather than sitting at the end.
			params = params+"&pform=android"+"&t1="+seconds;
			// A literal '&' inside a value would split the pair, so callers write it as
			// RequestCode.REPLACE_AND_SYMBOL_STR. It is turned back into '&' only after this
			// split.
			String[] array = params.split("&");
			// Sorts whole "key=value" strings by UTF-16 code units, not by key alone. Example:
			// "a=1" comes before "ab=1" because '=' (0x3D) is lower than 'b'.
			Arrays.sort(array);
			try{
				for(int j=0;j<array.length;j++){
					int findIndex = array[j].indexOf("=");
					// An element without '=' is left out of shortParams but is still copied into
					// ret_params below.
					if(findIndex != -1){
						String key = array[j].substring(0,array[j].indexOf("="));
						String value = "";
						// For "key=" the '=' is the last char, so the value stays "" and the pair
						// is sent as "key=".
						if(findIndex < array[j].length()-1){
							value = array[j].substring(array[j].indexOf("=")+1);
							value = value.replace(RequestCode.REPLACE_AND_SYMBOL_STR, "&");
							// Only values are URL-encoded, so a space becomes '+' and '&' becomes
							// "%26". Keys are passed as written.
							value = URLEncoder.encode(value,"utf-8");
						}
						// The separator is chosen by position in the sorted array, so a skipped
						// last element can leave shortParams ending in '&'.
						if(j < array.length -1){
							shortParams += key+"="+value+"&";
						}else{
							shortParams += key+"="+value;
						}
					}
				}
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			map.put("shortParams", shortParams);
			// Builds the signed text from the raw sorted elements in the same order. Only the '&'
			// placeholder is restored here; nothing is URL-encoded until the whole string is
			// encoded below.
			for(int i=0;i<array.length;i++){
				String replace_str = array[i];
				if(!TextUtils.isEmpty(replace_str)){
					replace_str = replace_str.replace(RequestCode.REPLACE_AND_SYMBOL_STR, "&");
				}
				if(i < array.length -1){
					ret_params += replace_str+"&";
				}else{
					ret_params += replace_str;
				}
			}
		}else{
			// With no caller params there is nothing to sort, and "pform" already sorts before
			// "t1", so the fixed order matches the sorted case.
			shortParams = "pform=android"+"&t1="+seconds;
			map.put("shortParams", shortParams);
			ret_params = "pform=android"+"&t1="+seconds;
		}
		// This fixed suffix becomes part of the signed text only; it never appears in shortParams,
		// so it is not sent in the body.
		ret_params += "&YOUR_SIGN_SALT&&";
		try{
			// Encodes the whole signed string, separators included. Example: "t1=100&uid=5"
			// becomes "t1%3D100%26uid%3D5" before it is hashed.
			ret_params = URLEncoder.encode(ret_params,"utf-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		map.put("retParams", ret_params);
		return map;
	}
	
	
//	parse the message based on the message type
	public void parseBaseOnType(String jsonstr, int type){
		// send the message data to the main interface
		Message msg = mHandler.obtainMessage();
		msg.what = type;
		// Raw text is passed through before the empty check, so this tag gets "" or null with no
		// timeout toast.
		if(type == RequestCode.GET_WEB_PAGE_GET_URL){
			msg.obj = jsonstr;
			mHandler.sendMessage(msg);
			return;
		}
		// Covers both the empty string from a failed GET and the null from a failed POST.
		if(!TextUtils.isEmpty(jsonstr)){
			try{
				// Throws JSONException when the text is not a JSON object, which sends a null obj
				// from the catch below.
				JSONObject jsonRoot = new JSONObject(jsonstr);
				if(jsonRoot != null){
					switch (type) {
					case RequestCode.REGISTER_USER:
						HashMap<String, Object> registerMap = parseRegisterUid(jsonRoot);
						msg.obj = registerMap;
						mHandler.sendMessage(msg);
						break;
					// Falls through to GET_VERIFICATION, so both tags get the same code, status
					// and msg map from parseVerifycode.
					case 111111: // ResetPasswordActivity: its handler reads code, msg and status
					case RequestCode.GET_VERIFICATION:
						HashMap<String, Object> verfiyMap = parseVerifycode(jsonRoot);
						msg.obj = verfiyMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.LOGIN:
						// Every value in the login map is a String, including "code", unlike the
						// Integer codes from parseRegisterUid.
						HashMap<String, String> loginMap = parseLogin(jsonRoot);
						msg.obj = loginMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_ASK_QUESTION_RELATIVE_GAMES:
						ArrayList<HashMap<String, String>> askRelativeGamesArray = parseAskRelativeGames(jsonRoot);
						msg.obj = askRelativeGamesArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ASK_QUESTION:
						// parseAskResult stores "code" as a String, while parseModifyResult and
						// parsePraiseResult store it as an Integer, so receivers must cast
						// according to the tag.
						HashMap<String, String> askResultMap = parseAskResult(jsonRoot);
						msg.obj = askResultMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_HOME_PAGE_ASKLIST:
						ArrayList<HashMap<String, String>> askAskListArray = parseAskList(jsonRoot);
						msg.obj = askAskListArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_HOME_PAGE_ASKLIST_AGAIN:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_ASKLIST_BY_CLICK:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_ASKLIST_BY_CLICK_AGAIN:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_QA_PAGE_GET_QA:
						// The "q" entry is a HashMap<String,Object> whose "imgUrls" is an
						// ArrayList<String> and whose "status" is an Integer.
						HashMap<String, Object> qaDetaileTypeArray = parseQA(jsonRoot);
						msg.obj = qaDetaileTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_QA_PAGE_GET_QA_AGAIN:
						msg.obj = parseQA(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_Q_CHATLIST:
						HashMap<String, Object> qChatListTypeArray = parseQ_ChatList(jsonRoot);
						msg.obj = qChatListTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_SEARCH_SUGGESTION_GAMES:
						msg.obj = parseAskRelativeGames(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_SEARCH_QUESTION_LIST:
						ArrayList<HashMap<String, String>> realtedQuestionTypeArray = parseSearchQuestion(jsonRoot);
						msg.obj = realtedQuestionTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_SEARCH_QUESTION_LIST_AGAIN:
						msg.obj = parseSearchQuestion(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_FILTER_QUESTION_INFO:
						// Reads top-level "type" and "game" objects instead of the "data" key that
						// most other parsers use.
						ArrayList<QACategory> filterTypeArray = parseFilterQuestionInfo(jsonRoot);
						msg.obj = filterTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_FILTER_ASKLIST:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_FILTER_ASKLIST_AGAIN:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_SUBSCRIPTION_GAMES_ASKLIST_AGAIN:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_SUBSCRIPTION_GAMES:
						ArrayList<HashMap<String, String>> mSubscriptTypeArray = parseSubscriptionGames(jsonRoot);
						msg.obj = mSubscriptTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_SUBSCRIPTION_GAMES_SUGGESTION:
						ArrayList<HashMap<String, String>> mMoreGamesTypeArray = parseAskRelativeGames(jsonRoot);
						msg.obj = mMoreGamesTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ADD_SUBSCRIPTION_GAMES:
						// Shares parseModifyResult with several other tags; all of them get code,
						// msg and time.
						msg.obj = parseModifyResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ANSWER_QUSETION:
						HashMap<String, Object> answerTypeMap = parseAnswerResult(jsonRoot);
						msg.obj = answerTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ANSWER_QUSETION_AGAIN:
						HashMap<String, Object> answerAgainTypeMap = parseAnswerAgainResult(jsonRoot);
						msg.obj = answerAgainTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_INFO:
						// Both parsers read the same "data" object. putAll lets parseUserInfo
						// values replace the shared keys "credit" and "gender", and if either
						// parser fails, its part is an empty map.
						HashMap<String, String> oldUserInfoTypeMap = parseOldUserInfo(jsonRoot);
						oldUserInfoTypeMap.putAll(parseUserInfo(jsonRoot));
						msg.obj = oldUserInfoTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_MYANSWER:
						ArrayList<HashMap<String, String>> mUserAnswerTypeTypeArray = parseUserAnswer(jsonRoot);
						msg.obj = mUserAnswerTypeTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_MYANSWER_AGAIN:
						msg.obj = parseUserAnswer(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					// Three tags share the ask-list shape, so their handlers get identical list
					// maps.
					case RequestCode.GET_ASKLIST_BY_SEARCH: case RequestCode.GET_ASKLIST_BY_SEARCH_AGAIN:
					case RequestCode.GET_USER_MYQUESTION:
						msg.obj = parseAskList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_MYQUESTION_AGAIN:
						ArrayList<HashMap<String, String>> mMyQuestionAnswerTypeArray = parseAskList(jsonRoot);
						msg.obj = mMyQuestionAnswerTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_SAVE:
						ArrayList<HashMap<String, String>> mUserSaveTypeArray = parseUserSave(jsonRoot);
						msg.obj = mUserSaveTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_HOT_SUGGESTION_LIST:
						ArrayList<HashMap<String, String>> mAllHotSuggestionTypeArray = parseHotSuggestionList(jsonRoot);
						msg.obj = mAllHotSuggestionTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_HOT_SUGGESTION_LIST_AGAIN:
						ArrayList<HashMap<String, String>> mHotSuggestionTypeArray = parseHotSuggestionList(jsonRoot);
						msg.obj = mHotSuggestionTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_WEEK_RANK_LIST:
						msg.obj = parseRankList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_MONTH_RANK_LIST:
						msg.obj = parseRankList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GIFT_GIFTLIST:
						ArrayList<HashMap<String, String>> mGiftListTypeArray = parseGiftGiftlist(jsonRoot);
						msg.obj = mGiftListTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GIFT_GIFTLIST_AGAIN:
						ArrayList<HashMap<String, String>> mExchangeableTypeArray = parseGiftGiftlist(jsonRoot);
						msg.obj = mExchangeableTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_ALLSUBGIFT:
						msg.obj = parseGiftGiftlist(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_ALLSUBGIFT_AGAIN:
						msg.obj = parseGiftGiftlist(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GIFT_MYGIFT:
						ArrayList<HashMap<String, String>> mGiftLogListTypeArray = parseMyGiftLogList(jsonRoot);
						msg.obj = mGiftLogListTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GIFT_MYGIFT_AGAIN:
						ArrayList<HashMap<String, String>> mExchangeSuccessTypeArray = parseMyGiftLogList(jsonRoot);
						msg.obj = mExchangeSuccessTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GIFT_MYGIFT_SEARCH:
						ArrayList<HashMap<String, String>> mExchangedTypeArray = parseMyGiftLogList(jsonRoot);
						msg.obj = mExchangedTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GIFT_GIFTDETAIL:
						HashMap<String, String> mGiftDetaileTypeArray = parseGiftDetaile(jsonRoot);
						msg.obj = mGiftDetaileTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GIFT_GIFTLIST_SEARCH:
						msg.obj = parseGiftGiftlist(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.MODIFY_USER_INFO:
						HashMap<String, Object> mChangeFaceTypeMap = parseModifyResult(jsonRoot);
						msg.obj = mChangeFaceTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ADD_SUBSCRIPTION_QA:
						HashMap<String, Object> mAskCollectTypeMap = parseCollectOrReport(jsonRoot);
						msg.obj = mAskCollectTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.REPORT_QA:
						HashMap<String, Object> mAskReportTypeMap = parseCollectOrReport(jsonRoot);
						msg.obj = mAskReportTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ADOPT_ANSWER:
						HashMap<String, Object> mAskAppriseTypeMap = parseModifyResult(jsonRoot);
						msg.obj = mAskAppriseTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_NEW_MESSAGE_LIST:
						ArrayList<HashMap<String, String>> mAllMessageListTypeMap = parseAllStyleMessageList(jsonRoot);
						msg.obj = mAllMessageListTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_NEW_MESSAGE_LIST_AGAIN:
						ArrayList<HashMap<String, String>> mGetMessageListTypeArray = parseAllStyleMessageList(jsonRoot);
						msg.obj = mGetMessageListTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.DISTINGUISH_GAMES_IMAGE:
						msg.obj = parseDistinguishResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_TOPIC_LIST:
						ArrayList<HashMap<String, String>> mTopicListTypeArray = parseTopicList(jsonRoot);
						msg.obj = mTopicListTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_TOPIC_LIST_AGAIN:
						ArrayList<HashMap<String, String>> mTopicListNewTypeArray = parseTopicList(jsonRoot);
						msg.obj = mTopicListNewTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ADD_TOPIC:
						HashMap<String, Object> mAddTopicTypeMap = parseAddTopic(jsonRoot);
						msg.obj = mAddTopicTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_TOPIC_REPLY_LIST:
						ArrayList<HashMap<String, String>> mReplyListTypeArray = parseTopicReplyList(jsonRoot);
						msg.obj = mReplyListTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_TOPIC_REPLY_LIST_AGAIN:
						ArrayList<HashMap<String, String>> mMyReplyListTypeArray = parseTopicReplyList(jsonRoot);
						msg.obj = mMyReplyListTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.TO_REPLY_TOPIC:
						// Reply results reuse parseAnswerAgainResult, so the map has code, msg and
						// time but no wid.
						msg.obj = parseAnswerAgainResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.REFRESH_TOPIC_REPLY_LIST:
						ArrayList<HashMap<String, String>> mReplyModifyTypeArray = parseTopicReplyList(jsonRoot);
						msg.obj = mReplyModifyTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_DAILY_LIST:
						ArrayList<DailyData> mTodayHistoryDailyDataList = parseDailyList(jsonRoot);
						msg.obj = mTodayHistoryDailyDataList;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_QUESTIONS:
						// A QuestionData object is always sent. On a parse failure it carries only
						// the code that was read.
						QuestionData mQuestionData = parseQuestion(jsonRoot);
						msg.obj = mQuestionData;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ANSWER_MY_ANSWER:
						HashMap<String, String> mQuestionMap = parseMyQuestion(jsonRoot);
						msg.obj = mQuestionMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GLOBAL_CONFIG:
						GlobalConfig mGlobalConfigData = parseGlobalConfig(jsonRoot);
						msg.obj = mGlobalConfigData;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_ANSWERNUMBER:
						HashMap<String, String> mQuestionAnswerNumber = parseAnswerNumber(jsonRoot);
						msg.obj = mQuestionAnswerNumber;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_INTEGRAL_EXCHANGE_DETAIL:
						HashMap<String, String> mGiftExDetaileMap = parseGiftDetaile(jsonRoot);
						msg.obj = mGiftExDetaileMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ROB_GIFT_PACKAGE:
						// The two gift-package tags share parseGiftCardId. Callers can tell
						// failure apart because "codeid" is then "errorId".
						HashMap<String, String> mGiftExSuccessMap = parseGiftCardId(jsonRoot);
						msg.obj = mGiftExSuccessMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.AMOY_GIFT_PACKAGE:
						HashMap<String, String> mGiftOpenMap = parseGiftCardId(jsonRoot);
						msg.obj = mGiftOpenMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_TOPIC_QUESTION_INFO:
						HashMap<String, String> mTopicQuestionMap = parseTopicQuestion(jsonRoot);
						msg.obj = mTopicQuestionMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.PRAISE_ANSWER:
						HashMap<String, Object> mZanQuestionMap = parsePraiseResult(jsonRoot);
						msg.obj = mZanQuestionMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_ALL_CATEGORY_MESSAGE:
						// parseAllCategoryMessageNew returns null for a nonzero code, so msg.obj
						// can be null here even though the JSON parsed.
						HashMap<String, Integer> mAllCategoryMessageMapNew = parseAllCategoryMessageNew(jsonRoot);
						msg.obj = mAllCategoryMessageMapNew;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.REFRESH_Q_CHATLIST:
						msg.obj = parseQ_ChatList(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.READ_A_MESSAGE:
						msg.obj = parseModifyResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.SENDVCODE:
						// Sending a code, resetting and changing a password all reuse
						// parsePraiseResult, which gives code, msg and time.
						msg.obj = parsePraiseResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.RESETPASSWORD:
						msg.obj = parsePraiseResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.MESSAGELOGIN:
						// Reuses the login parser, so the handler gets the same String map with
						// uid "000" on failure.
						HashMap<String, String> mLogoutMap = parseLogin(jsonRoot);
						msg.obj = mLogoutMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.CHANGEPASSWORD:
						msg.obj = parsePraiseResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.DELETE_MESSAGELIST:
						msg.obj = parseModifyResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_GAMES_LIBRARY:
						ArrayList<HashMap<String, String>> mSubscriptGamesTypeArray = parseSubscriptionGames(jsonRoot);
						msg.obj = mSubscriptGamesTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.DELETE_SUBSCRIPTION_GAMES:
						HashMap<String, Object> mCancelSubscriptGamesTypeMap = parseModifyResult(jsonRoot);
						msg.obj = mCancelSubscriptGamesTypeMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.ADD_SUBSCRIPTION_GAMES_AUTO:
						msg.obj = parseModifyResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_VIRTUAL_GOODS:
						msg.obj = parseGiftGiftlist(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_PHYSICAL_GOODS:
						msg.obj = parseGiftGiftlist(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_MALL_TYPE:
						ArrayList<HashMap<String, String>> mMallAllMallTypeArray = parseAllMallTypes(jsonRoot);
						msg.obj = mMallAllMallTypeArray;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_MALL_ITEM:
						// parseMallItem returns null for a nonzero code, so obj is null in that
						// case.
						HashMap<String, String> mMallItemMap = parseMallItem(jsonRoot);
						msg.obj = mMallItemMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.MALL_EXCHANGE:
						msg.obj = parseAskResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_ADVERTISE_PIC_URL:
						HashMap<String, Object> adverPicUrl = parseAdvitisePicUrl(jsonRoot);
						msg.obj = adverPicUrl;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_USER_MY_ATTENTION:
					case RequestCode.GET_USER_MY_FANS:
						ArrayList<HashMap<String, String>> attentionFansList = parseAttentionFans(jsonRoot);
						msg.obj = attentionFansList;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_MY_INFO_DOT:
						HashMap<String, String> myInfoDotMap = parseMyInfoDot(jsonRoot);
						msg.obj = myInfoDotMap;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_FOCUS_STRANGERS:
						ArrayList<HashMap<String, String>> myFocusStrangersList = parseFocusStrangers(jsonRoot);
						msg.obj = myFocusStrangersList;
						mHandler.sendMessage(msg);
						break;
					case RequestCode.SAVE_SUBSCRIPT_GAMES_ORDER:
						msg.obj = parseModifyResult(jsonRoot);
						mHandler.sendMessage(msg);
						break;
					case RequestCode.GET_FIND_UTILITIES:
						ArrayList<HashMap<String,String>> utilitiesList = parseGetFindUtilities(jsonRoot);
						msg.obj = utilitiesList;
						mHandler.sendMessage(msg);
						break;
					// No Message is sent for unlisted tags, so a new tag needs its own case here.
					default:
						break;
					}
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error,type is "+type+"-----");
				msg.obj = null;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}else{
//			show the time out message
			mNetWorkTimeOut.sendEmptyMessage(-1001);
			msg.obj = null;
			mHandler.sendMessage(msg);
		}
		
	}
	/**
	 * this handler used to deal with the network is time out
	 */
	private Handler mNetWorkTimeOut = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// -1001 is the only what value sent here, from the empty-reply branch of
			// parseBaseOnType.
			case -1001:
				// Uses the application context so the toast does not hold on to an Activity
				// context.
				Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.network_timeout), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			default:
				break;
			}
		}
	};
	
//	get the total and today answer numbers
	private HashMap<String,String> parseAnswerNumber(JSONObject jsonRoot){
		HashMap<String, String> elemMap = new HashMap<String,String>();
		if (null != jsonRoot) {
			try {
				JSONObject oneObject = jsonRoot.getJSONObject("data");
				if(null != oneObject){
					elemMap.put("total", String.valueOf(oneObject.getString("total")));
					elemMap.put("today", String.valueOf(oneObject.getString("today")));
				}
			} catch (JSONException e) {
				Log.i("JsonParse", "-----json parse error-----");
				elemMap = new HashMap<String,String>();
				e.printStackTrace();
			}
		}
		return elemMap;
	}
	
//	get my question informations
	private HashMap<String,String> parseMyQuestion(JSONObject jsonRoot){
		HashMap<String, String> elemMap = new HashMap<String,String>();
		try{
			if(null != jsonRoot){
				JSONObject oneObject = jsonRoot.getJSONObject("data");
				if(null != oneObject){
					JSONArray oneJSONArray = oneObject.getJSONArray("correct");
					if(null != oneJSONArray && oneJSONArray.length() > 0){
						for(int i=0;i<oneJSONArray.length();i++){
							String msgStr = oneJSONArray.getString(i);
							if(null != msgStr){
								elemMap.put(""+i, msgStr);
							}
						}
						
						return elemMap;
					}
				}
			}
			
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			elemMap = new HashMap<String,String>();
			e.printStackTrace();
		}
		
		
		
		return elemMap;
	}
	
	/**
	 * Reads "code" first and stores it. When the code is anything but 30084 it also fills sid,
	 * title and the option list from "data". On a JSONException a fresh object keeps only the
	 * code, which is 0 if "code" itself was missing.
	 */
	private QuestionData parseQuestion(JSONObject jsonRoot){
		QuestionData elemMap = new QuestionData();
		int codeStr = 0;
		try{
			if(null != jsonRoot){
				codeStr = jsonRoot.getInt("code");
				elemMap.setCode(codeStr);
				if(codeStr != 30084){
					JSONObject oneObject = jsonRoot.getJSONObject("data");
					if(null != oneObject){
						elemMap.setSid(oneObject.getString("sid"));
						elemMap.setTitle(String.valueOf(oneObject.getString("title")));
						JSONArray oneJSONArray = oneObject.getJSONArray("option");
						if(null != oneJSONArray && oneJSONArray.length() > 0){
							ArrayList<String> List = new ArrayList<String>();
							for(int i=0;i<oneJSONArray.length();i++){
								String msgStr = oneJSONArray.getString(i);
								if(null != msgStr){
									List.add(msgStr);
								}
							}
							
							// The list was just created, so this check always passes. An empty
							// "option" array leaves setOption uncalled.
							if(null != List){
								elemMap.setOption(List);
							}
						}
					}
					
				}
			}
			
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			elemMap = new QuestionData();
			elemMap.setCode(codeStr);
			e.printStackTrace();
		}
		
		
		
		return elemMap;
	}
	
	/**
	 * On code 0 the map holds only "codeid", taken from data.val. A nonzero code gives code, msg
	 * and codeid "errorId". A parse error gives code "-1", a fixed message and codeid "errorId". A
	 * null root gives an empty map.
	 */
	private HashMap<String,String> parseGiftCardId(JSONObject jsonRoot){
		HashMap<String, String> elemMap = new HashMap<String,String>();
		if (null != jsonRoot) {
			try {
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					if(jsonData != null){
						elemMap.put("codeid", String.valueOf(jsonData.getString("val")));
					}
				}else{
					elemMap.put("code", String.valueOf(returnCode));
					String eMsg = jsonRoot.getString("msg");
					elemMap.put("msg", eMsg);
					elemMap.put("codeid", "errorId");
				}
			} catch (JSONException e) {
				Log.i("JsonParse", "-----json parse error-----");
				elemMap = new HashMap<String,String>();
				elemMap.put("code", "-1");
				elemMap.put("msg", "数据解析出现异常情况");
				elemMap.put("codeid", "errorId");
				e.printStackTrace();
			}
		}
		return elemMap;
	}
	
//	get the one gift datailes
	private HashMap<String,String> parseGiftDetaile(JSONObject jsonRoot){
		HashMap<String, String> elemMap = new HashMap<String,String>();
		if (null != jsonRoot) {
			try {
				JSONObject jsonData = jsonRoot.getJSONObject("data");
				if(jsonData != null){
					elemMap.put("mid", String.valueOf(jsonData.getString("mid")));
					elemMap.put("mname", String.valueOf(jsonData.getString("mname")));
					elemMap.put("count", String.valueOf(jsonData.getString("count")));
					elemMap.put("total", String.valueOf(jsonData.getString("total")));
					elemMap.put("credit", String.valueOf(jsonData.getString("credit")));
					elemMap.put("type", String.valueOf(jsonData.getString("type")));
					elemMap.put("img", String.valueOf(jsonData.getString("img")));
					elemMap.put("status", String.valueOf(jsonData.getString("status")));
					elemMap.put("endtime", String.valueOf(jsonData.getString("endtime")));
					elemMap.put("begtime", String.valueOf(jsonData.getString("begtime")));
					elemMap.put("isget", String.valueOf(jsonData.getString("isget")));
					elemMap.put("cardid", String.valueOf(jsonData.getString("cardid")));
					elemMap.put("cardpass", String.valueOf(jsonData.getString("cardpass")));
					elemMap.put("th_isopen", String.valueOf(jsonData.getString("th_isopen")));
					elemMap.put("th_begtime", String.valueOf(jsonData.getString("th_begtime")));
					elemMap.put("th_credit", String.valueOf(jsonData.getString("th_credit")));
					elemMap.put("page", String.valueOf(jsonData.getString("page")));
				}
				String tStr = jsonRoot.getString("t");
				elemMap.put("t", String.valueOf(tStr));
			} catch (JSONException e) {
				Log.i("JsonParse", "-----json parse error-----");
				elemMap = new HashMap<String,String>();
				e.printStackTrace();
			}
		}
		return elemMap;
	}
	
	
//	get the user answer list
	private ArrayList<HashMap<String,String>> parseUserAnswer(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> subElemArray = new ArrayList<HashMap<String,String>>();
		
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("aid", oneObject.getString("aid"));
						oneElem.put("title", oneObject.getString("title"));
						oneElem.put("quest_date", oneObject.getString("quest_date"));
						oneElem.put("wid", oneObject.getString("wid"));
						oneElem.put("answer", oneObject.getString("answer"));
						oneElem.put("is_accept", oneObject.getString("is_accept"));
						subElemArray.add(oneElem);
					}
				}
				
				return subElemArray;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			subElemArray = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return subElemArray;
	}
	
//	get my saved question list
	private ArrayList<HashMap<String,String>> parseUserSave(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> subElemArray = new ArrayList<HashMap<String,String>>();
		
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("aid", oneObject.getString("aid"));
						oneElem.put("title", oneObject.getString("title"));
						oneElem.put("quest_date", oneObject.getString("quest_date"));
						oneElem.put("answercount", oneObject.getString("answercount"));
						oneElem.put("is_deal", oneObject.getString("is_deal"));
						subElemArray.add(oneElem);
					}
				}
				
				return subElemArray;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			subElemArray = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return subElemArray;
	}
	
//	get the old users informations
	private HashMap<String, String> parseOldUserInfo(JSONObject jsonRoot){
		HashMap<String, String> oneElem = new HashMap<String, String>();
		if(null != jsonRoot){
			try{
				JSONObject data = jsonRoot.getJSONObject("data");
				if(data != null){
					oneElem.put("answer_count", String.valueOf(data.getInt("answer_count")));
					oneElem.put("ask_count", String.valueOf(data.getInt("ask_count")));
					oneElem.put("birthday", String.valueOf(data.getString("birthday")));
					oneElem.put("city", String.valueOf(data.getString("city")));
					oneElem.put("credit", String.valueOf(data.getString("credit")));
					oneElem.put("gender", String.valueOf(data.getString("gender")));
					oneElem.put("level", String.valueOf(data.getString("level")));
					oneElem.put("nickname", String.valueOf(data.getString("nickname")));
					oneElem.put("photo", String.valueOf(data.getString("photo")));
					oneElem.put("post_count", String.valueOf(data.getInt("post_count")));
					oneElem.put("provinces", String.valueOf(data.getString("provinces")));
					oneElem.put("qianame", String.valueOf(data.getString("qianame")));
					oneElem.put("reply_count", String.valueOf(data.getInt("reply_count")));
					oneElem.put("subgame_count", String.valueOf(data.getInt("subgame_count")));
					oneElem.put("username", String.valueOf(data.getString("username")));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				oneElem = new HashMap<String, String>();
				e.printStackTrace();
			}
		}
		
		
		
		return oneElem;
	}
	
//	get one users informations
	private HashMap<String, String> parseUserInfo(JSONObject jsonRoot){
		HashMap<String, String> oneElem = new HashMap<String, String>();
		if(null != jsonRoot){
			try{
				JSONObject data = jsonRoot.getJSONObject("data");
				if(data != null){
					oneElem.put("uid", data.getString("uid"));
					oneElem.put("uname", data.getString("uname"));
					oneElem.put("title", data.getString("title"));
					oneElem.put("lv", data.getString("lv"));
					oneElem.put("credit", data.getString("credit"));
					oneElem.put("exp", data.getString("exp"));
					oneElem.put("gender", data.getString("gender"));
					oneElem.put("thumb", data.getString("thumb"));
					oneElem.put("accept", data.getString("accept"));
					oneElem.put("focus", data.getString("focus"));
					oneElem.put("fans", data.getString("fans"));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				oneElem = new HashMap<String, String>();
				e.printStackTrace();
			}
		}
		
		
		
		return oneElem;
	}
	
//	parse the register uid
	public HashMap<String, Object> parseRegisterUid(JSONObject jsonRoot){
		
		HashMap<String, Object> RegisterUidObject = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					RegisterUidObject.put("code", returnCode);
					RegisterUidObject.put("uid", jsonRoot.getJSONObject("data").getString("uid"));
					RegisterUidObject.put("msg", "");
				}else{
					String eMsg = jsonRoot.getString("msg");
					RegisterUidObject.put("code", returnCode);
					RegisterUidObject.put("uid", "");
					RegisterUidObject.put("msg", eMsg);
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				RegisterUidObject.put("code", -1);
				RegisterUidObject.put("uid", "");
				RegisterUidObject.put("msg", "error");
			}
			
		}
		
		return RegisterUidObject;
	}
	
//	parse the verfiy code informations
	public HashMap<String, Object> parseVerifycode(JSONObject jsonRoot){
		HashMap<String, Object> verifyCode = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					verifyCode.put("code", returnCode);
					verifyCode.put("status", jsonRoot.getJSONObject("data").getString("status"));
					verifyCode.put("msg", "");
				}else{
					String eMsg = jsonRoot.getString("msg");
					verifyCode.put("code", returnCode);
					verifyCode.put("status", "error");
					verifyCode.put("msg", eMsg);
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				verifyCode.put("code", -1);
				verifyCode.put("status", "error");
				verifyCode.put("msg", "error");
			}
			
		}
		
		return verifyCode;
	}
	
//	parse the login information
	public HashMap<String, String> parseLogin(JSONObject jsonRoot){
		HashMap<String, String> loginState = new HashMap<String, String>();
		try{
			if(null != jsonRoot){
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject jsondata = jsonRoot.getJSONObject("data");
					if(null != jsondata){
						String uid = jsondata.getString("uid");
						loginState.put("uid",uid);
						loginState.put("code", ""+returnCode);
						loginState.put("msg", "");
					}
				}else{
					loginState.put("uid", "000");
					loginState.put("code", ""+returnCode);
					String eMsg = jsonRoot.getString("msg");
					loginState.put("msg", eMsg);
				}
			}else{
				loginState.put("uid", "000");
				loginState.put("code", "error");
				loginState.put("msg", "error");
			}
			
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			e.printStackTrace();
			loginState.put("uid", "000");
			loginState.put("code", "error");
			loginState.put("msg", "error");
		}
		
		return loginState;
	}
	
//	get the ask relative games datas
	public ArrayList<HashMap<String, String>> parseAskRelativeGames(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> retData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("gid", oneObject.getString("gid"));
						oneElem.put("gname", oneObject.getString("gname"));
						retData.add(oneElem);
					}
				}
				
				return retData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			retData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return retData;
	}
	
	/**
	 * Unlike the Integer-code parsers, this stores "code" as a String and uses "1", not -1, when
	 * parsing fails. A null root gives an empty map.
	 */
	public HashMap<String, String> parseAskResult(JSONObject jsonRoot){
		HashMap<String, String> parseAskData = new HashMap<String, String>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					parseAskData.put("code", ""+returnCode);
					parseAskData.put("msg", "");
				}else{
					String eMsg = jsonRoot.getString("msg");
					parseAskData.put("code", ""+returnCode);
					parseAskData.put("msg", eMsg);
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				parseAskData.put("code", "1");
				parseAskData.put("msg", "error");
			}
			
		}
		
		return parseAskData;
	}
	
//	get the ask list data lists
	public ArrayList<HashMap<String, String>> parseAskList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> askListData = new ArrayList<HashMap<String, String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("aid", oneObject.getString("aid"));
						oneElem.put("answercount", oneObject.getString("answercount"));
						oneElem.put("gid", oneObject.getString("gid"));
						oneElem.put("gname", oneObject.getString("gname"));
						oneElem.put("is_img", oneObject.getString("is_img"));
						oneElem.put("nickname", oneObject.getString("nickname"));
						oneElem.put("photo", oneObject.getString("photo"));
						oneElem.put("quest_date", oneObject.getString("quest_date"));
						oneElem.put("title", oneObject.getString("title"));
						if(!oneObject.isNull("credit")){
							oneElem.put("credit", oneObject.getString("credit"));
						}
						oneElem.put("uid", oneObject.getString("uid"));
						oneElem.put("is_img", oneObject.getString("is_img"));
						askListData.add(oneElem);
					}
				}
				
				return askListData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			askListData = new ArrayList<HashMap<String, String>>();
			e.printStackTrace();
		}
		
		return askListData;
	}
	
//	get the search relative question data lists
	public ArrayList<HashMap<String, String>> parseSearchQuestion(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> askListData = new ArrayList<HashMap<String, String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("aid", oneObject.getString("aid"));
						oneElem.put("title", oneObject.getString("title"));
						askListData.add(oneElem);
					}
				}
				
				return askListData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			askListData = new ArrayList<HashMap<String, String>>();
			e.printStackTrace();
		}
		
		return askListData;
	}
	
//	get the ask detaile datas
	public HashMap<String, Object> parseQA(JSONObject jsonRoot){
		HashMap<String, Object> QAData = new HashMap<String, Object>();
		HashMap<String, Object> QData = new HashMap<String, Object>();
		ArrayList<HashMap<String, String>> AData = new ArrayList<HashMap<String,String>>();
		try{
			JSONObject oneJSONObject = jsonRoot.getJSONObject("data");
			if(null != oneJSONObject){
				JSONObject oneObject1 = oneJSONObject.getJSONObject("q");
				if(null != oneObject1){
					QData = new HashMap<String, Object>();
					QData.put("uid", oneObject1.getString("uid"));
					QData.put("title", oneObject1.getString("title"));
					QData.put("photo", oneObject1.getString("photo"));
					QData.put("quest_date", oneObject1.getString("quest_date"));
					QData.put("gid", oneObject1.getString("gid"));
					QData.put("gname", oneObject1.getString("gname"));
					QData.put("click", oneObject1.getString("click"));
					QData.put("isaccept", oneObject1.getString("isaccept"));
					QData.put("answercount", oneObject1.getString("answercount"));
					// parseQuestionUrls catches its own errors, so a missing "img" yields an empty
					// list instead of failing the question.
					QData.put("imgUrls", parseQuestionUrls(oneObject1));
					QData.put("nickname", oneObject1.getString("nickname"));
					// Stored as an Integer, unlike the String fields around it.
					QData.put("status", oneObject1.getInt("status"));
					
				}
				
				QAData.put("q", QData);
				
				JSONArray oneJSONArray = oneJSONObject.getJSONArray("a");
				if(oneJSONArray != null && oneJSONArray.length() >0){
					for(int i=0;i<oneJSONArray.length();i++){
						JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
						if(null != oneObject){
							HashMap<String, String> oneElem = new HashMap<String, String>();
							oneElem.put("wid", oneObject.getString("wid"));
							oneElem.put("content", oneObject.getString("content"));
							oneElem.put("answer_date", oneObject.getString("answer_date"));
							oneElem.put("good", oneObject.getString("good"));
							oneElem.put("photo", oneObject.getString("photo"));
							oneElem.put("nickname", oneObject.getString("nickname"));
							oneElem.put("img", oneObject.getString("img"));
							oneElem.put("voice", oneObject.getString("voice"));
							oneElem.put("duration", oneObject.getString("duration"));
							oneElem.put("isaccept", oneObject.getString("isaccept"));
							oneElem.put("attitude", oneObject.getString("attitude"));
							AData.add(oneElem);
						}
					}
					
				}
				
				QAData.put("a", AData);
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			QData = new HashMap<String, Object>();
			AData = new ArrayList<HashMap<String,String>>();
			QAData.put("q", QData);
			QAData.put("a", AData);
			e.printStackTrace();
		}
		
		return QAData;
	}
	
//	get the question images lists
	public ArrayList<String> parseQuestionUrls(JSONObject jsonRoot){
		ArrayList<String> urlsData = new ArrayList<String>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("img");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					urlsData.add((String) oneJSONArray.get(i));
				}
				
				return urlsData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			urlsData = new ArrayList<String>();
			e.printStackTrace();
		}
		
		return urlsData;
	}
	
//	get the ask and answer chat list
	public HashMap<String, Object> parseQ_ChatList(JSONObject jsonRoot){
		HashMap<String, Object> allData = new HashMap<String, Object>();
		HashMap<String, String> extraData = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> AData = new ArrayList<HashMap<String,String>>();
		try{
			JSONObject oneJSONObject = jsonRoot.getJSONObject("data");
			if(null != oneJSONObject){
				JSONObject oneObject1 = oneJSONObject.getJSONObject("question");
				if(null != oneObject1){
					HashMap<String, String> QData = new HashMap<String, String>();
					HashMap<String, String> AData1 = new HashMap<String, String>();
					JSONObject tempObj1 = oneObject1.getJSONObject("ask");
					JSONObject tempObj2 = oneObject1.getJSONObject("answer");
					if(tempObj1 != null){
						// ask_type is read as an int and stored as text in every entry, so the
						// entries all have the same key set.
						QData.put("ask_type", String.valueOf(tempObj1.getInt("ask_type")));
						QData.put("content", tempObj1.getString("content"));
						QData.put("reply_time", tempObj1.getString("reply_time"));
						QData.put("uid", tempObj1.getString("uid"));
						extraData.put("ask_photo", tempObj1.getString("photo"));
						extraData.put("ask_uid", tempObj1.getString("uid"));
						extraData.put("ask_nickname", tempObj1.getString("nickname"));
						extraData.put("isaccept", tempObj1.getString("isaccept"));
					}
					if(tempObj2 != null){
						AData1.put("ask_type", String.valueOf(tempObj2.getInt("ask_type")));
						AData1.put("content", tempObj2.getString("content"));
						AData1.put("reply_time", tempObj2.getString("reply_time"));
						AData1.put("uid", tempObj2.getString("uid"));
						extraData.put("answer_uid", tempObj2.getString("uid"));
						extraData.put("answer_photo", tempObj2.getString("photo"));
					}
					AData.add(QData);
					AData.add(AData1);
					
				}
				
				
				
				JSONArray oneJSONArray = oneJSONObject.getJSONArray("chat");
				if(oneJSONArray != null && oneJSONArray.length() >0){
					for(int i=0;i<oneJSONArray.length();i++){
						JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
						if(null != oneObject){
							HashMap<String, String> oneElem = new HashMap<String, String>();
							oneElem.put("ask_type", String.valueOf(oneObject.getInt("ask_type")));
							oneElem.put("content", oneObject.getString("content"));
							oneElem.put("reply_time", oneObject.getString("reply_time"));
							oneElem.put("uid", oneObject.getString("uid"));
							AData.add(oneElem);
						}
					}
					
				}
				
				allData.put("chat_list", AData);
				allData.put("extra_data", extraData);
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			AData = new ArrayList<HashMap<String,String>>();
			extraData = new HashMap<String, String>();
			allData.put("chat_list", AData);
			allData.put("extra_data", extraData);
			e.printStackTrace();
		}
		
		return allData;
	}
	
//	get the filter Info.
	public ArrayList<QACategory> parseFilterQuestionInfo(JSONObject jsonRoot){
		ArrayList<QACategory> categoryList = new ArrayList<QACategory>();
		try{
			JSONObject typeJson = jsonRoot.getJSONObject("type");
			JSONObject gameJson = jsonRoot.getJSONObject("game");
			if(null != typeJson && null != gameJson){
				for(Iterator<?> it = typeJson.keys();it.hasNext();){
					QACategory mQACategory = new QACategory();
					String fakename = it.next().toString();
					String categoryName = typeJson.getString(fakename);
					mQACategory.index = fakename;
					mQACategory.categoryName = categoryName;
					JSONObject categoryObject = gameJson.getJSONObject(fakename);
					if(null != categoryObject){
						for(Iterator<?> it_in = categoryObject.keys();it_in.hasNext();){
							QACategory.SubCategory sub = new QACategory.SubCategory();
							String fakename_in = it_in.next().toString();
							sub.gid = fakename_in;
							sub.gname = categoryObject.getString(fakename_in);
							mQACategory.subcategory.add(sub);
						}
					}
					categoryList.add(mQACategory);
				}
				return categoryList;
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			categoryList = new ArrayList<QACategory>();
		}
		
		return categoryList;
	}
	
//	get the subscription games list
	public ArrayList<HashMap<String, String>> parseSubscriptionGames(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> gameActivityData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("gid", oneObject.getString("gid"));
						oneElem.put("gname", oneObject.getString("gname"));
						if(!oneObject.isNull("thumb")){
							oneElem.put("thumb", oneObject.getString("thumb"));
						}
						gameActivityData.add(oneElem);
					}
				}
				
				return gameActivityData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			gameActivityData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return gameActivityData;
	}
	
//	get the answer result informations
	public HashMap<String, Object> parseAnswerResult(JSONObject jsonRoot){
		HashMap<String, Object> parseAnswerData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					parseAnswerData.put("code", returnCode);
					parseAnswerData.put("msg", "");
					if(jsonData != null){
						parseAnswerData.put("wid", jsonData.getString("wid"));
					}
					parseAnswerData.put("time", jsonRoot.getInt("t"));
				}else{
					String eMsg = jsonRoot.getString("msg");
					parseAnswerData.put("code", returnCode);
					parseAnswerData.put("msg", eMsg);
					parseAnswerData.put("time", jsonRoot.getInt("t"));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				parseAnswerData.put("code", -1);
				parseAnswerData.put("msg", "error");
				parseAnswerData.put("time", -1);
			}
			
		}
		
		return parseAnswerData;
	}
	
//	get the answer again informations
	public HashMap<String, Object> parseAnswerAgainResult(JSONObject jsonRoot){
		HashMap<String, Object> parseAnswerAgainData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					parseAnswerAgainData.put("code", returnCode);
					parseAnswerAgainData.put("msg", "");
					parseAnswerAgainData.put("time", jsonRoot.getInt("t"));
				}else{
					String eMsg = jsonRoot.getString("msg");
					parseAnswerAgainData.put("code", returnCode);
					parseAnswerAgainData.put("msg", eMsg);
					parseAnswerAgainData.put("time", jsonRoot.getInt("t"));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				parseAnswerAgainData.put("code", -1);
				parseAnswerAgainData.put("msg", "error");
				parseAnswerAgainData.put("time", -1);
			}
			
		}
		
		return parseAnswerAgainData;
	}
	
//	get the hot suggerstion list
	public ArrayList<HashMap<String, String>> parseHotSuggestionList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("litpic", oneObject.getString("litpic"));
						oneElem.put("listorder", oneObject.getString("listorder"));
						oneElem.put("url", oneObject.getString("url"));
						dataList.add(oneElem);
					}
				}
				
				return dataList;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			dataList = new ArrayList<HashMap<String, String>>();
			e.printStackTrace();
		}
		
		return dataList;
	}
	
//	get the daily list data
	public ArrayList<DailyData> parseDailyList(JSONObject jsonRoot){
		
		ArrayList<DailyData> array = new ArrayList<DailyData>();
		try{
			JSONObject mJSONObjectData = jsonRoot.getJSONObject("data");
			if(null != mJSONObjectData){
				for(Iterator<?> it = mJSONObjectData.keys();it.hasNext();){
					DailyData mDailyData = new DailyData();
					String time =  it.next().toString();
					JSONObject mDailyDataObject = mJSONObjectData.getJSONObject(time);
					if(null != mDailyDataObject){
						mDailyData.time = time;
						JSONObject mJSONObjectMain = mDailyDataObject.getJSONObject("main");
						if(null != mJSONObjectMain){
							mDailyData.mMainData.pid = mJSONObjectMain.getString("pid");
							mDailyData.mMainData.title = mJSONObjectMain.getString("title");
							mDailyData.mMainData.periods = mJSONObjectMain.getString("periods");
							mDailyData.mMainData.paper_type = mJSONObjectMain.getString("paper_type");
							mDailyData.mMainData.pic = mJSONObjectMain.getString("pic");
						}
						JSONArray mJSONArrayOther = mDailyDataObject.getJSONArray("other");
						if(mJSONArrayOther != null && mJSONArrayOther.length() >0){
							for(int i=0;i<mJSONArrayOther.length();i++){
								DailyData.OtherData mOtherData = null;
								JSONObject oneObject = (JSONObject) mJSONArrayOther.get(i);
								if(null != oneObject){
									mOtherData = new DailyData.OtherData();
									mOtherData.pid = oneObject.getString("pid");
									mOtherData.title = oneObject.getString("title");
									mOtherData.periods = oneObject.getString("periods");
									mOtherData.paper_type = oneObject.getString("paper_type");
									mOtherData.pic = oneObject.getString("pic");
								}
								if(null != mOtherData){
									mDailyData.mOtherDataList.add(mOtherData);
								}
							}
						}
					}
					array.add(mDailyData);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			Log.i("JsonParse", "-----json parse error-----");
			array = new ArrayList<DailyData>();
		}
		return array;
	}
	
//	get my gift list
	public ArrayList<HashMap<String, String>> parseMyGiftLogList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> subElemArray = new ArrayList<HashMap<String,String>>();
		
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("pid", oneObject.getString("pid"));
						oneElem.put("cardid", oneObject.getString("cardid"));
						oneElem.put("cardpass", oneObject.getString("cardpass"));
						oneElem.put("gettime", oneObject.getString("gettime"));
						oneElem.put("credit", oneObject.getString("credit"));
						oneElem.put("pname", oneObject.getString("pname"));
						oneElem.put("litpic", oneObject.getString("litpic"));
						subElemArray.add(oneElem);
					}
				}
				
				return subElemArray;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			subElemArray = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return subElemArray;
	}
	
//	get gift gift list
	public ArrayList<HashMap<String, String>> parseGiftGiftlist(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> subElemArray = new ArrayList<HashMap<String,String>>();
		
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					HashMap<String, String> oneElem = null;
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						oneElem = new HashMap<String, String>();
						oneElem.put("mid", oneObject.getString("mid"));
						oneElem.put("mname", oneObject.getString("mname"));
						oneElem.put("count", oneObject.getString("count"));
						oneElem.put("total", oneObject.getString("total"));
						oneElem.put("credit", oneObject.getString("credit"));
						oneElem.put("isget", oneObject.getString("isget"));
						oneElem.put("img", oneObject.getString("img"));
						oneElem.put("endtime", oneObject.getString("endtime"));
						oneElem.put("begtime", oneObject.getString("begtime"));
						oneElem.put("status", oneObject.getString("status"));
						oneElem.put("th_isopen", oneObject.getString("th_isopen"));
						oneElem.put("th_begtime", oneObject.getString("th_begtime"));
						subElemArray.add(oneElem);
					}
					String tStr = jsonRoot.getString("t");
					oneElem.put("t", tStr);
				}
				
				return subElemArray;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			subElemArray = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return subElemArray;
	}
	
	/**
	 * The result holds a "myself" map with the caller's rank figures and a "rank" list of entries
	 * in array order. A missing field anywhere replaces both with empty values.
	 */
	public HashMap<String, Object> parseRankList(JSONObject jsonRoot){
		HashMap<String, Object> allData = new HashMap<String, Object>();
		HashMap<String, String> mySelfData = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> rankData = new ArrayList<HashMap<String,String>>();
		try{
			JSONObject oneJSONObject = jsonRoot.getJSONObject("data");
			if(null != oneJSONObject){
				JSONObject oneObject1 = oneJSONObject.getJSONObject("myself");
				if(null != oneObject1){
					mySelfData.put("my_rank", oneObject1.getString("my_rank"));
					mySelfData.put("num", oneObject1.getString("num"));
					mySelfData.put("total", oneObject1.getString("total"));
					mySelfData.put("answercount", oneObject1.getString("answercount"));
				}
				
				allData.put("myself", mySelfData);
				
				JSONArray oneJSONArray = oneJSONObject.getJSONArray("rank");
				if(oneJSONArray != null && oneJSONArray.length() >0){
					for(int i=0;i<oneJSONArray.length();i++){
						HashMap<String, String> oneElem = null;
						JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
						if(null != oneObject){
							oneElem = new HashMap<String, String>();
							oneElem.put("nickname", oneObject.getString("nickname"));
							oneElem.put("num", oneObject.getString("num"));
							oneElem.put("photo", oneObject.getString("photo"));
							oneElem.put("rank_num", oneObject.getString("rank_num"));
							oneElem.put("uid", oneObject.getString("uid"));
						}
						rankData.add(oneElem);
					}
					
				}
				
				allData.put("rank", rankData);
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			mySelfData = new HashMap<String, String>();
			rankData = new ArrayList<HashMap<String,String>>();
			allData.put("myself", mySelfData);
			allData.put("rank", rankData);
			e.printStackTrace();
		}
		
		return allData;
	}
	
	/**
	 * "info" holds JSON as a string and is parsed again. Each of its keys overwrites "type" and
	 * "typeValue", so only the last key iterated is kept.
	 */
	public ArrayList<HashMap<String, String>> parseMessageList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> messageData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						String info = oneObject.getString("info");
						JSONObject infoObject = new JSONObject(info);
						for(Iterator<?> it_in = infoObject.keys();it_in.hasNext();){
							String key = it_in.next().toString();
							String value = infoObject.getString(key);
							oneElem.put("type", key);
							oneElem.put("typeValue", value);
						}
						oneElem.put("uid", oneObject.getString("uid"));
						oneElem.put("content", oneObject.getString("content"));
						oneElem.put("send_date", oneObject.getString("send_date"));
						oneElem.put("answer_uid", oneObject.getString("answer_uid"));
						oneElem.put("nickname", oneObject.getString("nickname"));
						oneElem.put("photo", oneObject.getString("photo"));
						messageData.add(oneElem);
					}
				}
				
				return messageData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			messageData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return messageData;
	}
	
//	parse the modify result
	public HashMap<String, Object> parseModifyResult(JSONObject jsonRoot){
		HashMap<String, Object> allData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					allData.put("code", returnCode);
					allData.put("msg", "");
					allData.put("time", jsonRoot.getInt("t"));
				}else{
					String eMsg = jsonRoot.getString("msg");
					allData.put("code", returnCode);
					allData.put("msg", eMsg);
					allData.put("time", jsonRoot.getInt("t"));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				allData.put("code", -1);
				allData.put("msg", "error");
				allData.put("time", -1);
			}
			
		}
		
		return allData;
	}
	
//	subscript the game or the qa
	public HashMap<String, Object> parseSubscriptGamesOrQA(JSONObject jsonRoot){
		HashMap<String, Object> returnData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					returnData.put("code", returnCode);
					returnData.put("status", jsonRoot.getJSONObject("data").getString("status"));
					returnData.put("msg", "");
				}else{
					String eMsg = jsonRoot.getString("msg");
					returnData.put("code", returnCode);
					returnData.put("status", "error");
					returnData.put("msg", eMsg);
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				returnData.put("code", -1);
				returnData.put("status", "error");
				returnData.put("msg", "error");
			}
			
		}
		
		return returnData;
	}
	
//	parse the distinguish data
	public HashMap<String, Object> parseDistinguishResult(JSONObject jsonRoot){
		HashMap<String, Object> returnData = new HashMap<String, Object>();
		try{
			if(null != jsonRoot){
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					if(jsonData != null){
						returnData.put("gid", jsonData.getString("gid"));
						returnData.put("gname", jsonData.getString("gname"));
					}else{
						returnData.put("gid", "");
						returnData.put("gname", "");
					}
					returnData.put("code", returnCode);
					returnData.put("msg", "");
					returnData.put("time", jsonRoot.getInt("t"));
				}else{
					String eMsg = jsonRoot.getString("msg");
					returnData.put("code", returnCode);
					returnData.put("msg", eMsg);
				}
			}
			
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			e.printStackTrace();
			returnData.put("code", -1);
			returnData.put("msg", "error");
		}
		
		return returnData;
	}
	
//	get the talk topic list
	private ArrayList<HashMap<String, String>> parseTopicList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> messageData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("top", oneObject.getString("top"));
						oneElem.put("fid", oneObject.getString("fid"));
						oneElem.put("uid", oneObject.getString("uid"));
						oneElem.put("content", oneObject.getString("content"));
						oneElem.put("pub_time", oneObject.getString("pub_time"));
						oneElem.put("thumb", oneObject.getString("thumb"));
						oneElem.put("nickname", oneObject.getString("nickname"));
						oneElem.put("photo", oneObject.getString("photo"));
						oneElem.put("comment", oneObject.getString("comment"));
						messageData.add(oneElem);
					}
				}
				
				return messageData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			messageData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return messageData;
	}
	
	/**
	 * Returns code and msg only; no time is read.
	 */
	public HashMap<String, Object> parseAddTopic(JSONObject jsonRoot){
		HashMap<String, Object> allData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					allData.put("code", returnCode);
					allData.put("msg", "");
				}else{
					String eMsg = jsonRoot.getString("msg");
					allData.put("code", returnCode);
					allData.put("msg", eMsg);
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				allData.put("code", -1);
				allData.put("msg", "error");
			}
			
		}
		
		return allData;
	}
	
//	parse the topic reply list
	private ArrayList<HashMap<String, String>> parseTopicReplyList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> replyData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("fid", oneObject.getString("fid"));
						oneElem.put("nickname", oneObject.getString("nickname"));
						oneElem.put("photo", oneObject.getString("photo"));
						oneElem.put("reply_time", oneObject.getString("reply_time"));
						oneElem.put("content", oneObject.getString("content"));
						oneElem.put("thumb", oneObject.getString("thumb"));
						oneElem.put("uid", oneObject.getString("uid"));
						oneElem.put("rid", oneObject.getString("rid"));			
						oneElem.put("good", oneObject.getString("good"));
						replyData.add(oneElem);
					}
				}
				
				return replyData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			replyData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return replyData;
	}
	
//	reply the one topic
	public HashMap<String, Object> parseReplyTopic(JSONObject jsonRoot){
		HashMap<String, Object> allData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					allData.put("code", returnCode);
					allData.put("msg", "");
					allData.put("time", jsonRoot.getInt("t"));
				}else{
					String eMsg = jsonRoot.getString("msg");
					allData.put("code", returnCode);
					allData.put("msg", eMsg);
					allData.put("time", jsonRoot.getInt("t"));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				allData.put("code", -1);
				allData.put("msg", "error");
				allData.put("time", -1);
			}
			
		}
		
		return allData;
	}
	
//	collect or report result
	public HashMap<String, Object> parseCollectOrReport(JSONObject jsonRoot){
		HashMap<String, Object> allData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					allData.put("code", returnCode);
					allData.put("msg", "");
					allData.put("time", jsonRoot.getInt("t"));
				}else{
					String eMsg = jsonRoot.getString("msg");
					allData.put("code", returnCode);
					allData.put("msg", eMsg);
					allData.put("time", jsonRoot.getInt("t"));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				allData.put("code", -1);
				allData.put("msg", "error");
				allData.put("time", -1);
			}
			
		}
		
		return allData;
	}
	
//	parse the global informations
	public GlobalConfig parseGlobalConfig(JSONObject jsonRoot){
		GlobalConfig configData = new GlobalConfig();
		try{
			if(null != jsonRoot){
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject jsondata = jsonRoot.getJSONObject("data");
					if(null != jsondata){
//						deal with the gift data
						JSONObject mJSONObject = jsondata.getJSONObject("gift");
						if(null != mJSONObject){
							configData.mGiftData.isOpen = mJSONObject.getInt("isOpen");
							configData.mGiftData.msg = mJSONObject.getString("msg");
							configData.mGiftData.explain = mJSONObject.getString("explain");
						}
//						deal with the task part data
						JSONObject mJSONTaskObject = jsondata.getJSONObject("task");
						if(null != mJSONTaskObject){
							configData.mTaskData.is_login = mJSONTaskObject.getString("is_login");
							configData.mTaskData.is_changephoto = mJSONTaskObject.getString("is_changephoto");
							configData.mTaskData.is_subgame = mJSONTaskObject.getString("is_subgame");
							configData.mTaskData.is_ask = mJSONTaskObject.getString("is_ask");
							configData.mTaskData.is_answer = mJSONTaskObject.getString("is_answer");
							configData.mTaskData.is_accept = mJSONTaskObject.getString("is_accept");
							configData.mTaskData.is_getgift = mJSONTaskObject.getString("is_getgift");
							configData.mTaskData.answer_number = mJSONTaskObject.getString("answer_number");
						}
//						deal with the notice data
						if(!jsondata.isNull("notice")){
							JSONArray oneJSONArray = jsondata.getJSONArray("notice");
							if(oneJSONArray != null && oneJSONArray.length() >0){
								JSONObject oneObject = oneJSONArray.getJSONObject(0);
								if(null != oneObject){
									configData.mNoticeData.action = oneObject.getString("action");
									configData.mNoticeData.id = oneObject.getString("id");
									configData.mNoticeData.title = oneObject.getString("title");
								}
							}else{
								configData.mNoticeData = null;
							}
						}
//						deal with the ico data
						if(!jsondata.isNull("ico")){
							JSONObject mJSONObjectIco = jsondata.getJSONObject("ico");
							if(null != mJSONObjectIco){
								// Each icon id is set only when present, so the others keep
								// whatever GlobalConfig gives them.
								if(!mJSONObjectIco.isNull("paperid")){
									configData.mIco.paperid = mJSONObjectIco.getInt("paperid");
								}
								if(!mJSONObjectIco.isNull("newsid")){
									configData.mIco.newsid = mJSONObjectIco.getInt("newsid");
								}
								if(!mJSONObjectIco.isNull("giftid")){
									configData.mIco.giftid = mJSONObjectIco.getInt("giftid");
								}
							}
						}else{
							configData.mIco = null;
						}
						
					}
				}
			}
			
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			configData = new GlobalConfig();
			configData.mNoticeData = null;
			configData.mIco = null;
			e.printStackTrace();
		}
		
		return configData;
	}
	
//	get the current topic question
	public HashMap<String,String> parseTopicQuestion(JSONObject jsonRoot){
		HashMap<String, String> elemMap = new HashMap<String,String>();
		if(null != jsonRoot){
			try{
				JSONObject oneObject = jsonRoot.getJSONObject("data");
				if(null != oneObject){
					JSONObject oneObject1 = oneObject.getJSONObject("title");
					if(null != oneObject1){
						elemMap.put("fid", oneObject1.getString("fid"));
						elemMap.put("uid", oneObject1.getString("uid"));
						elemMap.put("content", oneObject1.getString("content"));
						elemMap.put("pub_time", oneObject1.getString("pub_time"));
						elemMap.put("comment", oneObject1.getString("comment"));
						elemMap.put("thumb", oneObject1.getString("thumb"));
						elemMap.put("nickname", oneObject1.getString("nickname"));
						elemMap.put("photo", oneObject1.getString("photo"));
					}
				}
			}catch(JSONException e){
				elemMap = new HashMap<String,String>();
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
			}
		}
		return elemMap;
	}
	
//	parse the praise result
	public HashMap<String, Object> parsePraiseResult(JSONObject jsonRoot){
		HashMap<String, Object> allData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					allData.put("code", returnCode);
					allData.put("msg", "");
					allData.put("time", jsonRoot.getInt("t"));
				}else{
					String eMsg = jsonRoot.getString("msg");
					allData.put("code", returnCode);
					allData.put("msg", eMsg);
					allData.put("time", jsonRoot.getInt("t"));
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				allData.put("code", -1);
				allData.put("msg", "error");
				allData.put("time", -1);
			}
			
		}
		
		return allData;
	}
	
//	get the all category message
	public HashMap<String, Integer> parseAllCategoryMessageNew(JSONObject jsonRoot){
		HashMap<String, Integer> allData = new HashMap<String, Integer>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject oneJSONObject = jsonRoot.getJSONObject("data");
					if(null != oneJSONObject){
						allData.put("my_ask_status_num", oneJSONObject.getInt("1"));
						allData.put("my_answer_accept_status_num", oneJSONObject.getInt("2"));
						allData.put("my_ask_topics_status_num", oneJSONObject.getInt("3"));
						allData.put("my_reply_topics_status_num", oneJSONObject.getInt("4"));
						
						allData.put("my_gift_status_num", oneJSONObject.getInt("5"));
						allData.put("system_message_num", oneJSONObject.getInt("6"));
					}
				}else{
					allData = null;
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				allData = new HashMap<String, Integer>();
				e.printStackTrace();
			}
			
		}
		
		return allData;
	}
	
//	parse the all style message list
	public ArrayList<HashMap<String, String>> parseAllStyleMessageList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> messageData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("nid", oneObject.getString("nid"));
						oneElem.put("uid", oneObject.getString("uid"));
						oneElem.put("sid", oneObject.getString("sid"));
						oneElem.put("title", oneObject.getString("title"));
						oneElem.put("content", oneObject.getString("content"));
						oneElem.put("type", oneObject.getString("type"));
						oneElem.put("type_s", oneObject.getString("type_s"));
						oneElem.put("status", oneObject.getString("status"));
						JSONObject mJSONObjectAttribute = oneObject.getJSONObject("attribute");
						if(null != mJSONObjectAttribute){
							for(Iterator<?> it_in = mJSONObjectAttribute.keys();it_in.hasNext();){
								String fakename = it_in.next().toString();
								oneElem.put("attributeName", fakename);
								oneElem.put("attributeValue", mJSONObjectAttribute.getString(fakename));
							}
						}
						oneElem.put("sendtime", oneObject.getString("sendtime"));
						oneElem.put("sendname", oneObject.getString("sendname"));
						messageData.add(oneElem);
					}
				}
				
				return messageData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			messageData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return messageData;
	}
	
	/**
	 * Copies tid and tname for each mall category.
	 */
	public ArrayList<HashMap<String, String>> parseAllMallTypes(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> messageData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("tid", oneObject.getString("tid"));
						oneElem.put("tname", oneObject.getString("tname"));
						messageData.add(oneElem);
					}
				}
				
				return messageData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			messageData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return messageData;
	}
	
	/**
	 * Copies the five listed item fields for each "data" element.
	 */
	public ArrayList<HashMap<String, String>> parseAllMallList(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> messageData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("mid", oneObject.getString("mid"));
						oneElem.put("mname", oneObject.getString("mname"));
						oneElem.put("count", oneObject.getString("count"));
						oneElem.put("credit", oneObject.getString("credit"));
						oneElem.put("img", oneObject.getString("img"));
						messageData.add(oneElem);
					}
				}
				
				return messageData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			messageData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return messageData;
	}
	
	/**
	 * A nonzero code returns null. A parse error returns an empty map. A null root also returns an
	 * empty map.
	 */
	public HashMap<String,String> parseMallItem(JSONObject jsonRoot){
		HashMap<String, String> elemMap = new HashMap<String,String>();
		if (null != jsonRoot) {
			try {
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					if(jsonData != null){
						elemMap.put("mid", String.valueOf(jsonData.getString("mid")));
						elemMap.put("mname", String.valueOf(jsonData.getString("mname")));
						elemMap.put("count", String.valueOf(jsonData.getString("count")));
						elemMap.put("credit", String.valueOf(jsonData.getString("credit")));
						elemMap.put("total", String.valueOf(jsonData.getString("total")));
						elemMap.put("type", String.valueOf(jsonData.getString("type")));
						elemMap.put("page", String.valueOf(jsonData.getString("page")));
						elemMap.put("img", String.valueOf(jsonData.getString("img")));
					}
				}else{
					elemMap = null;
				}
			} catch (JSONException e) {
				Log.i("JsonParse", "-----json parse error-----");
				elemMap = new HashMap<String,String>();
				e.printStackTrace();
			}
		}
		return elemMap;
	}
	
//	get myinfo center dot informations
	public HashMap<String,String> parseMyInfoDot(JSONObject jsonRoot){
		HashMap<String, String> elemMap = new HashMap<String,String>();
		if (null != jsonRoot) {
			try {
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					if(jsonData != null){
						elemMap.put("askid", String.valueOf(jsonData.getString("askid")));
						elemMap.put("collectionid", String.valueOf(jsonData.getString("sgameid")));
						elemMap.put("forumid", String.valueOf(jsonData.getString("forumid")));
						elemMap.put("mallid", String.valueOf(jsonData.getString("mallid")));
					}
				}else{
					elemMap = null;
				}
			} catch (JSONException e) {
				Log.i("JsonParse", "-----json parse error-----");
				elemMap = new HashMap<String,String>();
				e.printStackTrace();
			}
		}
		return elemMap;
	}
	
//	parse the advertise pic url
	public HashMap<String, Object> parseAdvitisePicUrl(JSONObject jsonRoot){
		HashMap<String, Object> retData = new HashMap<String, Object>();
		if(null != jsonRoot){
			try{
				int returnCode = jsonRoot.getInt("code");
				if(returnCode == 0){
					retData.put("code", returnCode);
					retData.put("msg", "");
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					if(jsonData != null){
						retData.put("advimg", jsonData.getString("advimg"));
					}else{
						retData.put("advimg", "");
					}
				}else{
					String eMsg = jsonRoot.getString("msg");
					retData.put("code", returnCode);
					retData.put("msg", eMsg);
					retData.put("advimg", "");
				}
			}catch(JSONException e){
				Log.i("JsonParse", "-----json parse error-----");
				e.printStackTrace();
				retData.put("code", -1);
				retData.put("msg", "error");
				retData.put("advimg", "");
			}
			
		}
		return retData;
	}
	
//	parse the mine focus the strangers
	private ArrayList<HashMap<String, String>> parseFocusStrangers(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> messageData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("uid", oneObject.getString("uid"));
						oneElem.put("gender", oneObject.getString("gender"));
						oneElem.put("uname", oneObject.getString("uname"));
						oneElem.put("thumb", oneObject.getString("thumb"));
						messageData.add(oneElem);
					}
				}
				
				return messageData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			messageData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		
		return messageData;
	}

//	parse my attention or my fans list
	private ArrayList<HashMap<String, String>> parseAttentionFans(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> userData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			for(int i=0;i<oneJSONArray.length();i++){
				JSONObject oneObject = oneJSONArray.getJSONObject(i);
				HashMap<String, String> oneElem = new HashMap<String, String>();
				oneElem.put("image", oneObject.getString("image"));
				oneElem.put("username", oneObject.getString("username"));
				oneElem.put("login_last_time", oneObject.getString("login_last_time"));
				oneElem.put("attention", oneObject.getString("attention"));
				userData.add(oneElem);
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			userData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}
		return userData;
	}

	/*
	 * get find utilities
	 **/
	private ArrayList<HashMap<String, String>> parseGetFindUtilities(JSONObject jsonRoot){
		ArrayList<HashMap<String, String>> messageData = new ArrayList<HashMap<String,String>>();
		try{
			JSONArray oneJSONArray = jsonRoot.getJSONArray("data");
			if(oneJSONArray != null && oneJSONArray.length() >0){
				for(int i=0;i<oneJSONArray.length();i++){
					JSONObject oneObject = (JSONObject) oneJSONArray.get(i);
					if(null != oneObject){
						HashMap<String, String> oneElem = new HashMap<String, String>();
						oneElem.put("imgurl",oneObject.getString("imgurl"));
						oneElem.put("link",oneObject.getString("link"));
						messageData.add(oneElem);
					}
				}

				return messageData;
			}
		}catch(JSONException e){
			Log.i("JsonParse", "-----json parse error-----");
			messageData = new ArrayList<HashMap<String,String>>();
			e.printStackTrace();
		}

		return messageData;
	}
	

}
