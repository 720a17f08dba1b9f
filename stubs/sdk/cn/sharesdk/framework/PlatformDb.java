// Stand-in for ShareSDK's PlatformDb (vendor SDK, not served by any registry): the signed-in
// identity of one platform, kept in the app's SharedPreferences file "sharesdk_<platform>".
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs.getString("userId", "");
	}

	public String getUserName() {
		return prefs.getString("userName", "");
	}

	/**
	 * Always empty here, as save stores no icon; ShareSDK keeps the avatar URL.
	 */
	public String getUserIcon() {
		return prefs.getString("userIcon", "");
	}

	void save(String userId, String userName) {
		prefs.edit().putString("userId", userId).putString("userName", userName).putString("userIcon", "").commit();
	}
}
