/*
 * Mutable holder of coordinates and place names; geocodeAddr fills only its address and name
 * fields.
 */
package com.dorvolor.android.location;

public class LocationInfo {

	public double latitude;

	public double longitude;

	public String address;

	public double altitude;

	public String cityId;

	public String cityName;

	public String provinceName;

	public String addressLine;
}
