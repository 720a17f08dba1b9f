/*
 * Two-tab screen for the user's own questions and answers. Two fragments from the layout sit in a
 * ViewFlipper, and each tab button flips to its child and slides an indicator image under itself.
 * Counts passed in the launching intent label the two buttons.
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
import com.melmevex.five_gapp.fragment.MyAnswerFragment;
import com.melmevex.five_gapp.fragment.MyAskFragment;

public class MyAskAnswer extends FragmentActivity {

	private FragmentManager manager;

	private MyAskFragment ask_fragment;

	private MyAnswerFragment answer_fragment;

	public Button ask_btn;

	public Button answer_btn;
 
	private ViewFlipper flipper;

	private ImageView blue_indicator;

	private int myaskcount;

	private int myanswercount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ask_answer);
		
		findViewById(R.id.button_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyAskAnswer.this.finish();
					}
				});
		
		
		ask_btn= (Button)findViewById(R.id.ask_btn);
		answer_btn= (Button)findViewById(R.id.answer_btn);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		blue_indicator = (ImageView) findViewById(R.id.blue_indicator);
		
		// Both counts default to 0 when the intent lacks the extras.
		myaskcount = getIntent().getIntExtra("myaskcount", 0);
		myanswercount = getIntent().getIntExtra("myanswercount", 0);

		// 显示fragment
		manager = getSupportFragmentManager();

		// Both fragments are looked up by id in the inflated layout and each gets a bundle with a
		// "type" string through setData before the tabs are wired.
		Bundle bundle = new Bundle();
		bundle.putString("type", "111111111111");
		ask_fragment = (MyAskFragment) manager.findFragmentById(R.id.ask_fragment);
		ask_fragment.setData(bundle);

		Bundle bundle2 = new Bundle();
		bundle2.putString("type", "2222222222222");
		answer_fragment = (MyAnswerFragment) manager.findFragmentById(R.id.answer_fragment);
		answer_fragment.setData(bundle2);

		ask_btn.setText("我的提问(" + myaskcount + ")");
		answer_btn.setText("我的回答(" + myanswercount + ")");

		// tab 监听
		ask_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 点击“我的提问”时，将ViewFlipper的Child设置为0
				flipper.setDisplayedChild(0);
				 
				Animation animation = AnimationUtils.loadAnimation(MyAskAnswer.this, R.anim.translate_to_left);
				// Fill-after keeps the indicator at the animation's end position, because a view
				// animation does not move the view itself.
				animation.setFillBefore(false);
				animation.setFillAfter(true);
				
				blue_indicator.startAnimation(animation);
			}
		});

		answer_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击“我的回答”时，将ViewFlipper的Child设置为1
				flipper.setDisplayedChild(1);
				
				Animation animation = AnimationUtils.loadAnimation(MyAskAnswer.this, R.anim.translate_to_right);
				animation.setFillBefore(false);
				animation.setFillAfter(true);
				
				blue_indicator.startAnimation(animation);
			}
		});

	}

}
