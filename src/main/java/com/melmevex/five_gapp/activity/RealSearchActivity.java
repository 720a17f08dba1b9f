package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melmevex.five_gapp.R;

public class RealSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_search);
		String keyword = getIntent().getStringExtra("keyword");
	}
}
