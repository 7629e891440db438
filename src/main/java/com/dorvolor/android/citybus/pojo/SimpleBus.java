package com.dorvolor.android.citybus.pojo;

/**
 * A line passing a stop. Online it carries the server's id; offline the id is "-1" and stations
 * holds the line's stop names joined by '-'.
 */
public class SimpleBus {

	private String id;
	private String name;
	private String desc;
	private String stations;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStations() {
		return stations;
	}

	public void setStations(String stations) {
		this.stations = stations;
	}
}
