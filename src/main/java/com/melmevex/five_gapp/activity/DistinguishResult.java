/*
 * Uploads a picture whose file path arrives in the "upload_img" extra, asks the server which game
 * it shows, and lets the user accept or reject the answer. It works in two steps through one
 * handler: UploadUtil sends back the uploaded image URL, distinguishImage sends that URL for
 * recognition, and the recognition reply sets gid, gname and isDistinguished. A progress dialog is
 * shown from the upload until a reply ends the flow. The yes button moves on only after a game was
 * recognised, while the no button always goes to the question screen.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;

public class DistinguishResult extends Activity {

	private ImageButton button_return = null;
	private ImageView distinguish_img = null;
	private ImageButton result_yes = null;
	private ImageButton result_no = null;

	private TextView result_text = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Filled only from a successful recognition reply and passed on to DistinguishSuggestion.
	 */
	private String gid = "";
	private String gname = "";

	/**
	 * Stays false until a reply carries code 0 with both a non-empty gname and gid, so the yes
	 * button does nothing before then.
	 */
	private boolean isDistinguished = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_UP_LOAD_PICS_URLS: {
				if (msg.obj != null) {
					String imgurl = (String) msg.obj;
					Log.i("test", "upload pic path = " + imgurl);
					if (TextUtils.isEmpty(imgurl)) {
						// An empty URL means the upload produced nothing to recognise, so the flow
						// stops here with a message and the dialog closed.
						progressDialog.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.up_load_pic_failed),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}

					// The dialog stays open through this second request, and the
					// DISTINGUISH_GAMES_IMAGE case closes it.
					distinguishImage(imgurl);
				} else {
					progressDialog.dismiss();
				}

				break;
			}
			case RequestCode.DISTINGUISH_GAMES_IMAGE: {
				// Dismissed before the result is checked, so a reply with no object also closes
				// the dialog, leaving the result text unchanged.
				progressDialog.dismiss();
				if (msg.obj != null) {
					HashMap<String, Object> resultdata = (HashMap<String, Object>) msg.obj;
					// A code other than 0 counts as not recognised, whatever name or id came with
					// it.
					int retCode = (Integer) resultdata.get("code");
					if (retCode == 0) {
						gname = (String) resultdata.get("gname");
						gid = (String) resultdata.get("gid");
						if (TextUtils.isEmpty(gname) || TextUtils.isEmpty(gid)) {
							result_text.setText(getString(R.string.not_distinguished));
							isDistinguished = false;
						} else {
							result_text.setText(gname);
							isDistinguished = true;
						}
					} else {
						result_text.setText(getString(R.string.not_distinguished));
						isDistinguished = false;
					}
				}
				break;
			}
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_distinguish_result);
		initView();
	}

	public void initView() {
		button_return = (ImageButton) findViewById(R.id.button_return);
		distinguish_img = (ImageView) findViewById(R.id.distinguish_img);
		result_text = (TextView) findViewById(R.id.result_text);
		String imgPath = getIntent().getStringExtra("upload_img");
		if (!TextUtils.isEmpty(imgPath)) {
			// The upload starts before the preview is decoded, and the preview is the full-size
			// file decoded with no sampling.
			upLoadPics(imgPath);
			Bitmap bm = BitmapFactory.decodeFile(imgPath);
			distinguish_img.setImageBitmap(bm);
		}
		result_yes = (ImageButton) findViewById(R.id.result_yes);
		result_no = (ImageButton) findViewById(R.id.result_no);

		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		result_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDistinguished) {
					Intent mIntent = new Intent();
					mIntent.setClass(DistinguishResult.this,
							DistinguishSuggestion.class);
					mIntent.putExtra("gid", gid);
					mIntent.putExtra("gname",gname);
					startActivity(mIntent);
					// The result screen closes after handing off, so going back does not return
					// here.
					finish();
				}
			}
		});

		result_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// An empty keyword string is passed, so the question screen starts with no search
				// text.
				mIntent.putExtra("search_keywords", "");
				mIntent.setClass(DistinguishResult.this,AskQuetionActivity.class);
				startActivity(mIntent);
				finish();
			}
		});
	}

	public void upLoadPics(String picPath) {

		if (TextUtils.isEmpty(picPath)) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			String link = "http://app.portal.example/portal/putpic";
			File file = new File(picPath);
			if (file != null) {
				UploadUtil upLoadUtil = new UploadUtil(this, file, link,
						mHandler);
				upLoadUtil.startPostReq(false);
			}
			// Shown cancelable, and created only on the non-empty path; the handler's dismiss
			// calls depend on it existing.
			progressDialog = ProgressDialog.show(DistinguishResult.this,
					getString(R.string.distinguish_loading_title), getString(R.string.distinguish_loading_msg),
					true, true);
		}
	}

	// asks the server which game the uploaded picture shows
	private void distinguishImage(String url) {
		String link = "http://app.portal.example/game/pictogame";
		// The image URL is appended to the parameters as received.
		String params = "url=" + url;

		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				RequestCode.DISTINGUISH_GAMES_IMAGE);
		hrd.startPostReq();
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
		// Dismissing here keeps the dialog's window from outliving the activity if it closes
		// mid-request; the null check covers the case where no upload was started.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
