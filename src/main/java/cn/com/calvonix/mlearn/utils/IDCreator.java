/*
 * Uses a task's URL as its download id, so tasks with the same URL get the same id.
 */
package cn.com.calvonix.mlearn.utils;

import com.xckevin.download.DownloadTask;
import com.xckevin.download.DownloadTaskIDCreator;

public class IDCreator implements DownloadTaskIDCreator {
	@Override
	public String createId(DownloadTask task) {
		return task.getUrl();
	}
}
