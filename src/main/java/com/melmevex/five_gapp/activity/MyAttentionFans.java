/*
 * Two-tab screen for followed users and fans, built like the ask/answer screen: two layout
 * fragments in a ViewFlipper, tab buttons that flip between them, and a sliding indicator. Unlike
 * that screen, it opens on the tab given by the "index" extra and takes its counts as strings.
 */
package com.melmevex.five_gapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.fragment.MyAttentionFragment;
import com.melmevex.five_gapp.fragment.MyFansFragment;

public class MyAttentionFans extends FragmentActivity {

	private FragmentManager manager;

	private MyAttentionFragment attention_fragment;

	private MyFansFragment fans_fragment;

	public Button attention_btn;

	public Button fans_btn;

	private ViewFlipper flipper;

	private ImageView blue_indicator;

	private String attention_number;

	private String fans_number;
	
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention_fans);
		
		// 0 opens the first tab. The value is passed unchanged to setDisplayedChild, while the
		// indicator branch below treats any non-zero value as the second tab.
		currentIndex = getIntent().getIntExtra("index", 0);
		attention_number = getIntent().getStringExtra("attention_number");
		// The fans count comes from the extra named "funs_number". A missing count extra is null,
		// and string concatenation shows it as "null" in the button text.
		fans_number = getIntent().getStringExtra("funs_number");
		
		findViewById(R.id.button_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyAttentionFans.this.finish();
					}
				});

		attention_btn = (Button) findViewById(R.id.attention_btn);
		fans_btn = (Button) findViewById(R.id.fans_btn);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		blue_indicator = (ImageView) findViewById(R.id.blue_indicator);

		// 显示fragment
		manager = getSupportFragmentManager();
		
		attention_btn.setText("我的关注(" + attention_number + ")");
		fans_btn.setText("我的粉丝(" + fans_number + ")");

		// Each fragment is found by id in the layout and given a "type" bundle through setData.
		Bundle bundle = new Bundle();
		bundle.putString("type", "111111111111");
		attention_fragment = (MyAttentionFragment) manager.findFragmentById(R.id.attention_fragment);
		attention_fragment.setData(bundle);

		Bundle bundle2 = new Bundle();
		bundle2.putString("type", "2222222222222");
		fans_fragment = (MyFansFragment) manager.findFragmentById(R.id.fans_fragment);
		fans_fragment.setData(bundle2);

		flipper.setDisplayedChild(currentIndex);
		
		// The indicator is animated at start to match the opening tab, so it sits under the
		// selected button before any click.
		if(currentIndex == 0){
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_to_left);
			animation.setFillBefore(false);
			animation.setFillAfter(true);
			
			blue_indicator.startAnimation(animation);
		}else {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_to_right);
			animation.setFillBefore(false);
			animation.setFillAfter(true);
			
			blue_indicator.startAnimation(animation);
		}

		// tab 监听
		attention_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 点击“我的关注”时，将ViewFlipper的Child设置为0
				flipper.setDisplayedChild(0);

				Animation animation = AnimationUtils.loadAnimation(MyAttentionFans.this, R.anim.translate_to_left);
				// Fill-after keeps the indicator where the animation ends, because the animation
				// alone does not move the view.
				animation.setFillBefore(false);
				animation.setFillAfter(true);
				
				blue_indicator.startAnimation(animation);
			}
		});

		fans_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击“我的粉丝”时，将ViewFlipper的Child设置为1
				flipper.setDisplayedChild(1);

				Animation animation = AnimationUtils.loadAnimation(MyAttentionFans.this, R.anim.translate_to_right);
				animation.setFillBefore(false);
				animation.setFillAfter(true);
				
				blue_indicator.startAnimation(animation);
			}
		});

	}

}
