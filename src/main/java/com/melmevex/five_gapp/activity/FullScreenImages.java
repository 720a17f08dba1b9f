/*
 * Shows a swipeable full-screen gallery of the image paths passed in imgs_path, starting at
 * currentIndex, with an "n/total" counter. Every image gets its own ImageView in the
 * GestureViewFlipper up front, and the flipper's change callback keeps the counter in step.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.GestureViewFlipper;
import com.melmevex.five_gapp.utils.DisplayImage;

/**
 * 全屏看图：extra imgs_path 的图片左右滑动切换，从 currentIndex 那张开始
 */
public class FullScreenImages extends Activity {

	private GestureViewFlipper gestureViewFlipper = null;
	private TextView countText = null;
	private ArrayList<String> imgs_path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_full_screen_imgs);
		// Defaults to the first image when the caller leaves it out.
		int currentIndex = getIntent().getIntExtra("currentIndex", 0);
		imgs_path = getIntent().getStringArrayListExtra("imgs_path");
		gestureViewFlipper = (GestureViewFlipper) findViewById(R.id.gestureViewFlipper);
		countText = (TextView) findViewById(R.id.countText);

		DisplayImage mDisplayImage = new DisplayImage(this);
		for (int i = 0; i < imgs_path.size(); i++) {
			ImageView image = new ImageView(this);
			gestureViewFlipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mDisplayImage.displayImage(imgs_path.get(i), image);
		}
		gestureViewFlipper.setOnFlipperChangedListener(new GestureViewFlipper.OnFlipperChangedListener() {
			public void onFlipperChange(int current) {
				showCount(current);
			}
		});
		// Set after the listener is installed. showCount is also called directly, so the counter
		// is filled in whether or not setDisplayedChild fires the callback.
		gestureViewFlipper.setDisplayedChild(currentIndex);
		showCount(currentIndex);
	}

	private void showCount(int current) {
		// Converts the zero-based index to one-based: index 2 of 5 images shows "3/5".
		countText.setText((current + 1) + "/" + imgs_path.size());
	}
}
