/*
 * Sends the user's feedback text to the server and reports the outcome. The send button checks
 * that the text is non-empty and the user is logged in, disables itself, and posts uid and content
 * through HttpReqData. The reply arrives on mHandler tagged REPORT_QA as a map with code and msg.
 * Code 0 shows a success toast and closes the screen; any other code shows the server msg and
 * re-enables the button so the user can retry.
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

/**
 * 意见反馈: POST /zother/feedback uid,content; the reply is read like a report (code, msg).
 */
public class FeedBackActivity extends Activity {
	private EditText feed_back_edit;
	private Button feedback_send;

	/**
	 * Runs on the main thread, so it can touch the views directly. Messages with another what
	 * value or a null obj are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RequestCode.REPORT_QA && msg.obj != null) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if ((Integer) map.get("code") == 0) {
					Toast.makeText(FeedBackActivity.this, R.string.feedback_send_success, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(FeedBackActivity.this, (String) map.get("msg"), Toast.LENGTH_LONG).show();
					feedback_send.setEnabled(true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_feedback);
		findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		feed_back_edit = (EditText) findViewById(R.id.feed_back_edit);
		feedback_send = (Button) findViewById(R.id.feedback_send);
		feedback_send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = feed_back_edit.getText().toString().trim();
				AssertLogin assertLogin = new AssertLogin(FeedBackActivity.this);
				// Emptiness is checked before login, so an empty message never brings up the login
				// dialog.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(FeedBackActivity.this, R.string.feedback_suggestion_empty, Toast.LENGTH_SHORT).show();
				} else if (!assertLogin.isLogin()) {
					assertLogin.alertLoginDialog();
				} else {
					// Disabled before posting to block duplicate submissions; only a non-zero
					// reply turns it back on.
					feedback_send.setEnabled(false);
					// Ampersands in the content are replaced with
					// RequestCode.REPLACE_AND_SYMBOL_STR so they don't split the form body. For
					// example, "a&b" would otherwise become content=a plus a stray b field.
					String params = "uid=" + assertLogin.getUid() + "&content=" + content.replace("&", RequestCode.REPLACE_AND_SYMBOL_STR);
					new HttpReqData(FeedBackActivity.this, mHandler, "http://app.service.example/zother/feedback", params, RequestCode.REPORT_QA).startPostReq();
				}
			}
		});
	}
}
