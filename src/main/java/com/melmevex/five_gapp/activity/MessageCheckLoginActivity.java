/*
 * Lets a user log in with an account and an SMS verification code. Tapping the send button posts
 * the account to the send-code endpoint. A success reply disables the button and starts a
 * one-second countdown. The timer thread, and both HTTP replies from HttpReqData, all report to
 * mHandler, the single main-thread handler that changes the UI. Typing four or more characters
 * into the code field stops the countdown early and re-enables the button. Submitting posts the
 * account and code to the login endpoint; on success the login flag, uid and account are saved to
 * shared preferences, a login broadcast is sent and HomeActivity opens.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  手机短信验证登录页面
 */
public class MessageCheckLoginActivity extends Activity {
	
	/**
     * 账号输入框 
     */
    private EditText login_user;
    /**
     * 验证码输入框 
     */
    private EditText input_verification_code;
     /**
      * 发送验证码 按钮
      */
    private Button send_verification_code;
    /**
     * 提交并登录
     */
    private Button confirm;
    /**
     * 用户账号
     */
    private String userAccount;
    
    /**
     * Null until the first successful send. The text watcher relies on that null to tell whether a
     * code has been requested yet.
     */
    private MyTimerTask currentTask = null;
	/**
	 * One Timer serves every countdown on this screen. onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	/**
	 * Set in onDestroy so a send-code reply that arrives after the screen closed does not schedule
	 * on the cancelled timer, which would throw IllegalStateException.
	 */
	private boolean destroyed = false;
    
	/**
	 * 验证码内容
	 */
	private String verificationCode = null;
    /**
     * 验证码是否填写正确
     */
    private boolean veriftCodeLagel = false;
    /**
     * 定时器计时的秒数
     */
    private int left_seconds = 120;
    
    /**
     * These what-values share mHandler's switch with RequestCode.SENDVCODE and MESSAGELOGIN, so
     * they must differ from those codes.
     */
    private final int UPDATE_COUNT_DOWN = 2013;
    private final int COUNT_TIME_OUT = 2014;
    
