// Stand-in for ShareSDK's Platform (vendor SDK, not served by any registry).
// Third-party sign-in is a service that is not rebuilt: showUser() signs in with a local identity
// for this platform (an id made once on this device and kept), reports it to the listener as
// ShareSDK does (action 8 = user info), and the app then sends it to its own backend.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId().length() > 0;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * The argument is ignored here; in ShareSDK it turns single sign-on through the installed
	 * client on or off.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (!isValid()) {
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			db.save(getName() + "_" + id, getName() + "用户" + id.substring(0, 4));
		}
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
