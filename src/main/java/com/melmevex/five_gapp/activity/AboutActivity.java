/*
 * Shows the app label followed by " V" and the package's versionName in one text view, with a
 * return button that closes the screen. If the package lookup fails, only the label is shown.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

/**
 * 关于: the app's name and version, read from the package.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_about);
		findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		PackageManager pm = getPackageManager();
		String name = pm.getApplicationLabel(getApplicationInfo()).toString();
		try {
			// The append runs only after getPackageInfo returns, so a failed lookup leaves the
			// plain label rather than a dangling " V".
			name += " V" + pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version_name)).setText(name);
	}
}
