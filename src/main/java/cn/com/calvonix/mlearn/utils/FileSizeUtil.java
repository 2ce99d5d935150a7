/*
 * Adds up file sizes recursively and formats the total with two decimals in the largest unit the
 * total reaches.
 */
package cn.com.calvonix.mlearn.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

	/**
	 * Size of the file, or of everything under the folder, with a unit picked from B, KB, MB and
	 * GB: 1536 bytes give "1.50KB". A missing path gives "0B".
	 */
	public static String getAutoFileOrFilesSize(String path) {
		long size = path == null ? 0 : getSize(new File(path));
		DecimalFormat df = new DecimalFormat("0.00");
		// Units step by 1024, so 1048575 bytes is still KB and prints as "1024.00KB".
		if (size < 1024L) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file and for a path that does not exist or cannot be
		// listed, so these count as their length or as 0.
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
