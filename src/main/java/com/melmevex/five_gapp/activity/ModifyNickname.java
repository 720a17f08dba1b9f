/*
 * Lets a logged-in user change their nickname. Tapping OK checks login through AssertLogin and
 * shows its login dialog if needed; otherwise it posts the nickname and stored uid to the
 * edit-user endpoint through HttpReqData. The reply returns to mHandler. On code 0 it broadcasts a
 * nickname-changed action, hands the new nickname back to the caller as a RESULT_OK extra and
 * closes; otherwise it shows the server's message. Pause and resume are reported to StatService.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;

import java.util.HashMap;

public class ModifyNickname extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname);
        initView();
    }
    private EditText modify_edit = null;
    private ImageButton button_return = null;
    private Button modify_ok = null;
    public void initView(){	
    	modify_edit = (EditText)findViewById(R.id.modify_edit);
    	button_return = (ImageButton)findViewById(R.id.button_return);
    	modify_ok = (Button)findViewById(R.id.modify_ok);
    	
    	button_return.setOnClickListener(new OnClickListener() {
  		   public void onClick(View v) {
  			  finish();
  		   }
           });
    	
    	modify_ok.setOnClickListener(new OnClickListener() {
  		   public void onClick(View v) {
  			  // The text is passed on as typed. An empty nickname is not blocked and is sent as
  			  // "nickname=".
  			  String nick_name = modify_edit.getText().toString();
  			  modify_nickname(nick_name);
  		   }
           });
    }
    private void modify_nickname(String nick_name) {
		  String link = "http://api.sample.example/user/edituser";
		  AssertLogin assertLogin = new AssertLogin(this);
      	  // No request is sent unless AssertLogin reports a login. The uid it returns becomes the
      	  // uid parameter.
      	  if(!assertLogin.isLogin()){
      		assertLogin.alertLoginDialog();
      	}else{
      	    String uid = assertLogin.getUid();
			//对参数中的&加以处理
			if(!TextUtils.isEmpty(nick_name)){
				//特殊字符处理
				nick_name = nick_name.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
			}
			
          // Produces a body such as nickname=newname&uid=42.
          String params = "nickname="+nick_name +"&"+"uid="+uid;
          HttpReqData hrd = new HttpReqData(ModifyNickname.this, mHandler,
                  link, params, RequestCode.MODIFY_USER_INFO);
          hrd.startPostReq();
      	  }
	}
    /**
     * 处理修改昵称请求的结果
     */
    private Handler mHandler = new Handler(){
            public void handleMessage(Message msg) 
            {
                super.handleMessage(msg);
                
               switch(msg.what){
               case RequestCode.MODIFY_USER_INFO: // 修改用户昵称
   			 if(null != msg.obj){
   				HashMap<String,Object> result = (HashMap<String,Object>)  msg.obj;
   				// The reply map holds an Integer "code", where 0 means success, and a "msg" string
   				// otherwise.
   				int retCode = (Integer) result.get("code");
   				if(retCode == 0){
   					Intent intent = new Intent();
   					intent.setAction("com.melmevex.changenickname.success");
   					// Other screens can register for this action to refresh a nickname they
   					// display.
   					sendBroadcast(intent);
   					  Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.modify_user_info_success), Toast.LENGTH_LONG);
                       toast.setGravity(Gravity.CENTER, 0, 0);
                       toast.show();
                       Intent myintent=new Intent();
               		   Bundle bundle=new Bundle();
               		   // The returned nickname is the field's text when the reply arrives,
               		   // unescaped, not the value that was sent.
               		   bundle.putString("nickname", modify_edit.getText().toString());
               		   myintent.putExtras(bundle);
               		   // setResult must precede finish() for the caller's onActivityResult to
               		   // receive the nickname.
               		   setResult(RESULT_OK,myintent);
                      //修改成功，关闭当前页面并返回新昵称
                      finish();
   					
   				}else{
   					String errMsg = (String) result.get("msg");
   					 Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.modify_user_info_failed)+errMsg, Toast.LENGTH_LONG);
                     toast.setGravity(Gravity.CENTER, 0, 0);
                     toast.show();
   				}
   			}
   			break;
               }
            }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and onResume are called in pairs from matching lifecycle callbacks
		// so usage time is measured per visit.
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
}
