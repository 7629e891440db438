/*
 * Callback contract notified with the newly chosen City.
 */
package com.dorvolor.android.citybus;

import com.dorvolor.android.citybus.pojo.City;

public interface OnCityChangeListener {

	public void OnCityChange(City city);

}
