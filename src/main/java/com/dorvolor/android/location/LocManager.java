package com.dorvolor.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dorvolor.android.util.LogUtil;
import com.dorvolor.android.util.MobileUtil;

/**
 * Process-wide holder of the system LocationManager and of the listener currently registered for
 * GPS updates.
 */
public class LocManager {
	private static final String TAG = LocManager.class.getSimpleName();
	private final String LBS_KEY = "YOUR_LBS_KEY";
	private Context context;
	private LocationManager mLocationManager;
	private State locationState = State.OFF;
	private LocationListener mLocationListener;

	private static LocManager instance;

	enum State {
		OFF, LOCATING, LOCATIONED
	}

	/**
	 * 
	 * @param context
	 *            from the Activity or the Application
	 */
	private LocManager(Context context) {
		mLocationManager = (LocationManager) context
				.getSystemService
				(Context.LOCATION_SERVICE);
		this.context = context;
	}

	/**
	 * Singleton
	 * 
	 * @param maincontext
	 * @return the shared instance
	 */
	public static LocManager getInstance(Context maincontext) {
		// Only the first caller's context is kept; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new LocManager(maincontext);
		}

		return instance;
	}

	/**
	 * 
	 * @return true if GPS is open ,otherwise false
	 */
	public boolean gpsDeviceIsOpen() {
		// Fetches the service again on each call and overwrites the cached field.
		mLocationManager = (LocationManager) context
				.getSystemService
				(Context.LOCATION_SERVICE);
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * start to get location from the GPS provider
	 * */
	public boolean startGetLocation(LocationListener locationListener) {
		if (!MobileUtil.isGpsEnabled(context)) {
			LogUtil.d(TAG, "Gps disabled");
			return false;
		} else {
			LogUtil.d(TAG, "start location...");

			if (mLocationManager == null) {
				LogUtil.d(TAG, "mLocationManager disabled...");
				return false;
			}

			locationState = State.LOCATING;
			// An earlier start's listener is removed, so only the newest one gets fixes.
			pauseGetLocation();
			// Kept so pauseGetLocation can unregister it. Each fix marks the state located before
			// it is handed on.
			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					locationState = State.LOCATIONED;
					locationListener.onLocationChanged(location);
				}
			};
			// Zero time and zero distance ask for every GPS fix the provider delivers.
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0L,
					0.0F,
					mLocationListener);
		}

		return true;
	}

	/**
	 * pause get current location
	 * */
	public void pauseGetLocation() {
		// Does nothing until a start has succeeded.
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	public boolean isLocated() {
		return this.locationState == State.LOCATIONED;
	}
}
