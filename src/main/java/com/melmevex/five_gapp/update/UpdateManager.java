package com.melmevex.five_gapp.update;

import android.content.Context;

public class UpdateManager {
	private Context mContext;
	private boolean isToastEnable = false;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setUpdateToastEnable(boolean enable) {
		isToastEnable = enable;
	}

	public void checkUpdate() {
	}
}
