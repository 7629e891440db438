package com.dorvolor.android.citybus;

/**
 * The city chosen by the user and where the city bus query server is. Host, port, context and
 * download address are settings; by default they point at the stand-in server on this machine
 * (see README).
 */
public class CityLocation {

	public static String cityCode;
	public static String cityName;
	public static String cityEnName;

	public static String searchHost = "localhost";
	public static int searchPort = 8080;
	public static String context = "citybus";
	// The URL-encoded "<cityEnName>_<cityCode>" is appended to it.
	public static String downloadUrl = "http://localhost:8080/citybus/download/";

	private static final CityLocation instance = new CityLocation();

	public static CityLocation getInstance() {
		return instance;
	}

	public String getSearchHost() {
		return searchHost;
	}

	public int getSearchPort() {
		return searchPort;
	}

	public String getContext() {
		return context;
	}

	public String getCityCode() {
		return cityCode;
	}
}
