package com.dorvolor.android.location;

/**
 * Contract for switching location updates on and off.
 */
public interface ILocationManager {
	/**
	 * @return whether the location service is open
	 */
	public boolean IsOpen();

	/**
	 * start to get location
	 * */
	public boolean StartLocation();

	/**
	 * pause get current location
	 * */
	public void PauseGetLocation();
}
