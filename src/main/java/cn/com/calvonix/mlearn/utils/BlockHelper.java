/*
 * Reads block counts of the external storage root with StatFs and returns the sizes as display
 * strings in a map, formatted for the given context.
 */
package cn.com.calvonix.mlearn.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Space of the external storage, where downloads are kept.
 */
public class BlockHelper {

	private Context context;

	public BlockHelper(Context context) {
		this.context = context;
	}

	/**
	 * "totalStr" and "availStr" are formatted sizes; "progress" is the used part in percent (0 to
	 * 100) as an integer string.
	 */
	public Map<String, String> getMeBlock() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = sf.getBlockSize();
		// blockSize is a long, so the products are computed in long and large storage does not
		// overflow int.
		long total = blockSize * sf.getBlockCount();
		long avail = blockSize * sf.getAvailableBlocks();
		Map<String, String> block = new HashMap<String, String>();
		block.put("totalStr", Formatter.formatFileSize(context, total));
		block.put("availStr", Formatter.formatFileSize(context, avail));
		// Example: a total of 32 GB with 8 GB available gives progress 75; integer division rounds
		// down, and a total of 0 gives 0 instead of dividing by zero.
		block.put("progress", String.valueOf(total > 0 ? (total - avail) * 100 / total : 0));
		return block;
	}
}
