// Stand-in for ShareSDK's Sina Weibo platform (vendor SDK, not served by any registry).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public SinaWeibo(Context context) {
		super(context);
	}

	public String getName() {
		return "SinaWeibo";
	}
}
