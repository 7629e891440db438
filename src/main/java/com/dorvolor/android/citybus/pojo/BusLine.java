/*
 * Carries one line's names, times, prices, length and path; it is Serializable so it can travel
 * inside BusLineStation.
 */
package com.dorvolor.android.citybus.pojo;

import java.io.Serializable;

/**
 * A bus line as the server describes it. Offline lines carry lineCode "-1".
 */
public class BusLine implements Serializable {

	/**
	 * Keeps the serialized form's version fixed even when fields change; fields added later read
	 * back as defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * basicPrice, company, frontSpell, terminalSpell and xys have setters only, so outside code
	 * can store them but not read them back.
	 */
	private float basicPrice;
	private String company;
	private String description;
	private String endTime;
	private String frontSpell;
	private String frontName;
	/**
	 * Length and both prices are floats and stay 0 until set.
	 */
	private float length;
	private String lineCode;
	private String name;
	private String startTime;
	private String terminalName;
	private String terminalSpell;
	private float totalPrice;
	/**
	 * A path string stored as given; nothing here parses it.
	 */
	private String xys;

	public void setBasicPrice(float basicPrice) {
		this.basicPrice = basicPrice;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setFrontSpell(String frontSpell) {
		this.frontSpell = frontSpell;
	}

	public String getFrontName() {
		return frontName;
	}

	public void setFrontName(String frontName) {
		this.frontName = frontName;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public void setTerminalSpell(String terminalSpell) {
		this.terminalSpell = terminalSpell;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setXys(String xys) {
		this.xys = xys;
	}
}
