/*
 * Tests the offline city data. A Suzhou data file is downloaded through the app's own download
 * prompt. The line, stop and stop-to-stop screens then answer from it with their offline check
 * boxes ticked, and the last test checks the download's failure messages. Before each test a fresh
 * local HTTP server is started through TestSupport and citybus/suzhou_0512.txt is deleted, so
 * every test begins with no offline data and must download it itself. The search, groupName and
 * child helpers come from OnlineQueryTest.
 */
package com.dorvolor.android.citybus;

import static com.dorvolor.android.citybus.OnlineQueryTest.child;
import static com.dorvolor.android.citybus.OnlineQueryTest.groupName;
import static com.dorvolor.android.citybus.OnlineQueryTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvolor.android.util.FileUtil;
import com.dorvolor.android.util.UiUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(CityBusTestRunner.class)
public class OfflineTest {

	/**
	 * Started for each test by TestSupport.startServer and stopped in stopServer; the no-network
	 * case also stops it partway through its test.
	 */
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer();
		// Storage is mounted in every test so the download has somewhere to write, because the
		// last test switches it to MEDIA_REMOVED.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the file gone, an offline query finds no data and offers the download, which
		// downloadedDataAnswersTheOfflineLineQuery relies on.
		FileUtil.getSDFile("citybus/suzhou_0512.txt").delete();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** 更多 → 下载 → 江苏 → 苏州 → 下载, as a user does it. */
	private static void downloadSuzhou() {
		// doDownload does not open the download screen directly. It starts an intent, which the
		// shadow application records, and the next lines build DownloadActivity from that intent.
		CityBusActivity main = Robolectric.buildActivity(CityBusActivity.class).setup().get();
		main.doDownload();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		ExpandableListView cities = download.findViewById(R.id.downloadCityExpandListView);
		// The city list adapter is set after background work, so waitFor idles the main looper
		// until it exists, failing after 15 seconds.
		TestSupport.waitFor(() -> cities.getExpandableListAdapter() != null);
		// Suzhou is child 1 of group 6 in the city list the server sends, and the next assert
		// guards that position, including the two leading spaces in the name.
		View suzhou = cities.getExpandableListAdapter().getChildView(6, 1, false, null, cities);
		assertEquals("  苏州", ((TextView) suzhou.findViewById(R.id.downloadCityItemName)).getText().toString());
		suzhou.findViewById(R.id.data_download_button).performClick();
		// The download button leads to the same prompt as an offline query with no data, so the
		// same confirmation and success toast apply.
		confirmDownload("下载完成!");
	}

	/**
	 * Checks that the latest dialog is the no-offline-data prompt, clicks its negative button,
	 * which starts the download as the awaited toast shows, and waits until the given text is the
	 * latest toast.
	 */
	private static void confirmDownload(String message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前城市没有离线数据，是否下载？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadedDataAnswersTheOfflineLineQuery() {
		BuslineQueryActivity screen = Robolectric.buildActivity(BuslineQueryActivity.class).setup().get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		((CheckBox) screen.findViewById(R.id.offline_query)).setChecked(true);
		((TextView) screen.findViewById(R.id.stationInput)).setText("1");
		// With no data file, the query shows no groups and raises the download prompt instead.
		search(screen, R.id.stationSearchBtn, list, 0);
		// no data yet: the download is offered
		confirmDownload("下载完成!");
		// The file name is built from the city's English name and code that
		// TestSupport.chooseSuzhou sets.
		assertTrue(FileUtil.getSDFile("citybus/suzhou_0512.txt").exists());

		// The same query again, now answered from the downloaded file with three lines.
		search(screen, R.id.stationSearchBtn, list, 3);
		// Only membership is checked, not order, and the set's text is the failure message.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			names.add(groupName(list, i));
		}
		assertTrue(names.toString(), names.contains("1路(苏州火车站--南门)") && names.contains("178路(新区火车站--独墅湖)"));
		// Child 0 of a line group is its summary row, whose header carries the fare (票价).
		View summary = child(list, 0, 0);
		assertTrue(((TextView) summary.findViewById(R.id.viewmap_header)).getText().toString().contains("票价"));
		// Offline results hide the map link.
		assertEquals(View.GONE, summary.findViewById(R.id.viewmap_textview).getVisibility());
	}

