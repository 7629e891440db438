/*
 * Builds File objects from paths relative to the external storage root.
 */
package com.dorvolor.android.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files under the external storage root.
 */
public class FileUtil {

	/**
	 * The external storage root, with a trailing '/'.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";

	public static File getSDFile(String fileName) {
		return new File(SDPATH + fileName);
	}

	/**
	 * The result of mkdirs is not checked, so the returned directory may not exist when creating
	 * it failed.
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * createNewFile leaves an existing file as it is and throws IOException when the parent folder
	 * is missing.
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}
}
