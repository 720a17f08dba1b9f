/*
 * Help screen for users who cannot log in. It prefills the account field from the saved userName,
 * then offers a password reset in ResetPasswordActivity or an SMS-code login in
 * MessageCheckLoginActivity, each receiving the typed account.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.melmevex.five_gapp.R;

/**
 * 无法登录：输入账号后重设密码，或用短信验证码登录
 */
public class UnLoginActivity extends Activity {
	
	private EditText login_user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlogin_activity);
		
		login_user = (EditText) findViewById(R.id.login_user);
		// Reads the saveUid preferences; with no saved name the field starts empty.
		login_user.setText(getSharedPreferences("saveUid", 0).getString("userName", ""));
		
		findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.to_find_pwd).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Password reset needs an account, so an empty field stops here with a toast.
				String account = login_user.getText().toString();
				if(TextUtils.isEmpty(account)){
					Toast.makeText(UnLoginActivity.this, "请输入你的登录账号", Toast.LENGTH_SHORT).show();
					login_user.requestFocus();
				}else{
					Intent intent = new Intent();
					intent.setClass(UnLoginActivity.this, ResetPasswordActivity.class);
					intent.putExtra("login_user", account);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.message_check).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnLoginActivity.this, MessageCheckLoginActivity.class);
				// Unlike the reset path, the account is passed on even when it is empty.
				intent.putExtra("userLogin", login_user.getText().toString());
				startActivity(intent);
			}
		});
	}
}
