/*
 * Bus search contract where init loads data and queries exchange values through ServiceContext.
 */
package com.dorvolor.android.citybus.api;

public interface ISearchService {
	void init();
	void getLine(ServiceContext ctx);
	void getStation(ServiceContext ctx);
	boolean isSupport();
	void getInterStation(ServiceContext ctx);
}
