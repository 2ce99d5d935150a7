// Stand-in for the download library's DownloadTaskIDCreator: names a task added without an id.
package com.xckevin.download;

public interface DownloadTaskIDCreator {
	String createId(DownloadTask task);
}
