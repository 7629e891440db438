package com.dorvolor.android.citybus;

import android.app.Application;

import com.dorvolor.android.citybus.api.ISearchService;
import com.dorvolor.android.citybus.api.impl.InitSearch;
import com.dorvolor.android.citybus.api.impl.LocalSearchServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the search services and loads their data off the main thread.
 */
public class CityBusApplication extends Application {

	public static List<ISearchService> searchServices = new ArrayList<ISearchService>();

	@Override
	public void onCreate() {
		super.onCreate();
		searchServices.clear();
		searchServices.add(new LocalSearchServiceImpl());
		CityBusActivity.restoreCity(this);
		initSearchServices();
	}

	/**
	 * Reloads every search service for the current city.
	 */
	public static void initSearchServices() {
		new Thread(new InitSearch(searchServices)).start();
	}
}
