/*
 * Answers three yes/no questions about the device from system services and the storage state.
 */
package com.dorvolor.android.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * What the device offers right now: network, external storage, GPS.
 */
public class MobileUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean avaiableMedia() {
		// Only a writable mount counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Checks the GPS provider only, so network-based location does not make this true.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
