// Stand-in for the JPush SDK (push): keeps the alias and answers the alias callback at once.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			// Answered at once here; the JPush SDK answers asynchronously.
			callback.gotResult(0, alias, null);
		}
	}

	/** The alias last set (stand-in only). */
	public static String getAlias() {
		return alias;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
