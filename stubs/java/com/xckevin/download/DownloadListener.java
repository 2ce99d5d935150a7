// Stand-in for the download library's DownloadListener: told of a task's progress, on the main thread.
package com.xckevin.download;

public interface DownloadListener {
	void onDownloadStart(DownloadTask task);

	void onDownloadUpdated(DownloadTask task, long finishedSize, long trafficSpeed);

	void onDownloadPaused(DownloadTask task);

	void onDownloadResumed(DownloadTask task);

	void onDownloadSuccessed(DownloadTask task);

	void onDownloadCanceled(DownloadTask task);

	void onDownloadFailed(DownloadTask task);

	void onDownloadRetry(DownloadTask task);
}
