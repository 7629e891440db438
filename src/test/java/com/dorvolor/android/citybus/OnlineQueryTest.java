/*
 * Drives the three online query screens against the local HTTP server, which the app reaches
 * through TestSupport's relay. The static helpers search, groupName and child click a search
 * button and read rows built from the adapter, and OfflineTest uses them too. Each test gets a new
 * server. stopServer first waits until the relay counts no open connections, then stops the
 * server. Several tests set CityLocation.cityCode, which startServer resets for the next test.
 */
package com.dorvolor.android.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(CityBusTestRunner.class)
public class OnlineQueryTest {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		// Waits until every connection the app opened through the relay has closed before the
		// server goes away.
		TestSupport.waitForClosedConnections();
		server.stop(0);
	}

	/**
	 * Clicks the button, then idles the main looper until the adapter has exactly groups groups
	 * and no progress dialog shows. A wrong count therefore fails as a 15-second timeout, not as
	 * an assertion.
	 */
	static void search(android.app.Activity screen, int button, ExpandableListView list, int groups) {
		screen.findViewById(button).performClick();
		TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == groups && !progressShowing());
	}

	private static boolean progressShowing() {
		// True only while the latest dialog is a ProgressDialog that is still showing, so a result
		// count reached before the dialog closes is not taken.
		return ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestDialog().isShowing();
	}

	static String groupName(ExpandableListView list, int group) {
		// Builds a fresh group view from the adapter, so it works whether the group is expanded or
		// laid out.
		View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) view.findViewById(R.id.groupName)).getText().toString();
	}

	static View child(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	@Test
	public void lineQueryListsLinesAndComesBackAfterARestart() {
		// The controller is kept so the screen can be paused, stopped and destroyed later.
		ActivityController<BuslineQueryActivity> controller = Robolectric.buildActivity(BuslineQueryActivity.class).setup();
		BuslineQueryActivity screen = controller.get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		TextView input = screen.findViewById(R.id.stationInput);

		input.setText("1");
		search(screen, R.id.stationSearchBtn, list, 4);
		assertEquals("1路", groupName(list, 0));
		assertEquals("10路", groupName(list, 2));
		// Child 0 is the summary row and stations start at child 1, so 平门, the second stop in the
		// map extra, is child 2.
		assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0));
		View summary = child(list, 0, 0);
		assertEquals("早班:05：30 晚班:23:00  全长5.26公里  票价2.0元",
				((TextView) summary.findViewById(R.id.viewmap_header)).getText().toString());
		assertEquals("平门", ((TextView) child(list, 0, 2).findViewById(R.id.stationItemName)).getText().toString());
		summary.findViewById(R.id.viewmap_textview).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The xys extra is a flat list of x,y,name triples, each followed by a comma.
		assertTrue(map.getStringExtra("xys").startsWith("120.6107,31.3302,苏州火车站,120.6147,31.3226,平门,"));

		// A new instance shows the last input and its four results without searching, so the
		// screen persists its query across instances.
		controller.pause().stop().destroy();
		BuslineQueryActivity again = Robolectric.buildActivity(BuslineQueryActivity.class).setup().get();
		assertEquals("1", ((TextView) again.findViewById(R.id.stationInput)).getText().toString());
		ExpandableListView restored = again.findViewById(R.id.stationListView);
		assertEquals(4, restored.getExpandableListAdapter().getGroupCount());
		assertEquals("178路", groupName(restored, 3));
		((TextView) again.findViewById(R.id.stationInput)).setText("10路");
		search(again, R.id.stationSearchBtn, restored, 1);
		assertEquals("10路", groupName(restored, 0));
	}

	@Test
	public void lineQueryWarnsOnEmptyInputAndReportsNothingFoundAndFailures() {
		BuslineQueryActivity screen = Robolectric.buildActivity(BuslineQueryActivity.class).setup().get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		TextView input = screen.findViewById(R.id.stationInput);

		// Blank input shows the warning without a search; typing hides it again and leaves the
		// hint empty.
		input.setText("  ");
		screen.findViewById(R.id.stationSearchBtn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.stationInputWarning).getVisibility());
		input.setText("9");
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.stationInputWarning).getVisibility());
		assertEquals("", input.getHint().toString());

		input.setText("99");
		// No line matches "99", so nothing is listed and the not-found toast appears.
		search(screen, R.id.stationSearchBtn, list, 0);
		assertEquals("没有找到相关线路", ShadowToast.getTextOfLatestToast());

		// The server answers city 0999 with an error, which the screen reports as a server
		// exception.
		CityLocation.cityCode = "0999";
		search(screen, R.id.stationSearchBtn, list, 0);
		assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());

		// The relay still accepts connections, but its connection to the stopped server fails and
		// it closes the app's socket, so the query fails.
		server.stop(0);
		search(screen, R.id.stationSearchBtn, list, 0);
		assertEquals("查询出错，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopQueryGroupsLinesByStopAndATapOpensTheLine() {
		StopQueryActivity screen = Robolectric.buildActivity(StopQueryActivity.class).setup().get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		((TextView) screen.findViewById(R.id.stationInput)).setText("门");
		search(screen, R.id.stationSearchBtn, list, 4);
		assertEquals("南门", groupName(list, 1));
		// 南门, group 1, has four lines, and 4路 is its child 2.
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(1));
		View fourLine = child(list, 1, 2);
		assertEquals("4路", ((TextView) fourLine.findViewById(R.id.childBusLineName)).getText().toString());

		list.expandGroup(1);
		list.performItemClick(fourLine, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 2);
		// The detail screen starts only after background work, so the test polls for the started
		// intent before taking it.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BuslineDetailActivity detail = Robolectric.buildActivity(BuslineDetailActivity.class, intent).setup().get();
		assertEquals("4路", ((TextView) detail.findViewById(R.id.buslineNameTextView)).getText().toString());
		assertEquals("南门 - 时代广场", ((TextView) detail.findViewById(R.id.buslineDescriptionTextView)).getText().toString());
		assertEquals(7, ((android.widget.ListView) detail.findViewById(R.id.busStationListView)).getAdapter().getCount());
	}

	@Test
	public void stopQueryShowsTheServersFailureMessage() {
		StopQueryActivity screen = Robolectric.buildActivity(StopQueryActivity.class).setup().get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		// The code is set before typing, and the stop query shows the server's own message, not
		// the line query's generic one.
		CityLocation.cityCode = "0999";
		TextView input = screen.findViewById(R.id.stationInput);
		input.setText("门");
		assertEquals("", input.getHint().toString());
		search(screen, R.id.stationSearchBtn, list, 0);
		assertEquals("不支持该城市", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopToStopPlansFromTheFirstCandidatesAndReplansForAnother() {
		StopStopQueryActivity screen = Robolectric.buildActivity(StopStopQueryActivity.class).setup().get();
		ExpandableListView list = screen.findViewById(R.id.stationListView);
		TextView fromInput = screen.findViewById(R.id.fromStationInput);
		// A search with empty inputs sets the generic hint; typing and then clearing the from
		// field switches it to the start-stop hint.
		screen.findViewById(R.id.stationStaionSearchBtn).performClick();
		assertEquals("请输入站点名称", fromInput.getHint().toString());
		fromInput.setText("平");
		fromInput.setText("");
		assertEquals("请输入起点站", fromInput.getHint().toString());
		fromInput.setText("门");
		((TextView) screen.findViewById(R.id.toStationInput)).setText("时代广场");
		// "门" matches several stops; the plan uses the first candidate, 平门, and shows it in
		// fromSelectArea.
		search(screen, R.id.stationStaionSearchBtn, list, 1);
		assertEquals("1路  > 4路", groupName(list, 0));
		TextView from = screen.findViewById(R.id.fromSelectArea);
		assertEquals("平门", from.getText().toString());
		String plan = ((TextView) child(list, 0, 0).findViewById(R.id.stationItemName)).getText().toString();
		assertTrue(plan, plan.contains("在平门 上车") && plan.contains("在南门 下车") && plan.contains("终点 ：时代广场"));

		// A new adapter, compared by identity, is the sign that the re-plan has finished.
		ExpandableListAdapter before = list.getExpandableListAdapter();
		from.performClick();
		// Item 1 of the candidate dialog is 南门, from which 4路 goes directly.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != before);
		assertEquals("南门", from.getText().toString());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("4路", groupName(list, 0));
	}
}
