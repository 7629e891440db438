/*
 * Tests the offline search service against a small city data file written before each test. It
 * checks which lines init keeps, how stop lookup groups lines by stop, and direct and one-transfer
 * routes between stops. Each search fills a ServiceContext with name/value inputs, calls one of
 * the three service methods and reads the result list stored under the given key.
 */
package com.dorvolor.android.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvolor.android.citybus.api.ServiceContext;
import com.dorvolor.android.citybus.api.impl.LocalSearchServiceImpl;
import com.dorvolor.android.citybus.pojo.AreaInfo;
import com.dorvolor.android.citybus.pojo.Bus;
import com.dorvolor.android.citybus.pojo.BusLineStation;
import com.dorvolor.android.citybus.pojo.Segment;
import com.dorvolor.android.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(CityBusTestRunner.class)
public class LocalSearchServiceImplTest {

	private final LocalSearchServiceImpl service = new LocalSearchServiceImpl();

	@Before
	public void writeCityData() throws Exception {
		// The service locates its data from these values: the file written below is
		// citybus/test_0001.txt, and a later test sets cityEnName to "none" so that it points at
		// no file.
		CityLocation.cityCode = "0001";
		CityLocation.cityEnName = "test";
		File file = FileUtil.getSDFile("citybus/test_0001.txt");
		file.getParentFile().mkdirs();
		// The rows include one starting with '.', one with a doubled space, one with no colon and
		// one with no braces; the tests expect only lines A and B to be kept, with a single
		// direction of A.
		Files.write(file.toPath(), String.join("\n",
				".A路↑ 甲-乙:x 1 2 3 公司 {城} 注释行",
				"A路↑ 甲-乙-丙-丁:x 05:00-22:00 10分钟 2元 公司A {城} A路上行",
				"A路↓ 丁-丙-乙-甲:x 05:00-22:00 10分钟 2元 公司A {城} A路下行",
				"B路 丙-戊-己:x {城} B路说明",
				"C路  甲-己:x 05:00 1 2元 公司C {城} 两个空格",
				"D路 甲-庚 05:00 1 2 3 {城} 没有冒号",
				"E路 甲-辛:x 5 6 7 8 没有大括号").getBytes("UTF-8"));
		service.init();
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> search(String key, Object... inputs) {
		ServiceContext ctx = new ServiceContext();
		for (int i = 0; i < inputs.length; i += 2) {
			ctx.put((String) inputs[i], inputs[i + 1]);
		}
		if (key.equals("busLineStations")) {
			service.getLine(ctx);
		} else if (key.equals("areaInfos")) {
			service.getStation(ctx);
		} else {
			service.getInterStation(ctx);
		}
		return (List<T>) ctx.get(key);
	}

	@Test
	public void initSkipsMalformedLinesAndKeepsOneDirection() {
		assertTrue(service.isSupport());
		List<BusLineStation> all = search("busLineStations", "busline", "");
		// Of the seven rows, only one direction of A plus B are expected, which gives 2.
		assertEquals(2, all.size());
		List<BusLineStation> a = search("busLineStations", "busline", "A");
		assertEquals(1, a.size());
		assertEquals("A路(甲--丁)", a.get(0).getBusLine().getName());
		assertEquals("-1", a.get(0).getBusLine().getLineCode());
		assertEquals("A路上行", a.get(0).getBusLine().getDescription());
		assertEquals(4, a.get(0).getStations().get(3).getStationNum());

		// Pointing at a missing file turns support off and empties the results.
		CityLocation.cityEnName = "none";
		service.init();
		assertFalse(service.isSupport());
		assertTrue(search("busLineStations", "busline", "").isEmpty());
	}

	@Test
	public void getStationGroupsLinesByTheMatchingStop() {
		List<AreaInfo> areas = search("areaInfos", "station", "丙");
		assertEquals(1, areas.size());
		assertEquals("丙", areas.get(0).getName());
		assertEquals(2, areas.get(0).getBusList().size());
		// The two lines at 丙 are A and B in no fixed order: index 0 is used when its name is A路a,
		// otherwise index 1.
		assertEquals("甲-乙-丙-丁", areas.get(0).getBusList().get(
				areas.get(0).getBusList().get(0).getName().equals("A路a") ? 0 : 1).getStations());
	}

	@Test
	public void getInterStationFindsDirectLinesAndTransfersWithPassedStops() {
		List<Bus> direct = search("stationBuss", "fromStation", "甲", "toStation", "丁");
		assertEquals(1, direct.size());
		assertEquals("A路", direct.get(0).getName());

		List<Bus> transfer = search("stationBuss", "fromStation", "甲", "toStation", "己");
		assertEquals(1, transfer.size());
		assertEquals("A路 > B路", transfer.get(0).getName());
		// The transfer is split at 丙, the stop both lines share; the expected counts and
		// passed-stop names pin the format of each segment.
		Segment first = transfer.get(0).getSegmentList().get(0);
		Segment second = transfer.get(0).getSegmentList().get(1);
		assertEquals("丙", first.getEndName());
		assertEquals("3", first.getPassDepotCount());
		assertEquals("甲,乙,", first.getPassDepotName());
		assertEquals("丙", second.getStartName());
		assertEquals("2", second.getPassDepotCount());
		assertEquals("丙,戊,", second.getPassDepotName());

		// 庚 appears only in the row without a colon, so no route reaches it.
		assertTrue(search("stationBuss", "fromStation", "甲", "toStation", "庚").isEmpty());
	}
}
