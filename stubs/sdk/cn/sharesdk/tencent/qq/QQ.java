// Stand-in for ShareSDK's QQ platform (vendor SDK, not served by any registry).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public QQ(Context context) {
		super(context);
	}

	public String getName() {
		return "QQ";
	}
}
