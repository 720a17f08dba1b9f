/*
 * Holds two layout-declared fragments, the user's posts and the user's replies, inside a
 * ViewFlipper, with a tab button for each. The counts passed in the starting Intent label the
 * buttons. Each fragment receives a Bundle with a "type" string through setData. Tapping a tab
 * flips to that child and slides the indicator image toward it.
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
import com.melmevex.five_gapp.fragment.MyPostFragment;
import com.melmevex.five_gapp.fragment.MyReplyFragment;

/**
 * @Description 我的帖子与我的回帖页面
 */
public class MyPostReply extends FragmentActivity {
	private MyPostFragment post_fragment;	
	private MyReplyFragment reply_fragment;
	private FragmentManager manager;
	public Button post_btn;
	public Button reply_btn;
	private ViewFlipper flipper;
	private ImageView blue_indicator;
	private int mypostcount;
	private int myreplycount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post_reply);
		post_btn = (Button) findViewById(R.id.post_btn);
		reply_btn = (Button) findViewById(R.id.reply_btn);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		blue_indicator = (ImageView) findViewById(R.id.blue_indicator);
        findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        manager = this.getSupportFragmentManager();
        // A missing extra defaults to 0, so a label then reads "我的发帖(0)".
        mypostcount = getIntent().getIntExtra("mypostcount", 0);
        myreplycount = getIntent().getIntExtra("myreplycount", 0);
        post_btn.setText("我的发帖("+mypostcount+")");
        reply_btn.setText("我的回帖("+myreplycount+")");
        
		Bundle bundle = new Bundle();//数据
		bundle.putString("type", "111111111111");
		// findFragmentById needs both fragments declared in my_post_reply. setData is called right
		// away, so a missing fragment would throw a NullPointerException here.
		post_fragment = (MyPostFragment) manager.findFragmentById(R.id.post_fragment);
		post_fragment.setData(bundle);//向Fragment传递数据
		
		Bundle bundle1 = new Bundle();
		bundle1.putString("type", "2222222222222");
		reply_fragment = (MyReplyFragment) manager.findFragmentById(R.id.reply_fragment);
		reply_fragment.setData(bundle1);//向Fragment传递数据
		
		post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Child 0 holds the posts view and child 1 the replies, matching the indicator's
            	// left and right animations.
            	flipper.setDisplayedChild(0);//左
            	Animation animation = AnimationUtils.loadAnimation(MyPostReply.this, R.anim.translate_to_left);
    			animation.setFillBefore(false);//动画开始前图片不改变位置
    			// fillAfter keeps the indicator at the end of its movement; without it the image
    			// would jump back once the animation finished.
    			animation.setFillAfter(true);//结束后图片保持结束位置
    			blue_indicator.startAnimation(animation);//开启动画
            }
        });
		
		reply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	flipper.setDisplayedChild(1);//右
            	Animation animation = AnimationUtils.loadAnimation(MyPostReply.this, R.anim.translate_to_right);
    			animation.setFillBefore(false);
    			animation.setFillAfter(true);
    			blue_indicator.startAnimation(animation);
            }
        });
		
	}
}
