package com.dorvolor.android.citybus.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Inputs and results of one search, by name.
 */
public class ServiceContext {

	private Map<String, Object> values = new HashMap<String, Object>();

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
