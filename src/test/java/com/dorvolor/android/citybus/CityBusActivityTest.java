/*
 * Drives the start screen and the city choice in Robolectric: a first start asks for a city, a hot
 * city choice is saved and restored on the next start, and a city can also be picked from the
 * province list.
 */
package com.dorvolor.android.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses the runner that loads org.apache.http from the test classpath.
 */
@RunWith(CityBusTestRunner.class)
public class CityBusActivityTest {

	@Test
	public void firstStartShowsFourTabsAndOpensCityChoice() {
		// setup runs the lifecycle through onCreate; with no stored city code, onCreate must start
		// SelectCityActivity for a result.
		CityBusActivity main = Robolectric.buildActivity(CityBusActivity.class).setup().get();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		Intent next = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
		assertEquals(SelectCityActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void hotCityChoiceIsKeptForTheNextStart() {
		CityBusActivity main = Robolectric.buildActivity(CityBusActivity.class).setup().get();
		Intent next = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, next).setup().get();
		ListView hot = select.findViewById(R.id.cityListView);
		hot.getChildAt(5).performClick(); // 苏州
		assertTrue(select.isFinishing());
		// Feeds RESULT_OK back to the start screen, which then saves the city, reloads the
		// services, shows the toast and changes the title.
		shadowOf((Activity) main).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals("城市切换成功", ShadowToast.getTextOfLatestToast());
		assertTrue(main.getTitle().toString().endsWith("苏州"));

		// Clearing the statics and rerunning the application's onCreate leaves restoreCity as the
		// only source of the city.
		CityLocation.cityCode = null;
		CityLocation.cityName = null;
		((CityBusApplication) RuntimeEnvironment.getApplication()).onCreate();
		CityBusActivity again = Robolectric.buildActivity(CityBusActivity.class).setup().get();
		assertEquals("0512", CityLocation.cityCode);
		assertEquals("suzhou", CityLocation.cityEnName);
		// A restored city means no new city request is started.
		assertNull(shadowOf((Activity) again).getNextStartedActivityForResult());
		// Runs pending main-thread work before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cityCanBeChosenByProvince() {
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		select.findViewById(R.id.provinceSelectButton).performClick();
		assertEquals(View.VISIBLE, select.findViewById(R.id.provinceCityListLayout).getVisibility());
		assertEquals(View.INVISIBLE, select.findViewById(R.id.hotCityListLayout).getVisibility());
		ExpandableListView provinces = select.findViewById(R.id.cityExpandListView);
		// The adapter may be set later, so the test polls for it.
		TestSupport.waitFor(() -> provinces.getExpandableListAdapter() != null);
		int jiangsu = 6; // 江苏:南京,苏州,...
		provinces.expandGroup(jiangsu);
		// Converts group 6, child 1 to the flat list position that performItemClick expects.
		int position = provinces.getFlatListPosition(ExpandableListView.getPackedPositionForChild(jiangsu, 1));
		provinces.performItemClick(null, position, 1);
		assertEquals("0512", CityLocation.cityCode);
		assertEquals("苏州", CityLocation.cityName);
		assertEquals("suzhou", CityLocation.cityEnName);
		assertTrue(select.isFinishing());
	}
}
