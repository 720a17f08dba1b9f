package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melmevex.five_gapp.R;

public class RankListItemUserInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list_item_userinfo_item);
		Bundle bundle = getIntent().getExtras();
		String uid = bundle.getString("uid");
		String photo = bundle.getString("photo");
		String type = bundle.getString("type");
	}
}
