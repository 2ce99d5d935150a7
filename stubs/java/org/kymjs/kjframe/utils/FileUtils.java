// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.utils;

import java.io.File;

import android.os.Environment;

/** File helpers. */
public class FileUtils {

	/** The folder of that name on external storage, created when missing. */
	public static File getSaveFolder(String folderName) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		folder.mkdirs();
		return folder;
	}
}
