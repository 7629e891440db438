/*
 * Tests UiUtil.doAsync and ZipUtil.unZipFile. The doAsync calls all add what their callbacks
 * deliver to one list, and waitFor idles the main looper until the list grows. The zip test writes
 * a one-entry archive in a TemporaryFolder, unpacks it into the same folder, and checks that a
 * missing archive gives false.
 */
package com.dorvolor.android.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvolor.android.util.UiUtil;
import com.dorvolor.android.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(CityBusTestRunner.class)
public class UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void doAsyncDeliversTheResultOrTheError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Object> results = new ArrayList<Object>();
		// The short form takes a supplier and a result callback; 6 * 7 arrives boxed as Integer
		// 42.
		UiUtil.doAsync(activity, "…", () -> 6 * 7, results::add);
		TestSupport.waitFor(() -> results.size() == 1);
		assertEquals(42, results.get(0));

		IllegalStateException failure = new IllegalStateException("boom");
		// Both callbacks add to results, so the thrown exception must arrive as the same object.
		UiUtil.<Integer>doAsync(activity, "…", true, () -> {
			throw failure;
		}, results::add, results::add, false);
		TestSupport.waitFor(() -> results.size() == 2);
		assertEquals(failure, results.get(1));

		// a cancelable dialog closed by the finished task reports no cancellation
		UiUtil.<Integer>doAsync(activity, "…", true, () -> 7, results::add, results::add, true);
		// The wait accepts three or more items, but the exact list check then fails if anything
		// beyond 7 is reported.
		TestSupport.waitFor(() -> results.size() >= 3);
		assertEquals(Arrays.asList(42, failure, 7), results);
	}

	@Test
	public void unZipFileUnpacksEntriesOrReportsABrokenZip() throws Exception {
		File zip = folder.newFile("city.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry sits in a subfolder, so unpacking has to create sub/.
			out.putNextEntry(new ZipEntry("sub/suzhou_0512.txt"));
			out.write("1路 甲-乙:".getBytes("UTF-8"));
		}
		assertTrue(ZipUtil.unZipFile(zip.getPath(), folder.getRoot().getPath()));
		assertEquals("1路 甲-乙:", new String(Files.readAllBytes(new File(folder.getRoot(), "sub/suzhou_0512.txt").toPath()), "UTF-8"));

		// A missing archive gives false instead of throwing.
		assertFalse(ZipUtil.unZipFile(new File(folder.getRoot(), "missing.zip").getPath(), folder.getRoot().getPath()));
	}
}
