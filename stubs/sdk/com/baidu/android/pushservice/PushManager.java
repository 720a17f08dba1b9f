// Stand-in for Baidu Push's PushManager (vendor SDK, not served by any registry).
// Push is a service that is not rebuilt: startWork only records the request in the log.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey + " (stand-in: no push service)");
	}
}
