// Stand-in for ShareSDK (social share): hands out a platform by name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	// the platform name and params of the last share, what the share app would have been handed
	public static String lastShared;
	public static HashMap<String, Object> lastParams;

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
