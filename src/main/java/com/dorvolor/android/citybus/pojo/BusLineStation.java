/*
 * Pairs a BusLine with its ordered stops and the city code, all Serializable, so the whole object
 * can be put into an Intent.
 */
package com.dorvolor.android.citybus.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A bus line with its stops in order; passed to the line detail screen.
 */
public class BusLineStation implements Serializable {

	private static final long serialVersionUID = 1L;

	private BusLine busLine;
	/**
	 * Begins as an empty list; setStations replaces it, and a list that is not Serializable would
	 * make serializing this object fail.
	 */
	private List<Station> stations = new ArrayList<Station>();
	private String cityCode;

	public BusLine getBusLine() {
		return busLine;
	}

	public void setBusLine(BusLine busLine) {
		this.busLine = busLine;
	}

	public List<Station> getStations() {
		return stations;
	}

	public void setStations(List<Station> stations) {
		this.stations = stations;
	}

	public void addStation(Station station) {
		stations.add(station);
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
