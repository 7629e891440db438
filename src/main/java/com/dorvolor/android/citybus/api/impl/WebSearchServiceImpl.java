/*
 * Search service whose methods do nothing: init and the three queries leave the context untouched,
 * and isSupport always returns false.
 */
package com.dorvolor.android.citybus.api.impl;

import com.dorvolor.android.citybus.api.ISearchService;
import com.dorvolor.android.citybus.api.ServiceContext;

public class WebSearchServiceImpl implements ISearchService {

	@Override
	public void init() {
		
	}

	@Override
	public void getLine(ServiceContext ctx) {
		
	}

	@Override
	public void getStation(ServiceContext ctx) {
		
	}

	@Override
	public boolean isSupport() {
		return false;
	}

	@Override
	public void getInterStation(ServiceContext ctx) {
		
	}

}
