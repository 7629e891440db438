/*
 * Holds one stop's name, position and city, and collects the lines passing it through addBus.
 */
package com.dorvolor.android.citybus.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop (area) found by name, with the lines that pass it. Coordinates are kept as text.
 */
public class AreaInfo {

	private String address;
	private String citycode;
	private String name;
	private String xpos;
	private String ypos;
	/**
	 * Starts empty and has no setter, so it is never null; getBusList returns the live list, and
	 * changes made to it show in this object.
	 */
	private List<SimpleBus> busList = new ArrayList<SimpleBus>();

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXpos() {
		return xpos;
	}

	public void setXpos(String xpos) {
		this.xpos = xpos;
	}

	public String getYpos() {
		return ypos;
	}

	public void setYpos(String ypos) {
		this.ypos = ypos;
	}

	public List<SimpleBus> getBusList() {
		return busList;
	}

	public void addBus(SimpleBus bus) {
		busList.add(bus);
	}
}