	/**
	 * 存储登录状态
	 */
	private SharedPreferences saveLogin = null;
	/**
	 * 存储用户id
	 */
	private SharedPreferences userInfo = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_check_login_activity);
        Intent intent = getIntent();
        // getExtras() must not be null, so the activity expects to be started with extras. An
        // empty or missing userLogin just leaves the account field blank.
        userAccount = intent.getExtras().getString("userLogin");
        saveLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
        userInfo = getSharedPreferences("saveUid", Context.MODE_PRIVATE);
        
        login_user = (EditText) this.findViewById(R.id.login_user);
        if(!TextUtils.isEmpty(userAccount)){
        	login_user.setText(userAccount);
        	// Puts the cursor after the prefilled account so typing continues at its end.
        	login_user.setSelection(userAccount.length());
        }
        input_verification_code = (EditText) this.findViewById(R.id.input_verification_code);
        send_verification_code = (Button) this.findViewById(R.id.send_verification_code);
        confirm = (Button) this.findViewById(R.id.confirm);
        
        this.findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {
     		   public void onClick(View v) {
     			  finish();
     		   }
        });
        
        send_verification_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVerifycode();
			}
		});
        
        input_verification_code.addTextChangedListener(new VerifyInputTextWatcher());
        confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toMessageLogin();
			}
		});
        
    }
    
    /**
     * 发送验证码
     */
    private void getVerifycode() {
    	String account = login_user.getText().toString();
		if(TextUtils.isEmpty(account)){
			Toast.makeText(this, "请输入你的登录账号", Toast.LENGTH_SHORT).show();
		}else{
			// 发送验证码
			  // 请求的接口
              String link = "https://api.sample.example/zother/sendvcode";
              // The account is already known to be non-empty here. '&' is swapped for
              // RequestCode.REPLACE_AND_SYMBOL_STR because params are raw name=value pairs joined
              // by '&', and an unescaped '&' would end the account field early.
              if(!TextUtils.isEmpty(account)){
      			//特殊字符处理
      			account = account.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
      			}
  			
     			   String params = "account=" + account;
                // The reply reaches mHandler with what = RequestCode.SENDVCODE.
                HttpReqData hrd = new HttpReqData(MessageCheckLoginActivity.this, mHandler,
                        link, params, RequestCode.SENDVCODE);
                hrd.startPostReq();
		}
    }
    
 
    private void toMessageLogin(){
    	// 校验
		if(TextUtils.isEmpty(login_user.getText().toString())){
			Toast.makeText(this, "请输入你的登录账号", Toast.LENGTH_SHORT).show();
			login_user.requestFocus();
		}else if(TextUtils.isEmpty(input_verification_code.getText().toString())){
			Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
			input_verification_code.requestFocus();
		}else{
			// 短信登入
			  String link = "https://api.sample.example/zother/msglogin";
	          String account = login_user.getText().toString();
				if(!TextUtils.isEmpty(account)){
					//特殊字符处理
					account = account.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
				}
				// Produces a body such as account=user01&vcode=1234. The code text is sent as
				// typed.
				String params = "account="+ account + "&" +"vcode=" + input_verification_code.getText().toString();
	          HttpReqData hrd = new HttpReqData(MessageCheckLoginActivity.this, mHandler,
	                        link, params, RequestCode.MESSAGELOGIN);
	          hrd.startPostReq();
		}
    }
    
    
    /**
     * Created on the main thread, so the timer's ticks and the HTTP replies are all handled there,
     * where the views may be changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what){
            
            case RequestCode.SENDVCODE:
            	// A null reply is reported as a network timeout. The non-null check below then
            	// skips the rest of this case.
            	if(null == msg.obj){
            		sendVertifyFailed(getString(R.string.network_timeout));
            	}
            if (msg.obj != null){
                HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
               // This reply map holds an Integer "code", where 0 means sent, and a "msg" string
               // otherwise.
               int retCode = (Integer) map.get("code"); 
               if(retCode == 0){
			    	send_verification_code.setText(getString(R.string.verifycode_have_send));
			    	send_verification_code.setEnabled(false);
			    	//重新开始计时
					currentTask = new MyTimerTask();
					if (!destroyed) { // 页面已关闭的不再计时
						// First tick after one second, then one tick every second.
						timer.schedule(currentTask, 1 * 1000, 1 * 1000);
					}
               }else{
               String errmsg = (String) map.get("msg");
               sendVertifyFailed(errmsg);
               //记得重置按钮状态
               left_seconds = 120;
               send_verification_code.setText(getString(R.string.send_verifycode_again));
               send_verification_code.setEnabled(true);
               }
            }
            break;
            case RequestCode.MESSAGELOGIN:
            	if(null != msg.obj){
                    // This reply map is read with String values, so success is the text "0" rather
                    // than an Integer.
                    HashMap<String, String> loginResult = (HashMap<String, String>)msg.obj;
					String code = loginResult.get("code");
					  if("0".equalsIgnoreCase(code)){ // 登录 成功
						  sendLoginSuccess();
		                  // commit() writes synchronously, so isLogin, uid and userName are stored
		                  // before HomeActivity starts.
		                  saveLogin.edit().putBoolean("isLogin", true).commit();
		                  String uid = loginResult.get("uid");
		                  //存储用户id
		                  userInfo.edit().putString("uid", uid).commit();
		                  //用户账号
		                  userInfo.edit().putString("userName", login_user.getText().toString()).commit();
		                  Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_LONG);
			           		toast.setGravity(Gravity.CENTER, 0, 0);
			           		toast.show();
			           		Intent intent = new Intent();
			           		intent.setClass(MessageCheckLoginActivity.this, HomeActivity.class);
			           		startActivity(intent);
			           		// Closing this screen keeps the back button from returning to it after
			           		// login.
			           		finish();
					  }else{
						  String errmsg = loginResult.get("msg");
						  Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.login_failed)+errmsg, Toast.LENGTH_LONG);
				            toast.setGravity(Gravity.CENTER, 0, 0);
				            toast.show();
					  }
            	}
            	break;
            case UPDATE_COUNT_DOWN:
				// left_seconds is read when the message is handled on the main thread, not when
				// the timer posted it.
				send_verification_code.setText("已发送 (" + left_seconds + getString(R.string.seconds) + ")");
				break;
			case COUNT_TIME_OUT:
				// Posted both when the countdown expires and when a code is entered. It resets the
				// counter, the flag and the button to its resend state.
				left_seconds = 120;
				veriftCodeLagel = false;
				send_verification_code.setText(getString(R.string.send_verifycode_again));
				send_verification_code.setEnabled(true);
				break;
            }       
           
            }
        };
        
    @Override
    protected void onDestroy() {
        // 停止计时，定时器不再持有本页面
        destroyed = true;
        // Stops the timer thread and drops any pending tick, so no task keeps posting to this
        // finished screen.
        timer.cancel();
        super.onDestroy();
    }
        
    private void sendLoginSuccess(){
    	// Other components can register for this action to learn that login succeeded.
    	Intent mIntent = new Intent("com.melmevex.login.success");
    	sendBroadcast(mIntent);
    	Log.i("test", "----send com.melmevex.login.success ----");
    }
        
        //监听验证码输入框
    	class VerifyInputTextWatcher implements TextWatcher {
    		
    		private boolean isFieldEmpty = true;
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    			
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    			
    		}
    		
    		@Override
    		public void afterTextChanged(Editable s) {
    			// Four characters is the threshold. Every further edit at or beyond it stores the
    			// text again.
    			if (s.length() >= 4) {
    				verificationCode = s.toString();
    			
    				// A non-null task means a code was sent. Cancelling and purging stops the
    				// countdown, and COUNT_TIME_OUT re-enables the button on the main thread.
    				if (currentTask != null) {
    					veriftCodeLagel = true;
    					// 检查通过，取消旧计时
    				    // 停止计时
    					currentTask.cancel();
    				    timer.purge();
    				    // 重置按钮，可再次获取验证码
    				    mHandler.sendEmptyMessage(COUNT_TIME_OUT);
    				} else {
    					// 尚未发送验证码
    					veriftCodeLagel = false;
    					
    				}
    			}
    		}
    	}
    	public void sendVertifyFailed(String error){
    		  Toast toast = Toast.makeText(getApplicationContext(),
                  getString(R.string.send_vertifyCode_failed)+error, Toast.LENGTH_LONG);
      		   toast.setGravity(Gravity.CENTER, 0, 0);
      		   toast.show();
       }
        
        class MyTimerTask extends TimerTask {

    		@Override
    		public void run() {
    			// Starting at 120, ticks post UPDATE_COUNT_DOWN and decrement while the value is
    			// above 1. That gives 119 ticks down to 1; the 120th tick, about 120 s in, posts
    			// COUNT_TIME_OUT.
    			if (left_seconds > 1) {
    				// 更新显示的秒数
    				Message message = new Message();
    				message.what = UPDATE_COUNT_DOWN;
    				// This runs on the timer's own thread, so the UI change is handed to mHandler
    				// instead of made here.
    				mHandler.sendMessage(message);
    				left_seconds--;
    			} else {
    				// 计时结束，释放定时器任务
    				 Message message = new Message();
    		            message.what = COUNT_TIME_OUT;
    		            mHandler.sendMessage(message);
    					// Cancelling the task and purging removes it from the timer's queue,
    					// leaving the same Timer free for the next countdown.
    					cancel();
    				    timer.purge();
    			}
    		}
    	}
        
        
        
}
