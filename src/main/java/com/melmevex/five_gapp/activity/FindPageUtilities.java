/*
 * Lists utility entries fetched from the server and offers two fixed actions. One picks an album
 * image and sends it to DistinguishResult; the other opens MakeIntegralWebViewActivity with the
 * user's uid. onCreate builds the views and adapter first, then fires the GET_FIND_UTILITIES
 * request, whose result mHandler appends to mData, the list behind mAdapter. Tapping a row opens
 * WebViewActivity on that row's link. The album pick comes back through onActivityResult, which
 * turns the content URI into a file path before passing it on.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;
import com.melmevex.five_gapp.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 逛逛-实用工具: 识图找游戏 (a picture from the album → DistinguishResult), 赚积分
 * (MakeIntegralWebViewActivity) and the server's list of utility pages (1105).
 */
public class FindPageUtilities extends Activity {

	/**
	 * Request code that onActivityResult matches to recognise the album pick among other results.
	 */
	private final int REQUEST_ALBUM = 2018;
	private ImageButton button_return = null;
	private ListView list_content = null;
	private SimpleAdapter mAdapter = null;
	private DisplayImage mDisplayImage = null;
	/**
	 * Shared with mAdapter by reference, so adding to it and calling notifyDataSetChanged
	 * refreshes the list; row positions index it directly.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_FIND_UTILITIES:
				if (msg.obj != null) {
					// Appends rather than replaces; the request is fired only once, from onCreate,
					// so the list holds a single copy.
					mData.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_find_page_utilities);
		// initView must run before getUtilities, because the handler writes into mAdapter, which
		// initView creates.
		initView();
		getUtilities();
	}

	public void initView() {
		button_return = (ImageButton) findViewById(R.id.button_return);
		list_content = (ListView) findViewById(R.id.list_content);
		mDisplayImage = new DisplayImage(this);

		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 识图找游戏: pick a picture from the album
		findViewById(R.id.distinguish_game).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, REQUEST_ALBUM);
			}
		});
		// 赚积分
		findViewById(R.id.make_integral).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(FindPageUtilities.this, MakeIntegralWebViewActivity.class);
				mIntent.putExtra("isFirstLoadUrl", "no");
				mIntent.putExtra("title", getString(R.string.make_integral));
				mIntent.putExtra("link", "http://app.portal.example/zother/makecreditpage");
				mIntent.putExtra("params", "uid=" + new AssertLogin(FindPageUtilities.this).getUid());
				startActivity(mIntent);
			}
		});

		// Binds only the imgurl key to img_content. Overriding setViewImage hands the string to
		// DisplayImage instead of SimpleAdapter's default, which treats it as a resource id or
		// URI.
		mAdapter = new SimpleAdapter(this, mData, R.layout.hot_suggestion_list_item, new String[] { "imgurl" }, new int[] { R.id.img_content }) {
			@Override
			public void setViewImage(ImageView v, String value) {
				mDisplayImage.displayImage(value, v);
			}
		};
		list_content.setAdapter(mAdapter);
		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(FindPageUtilities.this, WebViewActivity.class);
				mIntent.putExtra("isFirstLoadUrl", "yes");
				// The list has no header, so position maps straight to an mData index.
				mIntent.putExtra("link", mData.get(position).get("link"));
				mIntent.putExtra("params", "");
				startActivity(mIntent);
			}
		});
	}

	private void getUtilities() {
		// Empty params: the request carries nothing about the user.
		String link = RequestCode.ROOT_DOMAIN_URL + "/zother/utilities";
		HttpReqData hrd = new HttpReqData(this, mHandler, link, "", RequestCode.GET_FIND_UTILITIES);
		hrd.startPostReq();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_ALBUM) {
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Queries the DATA column to turn the returned content URI into a file path; the
			// managed cursor follows the activity's lifecycle.
			Cursor cursor = managedQuery(data.getData(), pojo, null, null, null);
			String path = null;
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			// A null path means the cursor was null or empty. FileUtils.isPicture then filters the
			// path before DistinguishResult gets it; anything else gets a toast saying the picture
			// can't be used.
			if (path != null && FileUtils.isPicture(path)) {
				Intent mIntent = new Intent(this, DistinguishResult.class);
				mIntent.putExtra("upload_img", path);
				startActivity(mIntent);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.pic_notAvailable), Toast.LENGTH_LONG).show();
			}
		}
		// Called for every result, so codes not handled here still reach the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
