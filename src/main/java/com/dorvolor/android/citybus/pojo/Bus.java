/*
 * Describes one route as an ordered list of segments appended by addSegment; name, startName,
 * endName and footEndLength are public fields besides their setters.
 */
package com.dorvolor.android.citybus.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One route between two stops: its segments, one per line taken.
 */
public class Bus {

	public String name;
	public String startName;
	public String endName;
	public String footEndLength;
	private String bounds;
	private String expense;
	/**
	 * Kept in the order segments are added; getSegmentList returns the live list.
	 */
	private List<Segment> segmentList = new ArrayList<Segment>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBounds(String bounds) {
		this.bounds = bounds;
	}

	public void setExpense(String expense) {
		this.expense = expense;
	}

	public void setFootEndLength(String footEndLength) {
		this.footEndLength = footEndLength;
	}

	public List<Segment> getSegmentList() {
		return segmentList;
	}

	public void addSegment(Segment segment) {
		segmentList.add(segment);
	}
}
