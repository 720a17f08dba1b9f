package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melmevex.five_gapp.R;

public class FindPageUtilities extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_find_page_utilities);
	}
}
