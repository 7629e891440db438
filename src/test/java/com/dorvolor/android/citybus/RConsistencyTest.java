package com.dorvolor.android.citybus;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Every resource that aapt packaged has the number that the checked-in R.java gives it.
 */
public class RConsistencyTest {

	@Test
	public void packagedIdsMatchTheCheckedInR() throws Exception {
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
			String[] f = line.split(" "); // int string app_name 0x7f080001
			int checkedIn = Class.forName(R.class.getName() + "$" + f[1]).getField(f[2]).getInt(null);
			assertEquals(f[1] + "/" + f[2], Integer.decode(f[3]).intValue(), checkedIn);
		}
	}
}
