/*
 * Lets a logged-in user change their password. The confirm click validates the two fields locally,
 * and then changePwd posts the uid, old and new password through HttpReqData. The reply returns to
 * mHandler tagged RequestCode.CHANGEPASSWORD. A reply code of 0 sets RESULT_OK and finishes, any
 * other code shows the server's "msg", and a null reply shows a failure toast.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.HashMap;

public class ChangePwdActivity extends Activity {
	private EditText old_pwd, new_pwd;
	private Button confirm;
	
	/**
	 * Expects msg.obj to be a map with a String "msg" and an Integer "code"; messages with any
	 * other what value are ignored.
	 */
	private Handler mHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case RequestCode.CHANGEPASSWORD:
				if(msg.obj != null){
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					String retmsg = (String) map.get("msg");
					int retcode = (Integer) map.get("code");
					if(retcode == 0){
						Toast.makeText(ChangePwdActivity.this, "密码修改成功,请重新登录", Toast.LENGTH_LONG).show();
						// RESULT_OK lets the caller react to the changed password, since the toast
						// tells the user to log in again.
						ChangePwdActivity.this.setResult(RESULT_OK);
						finish();
					}else{
						Toast.makeText(ChangePwdActivity.this, retmsg, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(ChangePwdActivity.this, "密码修改失败", Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_activity);
		
		findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String old_pwd_text = old_pwd.getText().toString();
				String new_pwd_text = new_pwd.getText().toString();
				// Checks run in order, and the first one that fails shows a toast and focuses its
				// field. The request is sent only when both fields are non-empty and differ.
				if(TextUtils.isEmpty(old_pwd_text)){
					Toast.makeText(ChangePwdActivity.this, "原密码不能为空", Toast.LENGTH_SHORT).show();
					old_pwd.requestFocus();
				}else if(TextUtils.isEmpty(new_pwd_text)){
					Toast.makeText(ChangePwdActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					new_pwd.requestFocus();
				}else if(old_pwd_text != null && new_pwd_text != null && old_pwd_text.equals(new_pwd_text)){
					Toast.makeText(ChangePwdActivity.this, "两次密码不能相同", Toast.LENGTH_SHORT).show();
					old_pwd.requestFocus();
				}else if(old_pwd_text != null && new_pwd_text != null && !old_pwd_text.equals(new_pwd_text)){
					changePwd(old_pwd_text, new_pwd_text);
				}
			}
		});
	}
	
	private void changePwd(String opwd, String npwd){
		String link = "https://app.service.example/zother/changepass";
	    // The uid comes from the stored login via AssertLogin.
	    AssertLogin assertLogin = new AssertLogin(this);
   	    String uid = assertLogin.getUid();
   	    // "&" in a password would split the form field, so the server expects it escaped as "])-1-(["
   	    String param = "uid="+uid+"&oldpass="+(!TextUtils.isEmpty(opwd)?opwd.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR):opwd)+"&newpass="+(!TextUtils.isEmpty(npwd)?npwd.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR):npwd);
		// Passing mHandler and the request code is what routes the server reply into the
		// CHANGEPASSWORD case above.
		HttpReqData hrd= new HttpReqData(this, mHandler, link, param, RequestCode.CHANGEPASSWORD);
		hrd.startPostReq();
	}
}
