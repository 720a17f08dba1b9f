/*
 * Collects a user name and password, checks them in judgeField, and posts them through
 * HttpReqData; the reply returns on mHandler under RequestCode.LOGIN. When the reply's "code" is
 * "0", mHandler broadcasts success, stores the login flag, uid and name in preferences, and closes
 * the screen. The Sina Weibo and QQ buttons go through authorize, which either reuses a valid
 * stored platform account or asks ShareSDK for the user's info. ShareSDK callbacks are forwarded
 * through UIHandler to this activity's handleMessage(Message), which calls thirdPartyLogin and
 * ends in the same LOGIN reply path. The userName, passwd and legality fields are shared by the
 * editor listeners, judgeField and ToLogin, so the last one to write them wins.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements Handler.Callback{
	
	private ImageButton button_return = null;
	private Button button_register = null;
	
	private EditText login_user = null;
	private EditText login_passwd = null;
	private Button login_action = null;
	/**
	 * Set by judgeField or PasswdInputEditListener; ToLogin sends a request only while both this
	 * flag and userNameLegal are true.
	 */
	private boolean passwdLagel = false;
	private boolean userNameLegal = false;
	private String userName = null;
	private String passwd = null;
	
	private ImageButton sina_account = null;
	private ImageButton qq_account = null;
	private Button unlogin = null;
	
	/**
	 * The "login" preferences, which hold the isLogin flag written after a successful reply.
	 */
	private SharedPreferences saveLogin = null;
	/**
	 * The "saveUid" preferences, which hold uid and userName; the stored userName pre-fills the
	 * user field in initView.
	 */
	private SharedPreferences userInfo = null;
	/**
	 * Set when the registration screen returns registerReturnCode; after a successful login it
	 * also opens ModifyNickname before this screen finishes.
	 */
	private boolean isFromRegister = false;
	/**
	 * Used both as the request code when starting RegisterActivity and as the result code compared
	 * in onActivityResult.
	 */
	private final int registerReturnCode = 2015;
	
	/**
	 * These what-codes reach handleMessage(Message) through ShareSDK's UIHandler with this
	 * activity as the Handler.Callback, not through mHandler.
	 */
	private static final int MSG_SINA_LOGIN = 3004;
	private static final int MSG_QQ_LOGIN = 3005;
	private static final int ONCOMPLETE_MSG_SINA_LOGIN = 3006;
	private static final int ONCOMPLETE_MSG_QQ_LOGIN = 3007;
	private static final int MSG_AUTH_CANCEL = 3001;
	private static final int MSG_AUTH_ERROR= 3002;
	private static final int MSG_AUTH_COMPLETE = 3003;
	
	/**
	 * Replaced by the map carried by each LOGIN reply that mHandler receives.
	 */
	private HashMap<String, String> loginResult = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises ShareSDK before SinaLogin or QQLogin can create platform objects.
		ShareSDK.initSDK(this);
		setContentView(R.layout.login);
		saveLogin = getSharedPreferences("login", 0);
		// Both preference files must be open before initView runs, because initView reads userInfo
		// to pre-fill the user name.
		userInfo = getSharedPreferences("saveUid" , 0);
		
		initView();
	}

	public void initView(){
		
		button_return = (ImageButton) findViewById(R.id.button_return);
		button_register= (Button) findViewById(R.id.button_register);
		
		login_action = (Button) findViewById(R.id.login_action);
		login_user = (EditText) findViewById(R.id.login_user);
		// The empty default leaves the field blank when no name has been stored yet.
		login_user.setText(userInfo.getString("userName", ""));
		
		login_passwd = (EditText) findViewById(R.id.login_passwd);
		
		sina_account = (ImageButton) findViewById(R.id.sina_account);
		qq_account = (ImageButton) findViewById(R.id.qq_account);
		unlogin = (Button) findViewById(R.id.unlogin);
		
		
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(LoginActivity.this, RegisterActivity.class);
				// The result is handled in onActivityResult.
				startActivityForResult(mIntent , registerReturnCode);
			}
		});
		
		login_user.setOnEditorActionListener(new UserInputEditListener());
		login_passwd.setOnEditorActionListener(new PasswdInputEditListener());
		
		sina_account.setOnClickListener(new SinaLogin());
		qq_account.setOnClickListener(new QQLogin());
		
		login_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToLogin();
			}
		});
		
		unlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, UnLoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is compared, not requestCode. The returning intent must carry extras
		// that include "userName".
		if(registerReturnCode == resultCode)
		{
			isFromRegister = true;
			String userName = data.getExtras().getString("userName");
			login_user.setText(userName);
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	
	/**
	 * judgeField first recomputes both flags from the current field text, so values set earlier by
	 * the editor listeners are overwritten. Each "&" in the name and password is replaced by
	 * RequestCode.REPLACE_AND_SYMBOL_STR so it cannot split the form body; for example, the
	 * password "a&b" is sent with that marker in place of "&".
	 */
	public void ToLogin(){
		judgeField();
		if(userNameLegal && passwdLagel){
			
			String link = "https://app.portal.example/user/login";
			if(!TextUtils.isEmpty(userName)){
				// The replacement rewrites the userName field itself, so the name later saved to
				// userInfo on success carries the marker instead of "&".
				userName = userName.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
			}
			// passwd is non-null here, because passwdLagel only becomes true after passwd has been
			// assigned.
			String params = "username=" + userName + "&password=" + passwd.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
			HttpReqData hrd = new HttpReqData(LoginActivity.this , mHandler , link , params , RequestCode.LOGIN);
			hrd.startPostReq();
		}else {
			Log.i("test", "----some filed inLegal----");
		}
	}
	
	/**
	 * 进行字段灵敏度验证
	 */
	public void judgeField(){
		// Both flags are reset first, so an empty field leaves its flag false with no toast, and
		// ToLogin then only logs.
		userNameLegal = false;
		passwdLagel = false;
		
		if(!TextUtils.isEmpty(login_user.getText())){
			userName = login_user.getText().toString();
			if(isMobileNum(userName)){
				userNameLegal = true;
				Log.i("test", "userName = " + userName);
			}else {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.email_address_notAvailable), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		if(!TextUtils.isEmpty(login_passwd.getText())){
			passwd = login_passwd.getText().toString();
			if(CheckSecurity(passwd)){
				passwdLagel = true;
				Log.i("test", "passwd accepted");
			}else {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.passwd_notAvailable), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	/**
	 * 手机号码格式检查 (the match result is only printed; every input is accepted)
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNum(String mobiles)   
	{ 
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"); 
		Matcher m = p.matcher(mobiles); 
		System.out.println(m.matches()+"---"); 
		return true; 
	} 
	
	/**
	 * 邮箱地址sensibility test
	 * @param strEmail
	 * @return
	 */
	public boolean isEmail(String strEmail){
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		
		return m.matches();
	}
	
	/**
	 * 密码安全级别审核 (the pattern is not applied; every password is accepted)
	 * @param pwd
	 * @return
	 */
	public boolean CheckSecurity(String pwd){
		
		// The pattern means at least six letters or digits, neither all digits nor all letters:
		// "abc123" fits it, "123456" and "abcdef" do not.
		String strPattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$";
		Pattern p = Pattern.compile(strPattern);
		p.matcher(pwd);
		
		return true;
	}
	
	/**
	 * 发送登录成功的广播
	 */
	public void sendLoginSuccess(){
		// Broadcasts a bare action with no extras, for whichever receivers listen for it.
		Intent mIntent = new Intent("com.melmevex.login.success");
		sendBroadcast(mIntent);
		
		Log.i("test", "----send com.melmevex.login.success ----");
	}
	
	/**
	 * Receives the HttpReqData replies for both password and platform login, since both use
	 * RequestCode.LOGIN. msg.obj is read as a String map with the keys "code", "uid" and "msg".
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.LOGIN:
				if(null != msg.obj){
					loginResult = (HashMap<String, String>) msg.obj;
					String code = loginResult.get("code");
					if("0".equalsIgnoreCase(code)){
						sendLoginSuccess();
						
						// commit() writes synchronously, so the flag is stored before finish()
						// runs.
						saveLogin.edit().putBoolean("isLogin", true).commit();
						
						String uid = loginResult.get("uid");
						userInfo.edit().putString("uid", uid).commit();
						// thirdPartyLogin never sets userName, so after a platform login this
						// stores whatever the field last held.
						userInfo.edit().putString("userName", userName).commit();
						
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						if(isFromRegister){ //若是注册成功后登录则进入个人信息页面
							Intent mIntent = new Intent();
							mIntent.setClass(LoginActivity.this , ModifyNickname.class);
							startActivity(mIntent);
						}
						
						// The activity finishes even when ModifyNickname was started, so Back from
						// that page skips the login screen.
						finish();
					}else {
						String errmsg = loginResult.get("msg");
						
						// If the reply has no "msg" key, errmsg is null and string concatenation
						// appends the text "null".
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.login_failed) + errmsg, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
				
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Runs when the user leaves the name field with Next or Enter; it only updates userNameLegal
	 * and never starts a login. Returning false leaves the event unconsumed, so the default editor
	 * action still happens.
	 */
	class UserInputEditListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NEXT
		            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				
				userNameLegal = false;
				if(!TextUtils.isEmpty(v.getText())){
					userName = v.getText().toString();
					if(isMobileNum(userName)){
						userNameLegal = true;
					}else {
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.email_address_notAvailable), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				
			}
			return false;
		}
	}
	
	/**
	 * Same as the name listener, but triggered by Done or Enter on the password field; it only
	 * updates passwdLagel.
	 */
	class PasswdInputEditListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
		            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				
				passwdLagel = false;
				if(!TextUtils.isEmpty(v.getText())){
					passwd = v.getText().toString();
					if(CheckSecurity(passwd)){
						passwdLagel = true;
					}else {
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.passwd_notAvailable), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
			return false;
		}
	}
	
	class SinaLogin implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			authorize(new SinaWeibo(LoginActivity.this));
		}
	}
	
	class QQLogin implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			authorize(new QQ(LoginActivity.this));
		}
	}
	
	/**
	 * If the platform already has a valid session with a user id, this posts a toast message and
	 * logs in at once with the stored id, nickname and icon, tagged "wbo" for Sina Weibo or "qq"
	 * for QQ. Otherwise it registers ThirdPlatformActionListener, turns on SSO and calls
	 * showUser(null); the result continues later in handleMessage(Message).
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		
		if(plat.isValid()){
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				String platformName = plat.getName();
				
				String id = plat.getDb().getUserId();
				String nickname = plat.getDb().getUserName();
				String photo = plat.getDb().getUserIcon();
				
				if("SinaWeibo".equalsIgnoreCase(platformName)){
					UIHandler.sendEmptyMessage(MSG_SINA_LOGIN, this);
					thirdPartyLogin("wbo", id, nickname, photo);
				}else if("QQ".equalsIgnoreCase(platformName)) {
					UIHandler.sendEmptyMessage(MSG_QQ_LOGIN, this);
					thirdPartyLogin("qq", id, nickname, photo);
				}
				// A valid platform whose name matches neither case still returns here, without any
				// login request.
				return ;
			}
		}
		
		// Reached when the session is not valid or the stored user id is empty.
		plat.setPlatformActionListener(new ThirdPlatformActionListener());
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	
	/**
	 * Only the nickname has "&" replaced; id and photo are appended as given, and a null value
	 * becomes the text "null". The reply goes to mHandler exactly as for password login.
	 */
	public void thirdPartyLogin(String type , String id , String nickname , String photo){
		String link = "https://app.portal.example/user/publiclogin";
		if(!TextUtils.isEmpty(nickname)){
			nickname = nickname.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
		}
		String params = "type=" + type + "&id=" + id + "&nickname=" + nickname + "&photo=" + photo;
		HttpReqData hrd = new HttpReqData(LoginActivity.this , mHandler , link , params , RequestCode.LOGIN);
		hrd.startPostReq();
	}
	
	/**
	 * Does no UI work itself; every outcome is forwarded to UIHandler with this activity as the
	 * callback, so the toasts and the login request run in handleMessage(Message).
	 */
	class ThirdPlatformActionListener implements PlatformActionListener{

		// action 8: user info request issued by showUser()
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Only the user-info action started by showUser is acted on; for any other action the
			// result map is just printed.
			if(Platform.ACTION_USER_INFOR == action){
				Log.i("test", "-----authorize_success-----");
				UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, LoginActivity.this);
				String platformName = platform.getName();
				Log.i("test", "-----platformName = " + platformName + "-----");
				
				if("SinaWeibo".equalsIgnoreCase(platformName)){
					Message msg = new Message();
					msg.what = ONCOMPLETE_MSG_SINA_LOGIN;
					// The Platform object is passed whole, so handleMessage can read its stored
					// id, nickname and icon.
					msg.obj = platform;
					UIHandler.sendMessage(msg, LoginActivity.this);
				}else if("QQ".equalsIgnoreCase(platformName)){
					Message msg = new Message();
					msg.what = ONCOMPLETE_MSG_QQ_LOGIN;
					msg.obj = platform;
					UIHandler.sendMessage(msg, LoginActivity.this);
				}
			}
			System.out.println(res);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			if(Platform.ACTION_USER_INFOR == action){
				UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, LoginActivity.this);
				Log.i("test", "-----authorize_failed-----");
			}
			System.out.println("----" + t);
			// This assumes the library passes a non-null Throwable.
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if(Platform.ACTION_USER_INFOR == action){
				UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, LoginActivity.this);
				Log.i("test", "-----authorize_cancel-----");
			}
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SINA_LOGIN:
			Toast.makeText(getApplicationContext(), getString(R.string.use_authorize_sina_account), Toast.LENGTH_SHORT).show();
			break;
		case MSG_QQ_LOGIN:
			Toast.makeText(getApplicationContext(), getString(R.string.use_authorize_qq_account), Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.authorize_cancel, Toast.LENGTH_SHORT).show();
			} break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.authorize_failed, Toast.LENGTH_SHORT).show();
			} break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.authorize_success, Toast.LENGTH_SHORT).show();
			} break;
		case ONCOMPLETE_MSG_SINA_LOGIN:{
			Platform platform = (Platform) msg.obj;
			String id = platform.getDb().getUserId();
			String nickname = platform.getDb().getUserName();
			String photo = platform.getDb().getUserIcon();
			thirdPartyLogin("wbo", id, nickname, photo);
			} break;
		case ONCOMPLETE_MSG_QQ_LOGIN:{
			Platform platform = (Platform) msg.obj;
			String id = platform.getDb().getUserId();
			String nickname = platform.getDb().getUserName();
			String photo = platform.getDb().getUserIcon();
			thirdPartyLogin("qq", id, nickname, photo);
			} break;
		}
		return false;
	}
	
}
