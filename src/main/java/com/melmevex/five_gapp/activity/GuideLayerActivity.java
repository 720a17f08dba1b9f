/*
 * Shows a full-screen guide overlay that highlights a rectangle and a text passed in by the
 * starting intent. onCreate hands the rectangle's edges and a string resource id to
 * GuideLayerView. A tap anywhere on the view records in shared preferences that the guide was
 * seen, then closes the screen.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.GuideLayerView;

public class GuideLayerActivity extends Activity {
	private GuideLayerView mGuideLayerView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lay_guide_layer);
		mGuideLayerView = (GuideLayerView)findViewById(R.id.draw_layer_view);
		
		// Missing extras default to 0, so an intent without them gives an empty rectangle at the
		// origin and a string id of 0.
		int loaction_left = getIntent().getIntExtra("loaction_left",0);
		int loaction_top = getIntent().getIntExtra("loaction_top",0);
		int loaction_right = getIntent().getIntExtra("loaction_right",0);
		int loaction_bottom = getIntent().getIntExtra("loaction_bottom",0);
		int guide_string_id = getIntent().getIntExtra("guide_string_id",0);
		mGuideLayerView.setData(loaction_left, loaction_top, loaction_right, loaction_bottom, guide_string_id);
		mGuideLayerView.invalidate();
		
		mGuideLayerView.setClickable(true);
		mGuideLayerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is stored under "isMallGuideClick" in the "isNoticeAvailable" store.
				// commit writes it synchronously before the activity finishes.
				SharedPreferences mShared = getSharedPreferences("isNoticeAvailable", 0);
				mShared.edit().putBoolean("isMallGuideClick", true).commit();
				GuideLayerActivity.this.finish();
			}
			
		});
		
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
