/*
 * Holds one stop's name, spelling, place on its line and coordinates; Serializable so it can be
 * sent inside BusLineStation.
 */
package com.dorvolor.android.citybus.pojo;

import java.io.Serializable;

/**
 * One stop of a bus line; stationNum is its place on the line, from 1.
 */
public class Station implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * cityCode and spell have setters only.
	 */
	private String cityCode;
	private String name;
	private String spell;
	private int stationNum;
	/**
	 * Coordinates are floats here, unlike the text coordinates of AreaInfo, and are 0 when never
	 * set.
	 */
	private float xpos;
	private float ypos;

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public int getStationNum() {
		return stationNum;
	}

	public void setStationNum(int stationNum) {
		this.stationNum = stationNum;
	}

	public float getXpos() {
		return xpos;
	}

	public void setXpos(float xpos) {
		this.xpos = xpos;
	}

	public float getYpos() {
		return ypos;
	}

	public void setYpos(float ypos) {
		this.ypos = ypos;
	}
}
