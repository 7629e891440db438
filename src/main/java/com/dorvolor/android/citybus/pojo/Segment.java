/*
 * Describes one leg of a bus trip as plain string fields: line names, start and end stops, ride
 * and walking distances, stops passed and a coordinate string. Every field is public and also has
 * a getter and a setter that read or replace it without any check. Distances and counts therefore
 * stay as text, and callers must parse them.
 */
package com.dorvolor.android.citybus.pojo;

public class Segment {
	/* 路段公交线路名称,“|”将多个名字切分开 */
	public String busName;
	/* 路段起点名称 */
	public String startName;
	/* 乘车距离 */
	public String driverLength;
	/* 路段步行距离,单位:米 */
	public String footLength;
	/* 说明途径经过的公交站点，敬坐标，站点与站点之间用“|”切分开：站名,X坐标,y坐标 */
	public String passDepotCoordinate;
	/* 坐标串，坐标与坐标之间用“$”切分开；坐标点=x,y */
	public String coordinateList;
	/* 经过的公交站点,站点与站点之间用&切分开 */
	public String passDepotName;
	/* 路段终点名称 */
	public String endName;

	/**
	 * Nothing here keeps this in step with passDepotName, so setting one leaves the other
	 * unchanged.
	 */
	public String passDepotCount;

	/**
	 * The accessors below only read or assign the matching public field, so writing the field
	 * directly has the same effect.
	 */
	public String getBusName() {
		return busName;
	}

	public void setBusName(String busName_) {
		this.busName = busName_;
	}

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName_) {
		this.startName = startName_;
	}

	public String getDriverLength() {
		return driverLength;
	}

	public void setDriverLength(String driverLength_) {
		this.driverLength = driverLength_;
	}

	public String getFootLength() {
		return footLength;
	}

	public void setFootLength(String footLength_) {
		this.footLength = footLength_;
	}

	public String getPassDepotCoordinate() {
		return passDepotCoordinate;
	}

	public void setPassDepotCoordinate(String passDepotCoordinate_) {
		this.passDepotCoordinate = passDepotCoordinate_;
	}

	public String getCoordinateList() {
		return coordinateList;
	}

	public void setCoordinateList(String coordinateList_) {
		this.coordinateList = coordinateList_;
	}

	public String getPassDepotName() {
		return passDepotName;
	}

	public void setPassDepotName(String passDepotName_) {
		this.passDepotName = passDepotName_;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName_) {
		this.endName = endName_;
	}

	public String getPassDepotCount() {
		return passDepotCount;
	}

	public void setPassDepotCount(String passDepotCount_) {
		this.passDepotCount = passDepotCount_;
	}
}
