package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import com.melmevex.five_gapp.R;

public class FullScreenImages extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_full_screen_imgs);
		int currentIndex = getIntent().getIntExtra("currentIndex", 0);
		ArrayList<String> imgs_path = getIntent().getStringArrayListExtra("imgs_path");
	}
}
