/*
 * Unpacks a zip archive entry by entry into a folder, creating the folders it needs and reporting
 * success as a boolean instead of throwing.
 */
package com.dorvolor.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	private static final String TAG = ZipUtil.class.getSimpleName();

	/**
	 * Unpacks every entry of the zip file into the folder; false when the zip cannot be read.
	 */
	public static boolean unZipFile(String zipFile, String folder) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
			try {
				byte[] buffer = new byte[4096];
				for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
					File file = new File(folder, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Creates the parent folder because a file entry can come before its folder
					// entry, or without one.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						// read returns -1 at the end of the current entry, not of the whole
						// archive.
						for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			return false;
		}
	}
}
