/*
 * Hint screen offering game subscription. The return button closes it. The subscribe button checks
 * login through AssertLogin and either shows its login dialog or opens ManageSubscription and
 * closes this hint.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.utils.AssertLogin;

public class AddSuscriptionHint extends Activity {
	
	private ImageButton button_return = null;//返回按钮
	private Button i_want_subscription = null;//我想要订阅
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_subscription_hint);
		initView();
	}
	
	public void initView() {
		button_return = (ImageButton) findViewById(R.id.button_return);
		i_want_subscription = (Button) findViewById(R.id.i_want_subscription);
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		i_want_subscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AssertLogin assertLogin = new AssertLogin(AddSuscriptionHint.this);
				if(!assertLogin.isLogin()) {
					// Returns without leaving, so the button can be pressed again after logging
					// in.
					assertLogin.alertLoginDialog();
					return;
				} else {
					Intent mIntent = new Intent();
					mIntent.setClass(AddSuscriptionHint.this, ManageSubscription.class);
					// Tells ManageSubscription which screen launched it, under the "preActivity"
					// key.
					mIntent.putExtra("preActivity", "SubspriptionGamesAskList");
					startActivity(mIntent);
					// Finishing removes the hint, so back from ManageSubscription does not return
					// to it.
					finish();
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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
}
