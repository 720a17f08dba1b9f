/*
 * Lets the user pick a reward amount on a wheel and returns it as the activity result. A default
 * "noSelected" result is set up front, so leaving by cancel or back returns that. Pressing OK
 * overwrites it with the chosen value plus the credits suffix before finishing.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.melmevex.five_gapp.R;

/**
 * 选择悬赏积分：滚轮选择 rewards_value_list 中的一项，确定返回 rewardsValue = "<值>积分"，
 * 取消或返回键返回 "noSelected"（提问页据此关闭悬赏开关）
 */
public class WheelRewardActivity extends Activity {

	private NumberPicker select_rewards = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_wheel_reward);
		final String[] values = getResources().getStringArray(R.array.rewards_value_list);
		select_rewards = (NumberPicker) findViewById(R.id.select_rewards);
		select_rewards.setDisplayedValues(values);
		select_rewards.setMinValue(0);
		// Picker values are the indexes 0 to length-1 of values, so getValue maps straight back to
		// a label.
		select_rewards.setMaxValue(values.length - 1);
		select_rewards.setWrapSelectorWheel(false);
		// Set before any button is pressed so every way out carries a result.
		setRewardsResult("noSelected");

		((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRewardsResult(values[select_rewards.getValue()] + getString(R.string.credits));
				finish();
			}
		});
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setRewardsResult(String rewardsValue) {
		Intent mIntent = new Intent();
		mIntent.putExtra("rewardsValue", rewardsValue);
		setResult(RESULT_OK, mIntent);
	}
}
