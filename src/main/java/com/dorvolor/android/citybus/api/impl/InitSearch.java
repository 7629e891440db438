/*
 * When run, for example by a Thread, it calls init() on each service of the given list in list
 * order.
 */
package com.dorvolor.android.citybus.api.impl;

import com.dorvolor.android.citybus.api.ISearchService;

import java.util.List;

public class InitSearch implements Runnable {
    
	private List<ISearchService> list = null;
    public InitSearch(List<ISearchService> list){
    	this.list = list;
    }

	@Override
	public void run() {
		for(ISearchService searchService:list){
			searchService.init();
		}
	}

}
