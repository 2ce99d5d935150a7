/*
 * Builds the path only; the folder is not created here and may not exist yet.
 */
package cn.com.calvonix.mlearn.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * The app's folder on external storage (mLearn), parent of mLearn/download.
	 */
	public static File getAppRootFile() {
		return new File(Environment.getExternalStorageDirectory(), "mLearn");
	}
}
