/*
 * Keeps one static Toast bound to the application context, so it never holds an Activity; calling
 * showTextToast again updates the text of the existing toast.
 */
package com.la.garage.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared short Toast, so a new message replaces the one showing instead of queuing.
 */
public class ToastUtil {

	private static Toast toast;
	private static Context toastContext;

	public static void showTextToast(Context context, String msg) {
		Context app = context.getApplicationContext();
		// A new Toast only when none exists yet or the application changed.
		if (toast == null || toastContext != app) {
			toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
			toastContext = app;
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
