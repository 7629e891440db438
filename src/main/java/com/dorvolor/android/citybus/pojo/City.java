/*
 * Holds a city's code, local name and English name as public fields, each set once by the
 * constructor.
 */
package com.dorvolor.android.citybus.pojo;

public class City {
	public City(final String cityCode_, final String cityName_,
			final String cityEnName_) {
		this.cityCode = cityCode_;
		this.cityName = cityName_;
		this.cityEnName = cityEnName_;
	}

	public String cityCode;
	public String cityName;
	public String cityEnName;
}
