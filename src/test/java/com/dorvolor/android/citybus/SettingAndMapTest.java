/*
 * Checks the settings grid on the 更多 tab and the map screen. The first test switches the main
 * activity to tab 3, takes the SettingActivity hosted under "更多", and clicks each of the five grid
 * items, reading what each one starts or shows. The second test hands a hand-built BusLineStation
 * to BuslineDetailActivity, follows its map link into CityBusMapActivity, and also opens a map
 * with no extras. Neither test starts a server.
 */
package com.dorvolor.android.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolor.android.citybus.pojo.BusLine;
import com.dorvolor.android.citybus.pojo.BusLineStation;
import com.dorvolor.android.citybus.pojo.Station;

import java.util.Arrays;

import map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(CityBusTestRunner.class)
public class SettingAndMapTest {

	/**
	 * Pops the next intent started through the application and gives its class name, or null when
	 * none is left.
	 */
	private static String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void settingsGridItemsDoTheirJobs() {
		// Sets the city fields directly, since no server is started here.
		TestSupport.chooseSuzhou();
		CityBusActivity main = Robolectric.buildActivity(CityBusActivity.class).setup().get();
		main.getTabHost().setCurrentTab(3);
		SettingActivity setting = (SettingActivity) main.getLocalActivityManager().getActivity("更多");
		GridView grid = setting.findViewById(R.id.setting_gride);
		assertEquals(5, grid.getAdapter().getCount());
		// Discards intents started during setup so each check sees only its own click.
		while (nextStarted() != null) {
		}

		click(grid, 0); // 下载
		assertEquals(DownloadActivity.class.getName(), nextStarted());
		click(grid, 1); // 地图
		assertEquals(CityBusMapActivity.class.getName(), nextStarted());
		click(grid, 2); // 切换城市
		// Switching city is started for a result and is recorded on the main activity's shadow,
		// not in the queue nextStarted reads.
		assertEquals(SelectCityActivity.class.getName(),
				shadowOf((Activity) main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(grid, 3); // 反馈
		AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(feedback.isShowing());
		feedback.dismiss();
		click(grid, 4); // 帮助
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_about),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	private static void click(GridView grid, int position) {
		// The view comes from the adapter, and the position doubles as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void detailScreenMapLinkShowsTheLineStations() {
		BusLineStation line = new BusLineStation();
		BusLine busLine = new BusLine();
		busLine.setLineCode("101");
		busLine.setName("1路");
		busLine.setFrontName("甲站");
		busLine.setTerminalName("乙站");
		// "0530" and "2300" appear as 05:30~23:00, 12.5 as 12.50公里, and the unset fare as 0.0元.
		busLine.setStartTime("0530");
		busLine.setEndTime("2300");
		busLine.setLength(12.5f);
		line.setBusLine(busLine);
		line.addStation(station("甲站", 120.61f, 31.33f));
		line.addStation(station("乙站", 120.62f, 31.29f));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuslineDetailActivity.class)
				.putExtra(BuslineQueryActivity.SELECT_BUSLINE_KEY, line);
		BuslineDetailActivity detail = Robolectric.buildActivity(BuslineDetailActivity.class, intent).setup().get();
		assertEquals("时间05:30~23:00  全长12.50公里  票价0.0元",
				((TextView) detail.findViewById(R.id.buslineMoreInfo)).getText().toString());

		ListView list = detail.findViewById(R.id.busStationListView);
		// Row 0 of the station list carries the map link.
		View mapRow = list.getAdapter().getView(0, null, list);
		mapRow.findViewById(R.id.detail_viewmap_textview).performClick();
		Intent mapIntent = shadowOf(detail).getNextStartedActivity();
		// One x,y,name triple per station, in the order they were added.
		assertEquals("120.61,31.33,甲站,120.62,31.29,乙站,", mapIntent.getStringExtra("xys"));
		CityBusMapActivity map = Robolectric.buildActivity(CityBusMapActivity.class, mapIntent).setup().get();
		assertEquals(Arrays.asList("甲站", "乙站"), ((MapView) map.findViewById(R.id.mapview)).getStationNames());
		map.findViewById(R.id.map_backBtn).performClick();
		assertTrue(map.isFinishing());

		// Without extras the map still builds its view, with no stations.
		CityBusMapActivity empty = Robolectric.buildActivity(CityBusMapActivity.class).setup().get();
		assertNotNull(empty.findViewById(R.id.mapview));
		assertTrue(((MapView) empty.findViewById(R.id.mapview)).getStationNames().isEmpty());
	}

	private static Station station(String name, float x, float y) {
		Station station = new Station();
		station.setName(name);
		station.setXpos(x);
		station.setYpos(y);
		return station;
	}
}
