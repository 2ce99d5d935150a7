// Stand-in for the download library's DownloadTask: one file to fetch, with its state and progress.
package com.xckevin.download;

public class DownloadTask {
	public static final int STATUS_PENDDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_CANCELED = 8;
	public static final int STATUS_FINISHED = 16;
	public static final int STATUS_ERROR = 32;

	private String id;
	private String url;
	private String name;
	private String courseId;
	// Set by DownloadManager; read from other threads while the download runs.
	volatile String path;
	volatile String mimeType;
	volatile int status = STATUS_PENDDING;
	volatile long finishedSize;
	volatile long totalSize;
	volatile long speed;
	/** Held by the worker for a whole run, so a resumed run starts only after the paused one left. */
	final Object runLock = new Object();
	DownloadListener listener;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getDownloadSavePath() {
		return path;
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getStatus() {
		return status;
	}

	public long getDownloadFinishedSize() {
		return finishedSize;
	}

	public long getDownloadTotalSize() {
		return totalSize;
	}

	public long getDownloadSpeed() {
		return speed;
	}

	/** Tasks are the same task when their ids are equal. */
	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof DownloadTask && id != null && id.equals(((DownloadTask) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
