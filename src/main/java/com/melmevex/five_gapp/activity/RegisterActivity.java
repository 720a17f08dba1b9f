/*
 * Registers an account in two server steps: first request a verification code for the entered
 * account, then submit account, password and code. Both posts go through HttpReqData to mHandler,
 * which reads code and msg from the reply and branches on the request code. A sent code locks the
 * send button for two minutes. A successful registration returns the account name to the caller as
 * the activity result and closes the screen.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * 注册页面：账号（手机号）收到验证码后，用账号、密码和验证码注册；
 * 成功后以 2015 返回账号 userName（LoginActivity 填入账号框）
 */
public class RegisterActivity extends Activity {
	
	private EditText register_user = null;
	private EditText register_passwd = null;
	private EditText input_verification_code = null;
	private Button send_verification_code = null;
	private Button register_action = null;
	/**
	 * Captured in toRegister, so the handler returns the name that was actually submitted.
	 */
	private String userName = null;
	
	/**
	 * Used as the result code in place of RESULT_OK, so the caller has to compare against this
	 * same value.
	 */
	private final int registerReturnCode = 2015;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		register_user = (EditText) findViewById(R.id.register_user);
		register_passwd = (EditText) findViewById(R.id.register_passwd);
		input_verification_code = (EditText) findViewById(R.id.input_verification_code);
		send_verification_code = (Button) findViewById(R.id.send_verification_code);
		register_action = (Button) findViewById(R.id.register_action);
		
		findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		send_verification_code.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only emptiness is checked here; nothing else about the account is validated
				// before it is sent.
				String account = register_user.getText().toString();
				if(TextUtils.isEmpty(account)){
					showToast(getString(R.string.user_input_hint));
					register_user.requestFocus();
				}else{
					String link = "http://api.sample.example/zother/regvcode";
					// Ampersands are replaced so the account can't split into another form field.
					String params = "account=" + account.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
					HttpReqData hrd = new HttpReqData(RegisterActivity.this, mHandler, link, params, RequestCode.GET_VERIFICATION);
					hrd.startPostReq();
				}
			}
		});
		
		register_action.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toRegister();
			}
		});
	}
	
	private void toRegister(){
		userName = register_user.getText().toString();
		String passwd = register_passwd.getText().toString();
		String vcode = input_verification_code.getText().toString();
		// Fields are checked in screen order and focus moves to the first empty one, so each tap
		// shows at most one toast.
		if(TextUtils.isEmpty(userName)){
			showToast(getString(R.string.user_input_hint));
			register_user.requestFocus();
		}else if(TextUtils.isEmpty(passwd)){
			showToast(getString(R.string.passwd_input_hint));
			register_passwd.requestFocus();
		}else if(TextUtils.isEmpty(vcode)){
			showToast(getString(R.string.input_verifycode));
			input_verification_code.requestFocus();
		}else{
			String link = "https://app.portal.example/user/register";
			// Ampersands in username and password are replaced so each stays a single form value.
			String params = "username=" + userName.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR)
					+ "&password=" + passwd.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR) + "&vcode=" + vcode;
			HttpReqData hrd = new HttpReqData(RegisterActivity.this, mHandler, link, params, RequestCode.REGISTER_USER);
			hrd.startPostReq();
		}
	}
	
	private void showToast(String text){
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		// Centred on screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null reply from either request is dropped: no toast appears and the buttons stay
			// as they were.
			if(msg.obj == null){
				return;
			}
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			// Both replies are maps with an Integer code, where 0 means success, and a msg that is
			// appended to the failure toast.
			int code = (Integer) map.get("code");
			switch (msg.what) {
			case RequestCode.GET_VERIFICATION:
				if(code == 0){
					send_verification_code.setText(getString(R.string.verifycode_have_send));
					send_verification_code.setEnabled(false);
					// 120 * 1000 ms is two minutes before the button is re-enabled for another
					// code; the Runnable is posted to this same handler.
					postDelayed(new Runnable() {
						public void run() {
							send_verification_code.setText(getString(R.string.send_verifycode_again));
							send_verification_code.setEnabled(true);
						}
					}, 120 * 1000);
				}else{
					showToast(getString(R.string.send_vertifyCode_failed) + map.get("msg"));
				}
				break;
			case RequestCode.REGISTER_USER:
				if(code == 0){
					showToast(getString(R.string.register_success));
					Intent data = new Intent();
					data.putExtra("userName", userName);
					// Set before finish so the caller receives userName with result code
					// registerReturnCode.
					setResult(registerReturnCode, data);
					finish();
				}else{
					showToast(getString(R.string.register_failed) + map.get("msg"));
				}
				break;
			}
		}
	};
}