	@Test
	public void offlineStopQueryOpensTheOfflineLine() {
		// Downloads through the download screen, not through the query prompt.
		downloadSuzhou();
		StopQueryActivity screen = Robolectric.buildActivity(StopQueryActivity.class).setup().get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		((CheckBox) screen.findViewById(R.id.offline_station_query)).setChecked(true);
		((TextView) screen.findViewById(R.id.stationInput)).setText("时代广场");
		search(screen, R.id.stationSearchBtn, list, 1);
		assertEquals("时代广场", groupName(list, 0));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		// The order of the two lines at this stop is not fixed, so four is the index of 4路: 0 if
		// it comes first, otherwise 1.
		int four = "4路".equals(((TextView) child(list, 0, 0).findViewById(R.id.childBusLineName)).getText().toString()) ? 0 : 1;

		// The group must be expanded for getFlatListPosition to give a position for its child.
		list.expandGroup(0);
		// The packed child position is turned into the flat list position, and the child index
		// serves as the id.
		list.performItemClick(child(list, 0, four), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, four)), four);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BuslineDetailActivity detail = Robolectric.buildActivity(BuslineDetailActivity.class, intent).setup().get();
		assertEquals("4路", ((TextView) detail.findViewById(R.id.buslineNameTextView)).getText().toString());
		assertEquals("南门 - 时代广场", ((TextView) detail.findViewById(R.id.buslineDescriptionTextView)).getText().toString());
		// The extra info line starts with the route text, whatever follows it.
		assertTrue(((TextView) detail.findViewById(R.id.buslineMoreInfo)).getText().toString().startsWith("南门-时代广场"));
	}

	@Test
	public void offlineStopToStopListsDirectLinesBeforeTransfers() {
		downloadSuzhou();
		StopStopQueryActivity screen = Robolectric.buildActivity(StopStopQueryActivity.class).setup().get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		((CheckBox) screen.findViewById(R.id.offline_station_station_query)).setChecked(true);
		((TextView) screen.findViewById(R.id.fromStationInput)).setText("石湖");
		((TextView) screen.findViewById(R.id.toStationInput)).setText("时代广场");
		search(screen, R.id.stationStaionSearchBtn, list, 1);
		// A single plan that rides 5路 and changes to 4路.
		assertEquals("5路 > 4路", groupName(list, 0));
		String plan = ((TextView) child(list, 0, 0).findViewById(R.id.stationItemName)).getText().toString();
		// The plan boards 5路 at 石湖, leaves it at 南门 and boards 4路 there.
		assertTrue(plan, plan.startsWith("* 5路\n     在石湖 上车\n") && plan.contains("在南门 下车\n* 4路\n     在南门 上车"));

		((TextView) screen.findViewById(R.id.fromStationInput)).setText("苏州火车站");
		((TextView) screen.findViewById(R.id.toStationInput)).setText("南门");
		// The number of plans is not fixed here, so the test clicks and waits for more than two
		// groups instead of calling search.
		screen.findViewById(R.id.stationStaionSearchBtn).performClick();
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 2);
		// Direct lines, whose names have no " > ", come before the first transfer plan, here the
		// third group.
		assertFalse(groupName(list, 0).contains(">"));
		assertFalse(groupName(list, 1).contains(">"));
		assertTrue(groupName(list, 2).contains(" > "));
	}

	@Test
	public void downloadReportsAMissingCityACutConnectionNoStorageAndNoNetwork() throws Exception {
		// A bare Activity is enough because downloadDialog is given the activity and the city
		// directly.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 010/beijing gets the unsupported-city message, not a download.
		UiUtil.downloadDialog(activity, "010", "beijing");
		confirmDownload("您所选择的城市暂不支持离线数据下载!");

		// the connection drops after 10 of 1000 bytes
		HttpServer cut = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		cut.createContext("/", exchange -> {
			// The declared length of 1000 makes the client expect more bytes than the 10 sent
			// before close, so the download fails midway.
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[10]);
			exchange.close();
		});
		cut.start();
		// Only this test changes downloadUrl; startServer sets it again for the next test.
		CityLocation.downloadUrl = "http://localhost:" + cut.getAddress().getPort() + "/citybus/download/";
		UiUtil.downloadDialog(activity, "0512", "suzhou");
		confirmDownload("下载文件时出错!");
		cut.stop(0);

		// With the server down and no active network, the prompt reports that the network is
		// unavailable.
		server.stop(0);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		UiUtil.downloadDialog(activity, "0512", "suzhou");
		confirmDownload("网络不可用，请检查网络设置");

		// Network is still null here, yet the storage message is expected, so storage is checked
		// before the network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UiUtil.downloadDialog(activity, "0512", "suzhou");
		confirmDownload("外部存储不可用!");
	}
}
