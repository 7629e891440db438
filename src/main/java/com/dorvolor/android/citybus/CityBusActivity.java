/*
 * Hosts the four query screens as tabs, shows the chosen city in the title and runs the city
 * choice. On first start no city code is known, so onCreate opens SelectCityActivity for a result.
 * When that returns OK, onActivityResult writes the city from CityLocation to the "city"
 * preferences, reloads the search services and updates the title. restoreCity reads the same
 * preference keys back, so the key names in both places must stay in step.
 */
package com.dorvolor.android.citybus;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TabHost;

import com.dorvolor.android.util.UiUtil;

/**
 * The start screen: four tabs (lines, stops, stop-to-stop, more) for the chosen city.
 */
public class CityBusActivity extends TabActivity {

	/**
	 * Request code checked in onActivityResult, so only results of the city choice are saved.
	 */
	private static final int SELECT_CITY_REQUEST = 1;
	private static final String CITY_PREFERENCES = "city";

	/**
	 * Set to the newest start screen in onCreate; getInstance returns null until one has been
	 * created.
	 */
	private static CityBusActivity instance;

	public static CityBusActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		TabHost tabHost = getTabHost();
		addTab(tabHost, R.string.busline, BuslineQueryActivity.class);
		addTab(tabHost, R.string.stop, StopQueryActivity.class);
		addTab(tabHost, R.string.stop_stop, StopStopQueryActivity.class);
		addTab(tabHost, R.string.more, SettingActivity.class);
		// Leaves the default title when no city name is known yet.
		showCityName();
		// 第一次启动时还没有选择城市
		if (CityLocation.cityCode == null) {
			doCityChange();
		}
	}

	private void addTab(TabHost tabHost, int title, Class<?> activity) {
		tabHost.addTab(tabHost.newTabSpec(getString(title))
				.setIndicator(getString(title))
				.setContent(new Intent(this, activity)));
	}

	private void showCityName() {
		if (CityLocation.cityName != null) {
			setTitle(getString(R.string.app_name) + " - " + CityLocation.cityName);
		}
	}

	/**
	 * Reads the city chosen earlier into CityLocation.
	 */
	static void restoreCity(Context context) {
		// Missing keys give null, so on a fresh install cityCode stays null and onCreate asks for
		// a city.
		SharedPreferences prefs = context.getSharedPreferences(CITY_PREFERENCES, MODE_PRIVATE);
		CityLocation.cityCode = prefs.getString("cityCode", null);
		CityLocation.cityName = prefs.getString("cityName", null);
		CityLocation.cityEnName = prefs.getString("cityEnName", null);
	}

	public void doCityChange() {
		startActivityForResult(new Intent(this, SelectCityActivity.class), SELECT_CITY_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectCityActivity leaves the chosen city in CityLocation.
		if (requestCode == SELECT_CITY_REQUEST && resultCode == RESULT_OK) {
			// commit writes synchronously, so the choice is on disk before the toast reports
			// success.
			getSharedPreferences(CITY_PREFERENCES, MODE_PRIVATE).edit()
					.putString("cityCode", CityLocation.cityCode)
					.putString("cityName", CityLocation.cityName)
					.putString("cityEnName", CityLocation.cityEnName).commit();
			CityBusApplication.initSearchServices();
			showCityName();
			UiUtil.toast(this, getString(R.string.change_city_succed));
		}
	}

	public void doHelp() {
		new AlertDialog.Builder(this).setTitle(R.string.menu_help)
				.setMessage(R.string.msg_about)
				.setPositiveButton(R.string.button_back, null).show();
	}

	public void doDownload() {
		startActivity(new Intent(this, DownloadActivity.class));
	}

	public void doMap() {
		startActivity(new Intent(this, CityBusMapActivity.class));
	}
}
