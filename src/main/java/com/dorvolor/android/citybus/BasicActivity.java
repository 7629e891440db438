package com.dorvolor.android.citybus;

import android.app.Activity;

import com.dorvolor.android.citybus.api.ISearchService;
import com.dorvolor.android.citybus.api.impl.LocalSearchServiceImpl;

/**
 * Base of the query, settings and detail screens.
 */
public class BasicActivity extends Activity {

	/**
	 * The offline search service registered by CityBusApplication.
	 */
	protected ISearchService getLocalSearchService() {
		for (ISearchService searchService : CityBusApplication.searchServices) {
			if (searchService instanceof LocalSearchServiceImpl) {
				return searchService;
			}
		}
		return null;
	}
}
