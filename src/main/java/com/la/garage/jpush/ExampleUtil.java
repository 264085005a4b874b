/*
 * Reports whether the device currently has an active network connection.
 */
package com.la.garage.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExampleUtil {
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// When there is no active network the info is null, which yields false rather than an
		// exception.
		return info != null && info.isConnected();
	}
}
