// Stand-in for the Umeng analytics SDK: records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method here has an empty body, so nothing is counted, logged or sent, unlike Umeng's
 * agent, which tracks sessions, sign-ins and reported errors.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void reportError(Context context, Throwable e) {
	}
}
