/*
 * Two static lookups for the push setup: whether a bind is recorded in shared preferences, and a
 * string meta-data value from this app's own manifest entry.
 */
package com.melmevex.five_gapp.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	/** Whether the push service has reported a binding for this install (pref pushSetting/bind_flag). */
	public static boolean hasBind(Context context) {
		// A missing key reads as the empty string, so any stored value other than exactly ok means
		// not bound.
		return "ok".equals(context.getSharedPreferences("pushSetting", Context.MODE_PRIVATE).getString("bind_flag", ""));
	}

	/** A <meta-data> value of the application element in the manifest, or null. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Bundle.getString gives null when the key is absent or holds a non-string value, such
			// as a number declared as meta-data.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
