package com.dorvolor.android.citybus.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A province and its cities, as listed in assets/config/province.dat.
 */
public class Province {

	public String provinceName;
	private List<City> citys = new ArrayList<City>();

	public Province(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void addCity(City city) {
		citys.add(city);
	}
}
