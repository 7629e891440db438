package com.dorvolor.android.util;

import android.util.Log;

/**
 * Logging that also takes a null message (exception messages often are null).
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
