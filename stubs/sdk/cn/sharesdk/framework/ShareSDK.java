// Stand-in for ShareSDK's ShareSDK class (vendor SDK, not served by any registry).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Does nothing here; ShareSDK initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
