// Stand-in for the download library's DownloadManager: real HTTP downloads into a save folder, kept across restarts.
package com.xckevin.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches each task's URL over HTTP on a background thread into the save folder, keeps the tasks in a
 * JSON file in the app's files dir across restarts, and tells each task's listener on the main thread.
 */
public class DownloadManager {
	private static final int START = 0, UPDATED = 1, PAUSED = 2, RESUMED = 3, SUCCESS = 4, CANCELED = 5,
			FAILED = 6, RETRY = 7;
	private static final DownloadManager instance = new DownloadManager();

	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private final ExecutorService pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "download");
			t.setDaemon(true);
			return t;
		}
	});
	private File saveFolder;
	private File store;
	private DownloadTaskIDCreator idCreator;

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * Sets the folder files are saved in and the creator naming tasks that come without an id, and
	 * loads the tasks kept in the app's files dir. Unfinished tasks come back paused.
	 */
	public synchronized void init(Context context, File saveFolder, DownloadTaskIDCreator idCreator) {
		this.saveFolder = saveFolder;
		this.idCreator = idCreator;
		saveFolder.mkdirs();
		store = new File(context.getFilesDir(), "download_tasks.json");
		tasks.clear();
		if (!store.exists()) {
			return;
		}
		try {
			byte[] b = new byte[(int) store.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(store));
			in.readFully(b);
			in.close();
			JSONArray a = new JSONArray(new String(b, "UTF-8"));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				DownloadTask t = new DownloadTask();
				t.setId(o.optString("id", null));
				t.setUrl(o.optString("url", null));
				t.setName(o.optString("name", null));
				t.setCourseId(o.optString("courseId", null));
				t.path = o.optString("path", null);
				t.mimeType = o.optString("mimeType", null);
				t.status = o.optInt("status");
				t.totalSize = o.optLong("totalSize");
				t.finishedSize = o.optLong("finishedSize");
				if (t.status == DownloadTask.STATUS_RUNNING || t.status == DownloadTask.STATUS_PENDDING) {
					t.status = DownloadTask.STATUS_PAUSED;
				}
				if (t.status != DownloadTask.STATUS_FINISHED && t.path != null) {
					t.finishedSize = new File(t.path).length();
				}
				tasks.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a download. A task keeps the id its caller set; only a task without one is named by the
	 * id creator. Adding a known id again resumes that task if it is paused or failed.
	 */
	public void addDownloadTask(DownloadTask task, DownloadListener listener) {
		if (task.getId() == null || task.getId().length() == 0) {
			task.setId(idCreator != null ? idCreator.createId(task) : task.getUrl());
		}
		synchronized (this) {
			DownloadTask old = findDownloadTaskById(task.getId());
			if (old != null) {
				old.listener = listener;
				resumeDownload(old);
				return;
			}
			File file = new File(saveFolder, fileName(task));
			file.delete();
			task.path = file.getAbsolutePath();
			task.status = DownloadTask.STATUS_PENDDING;
			task.listener = listener;
			tasks.add(task);
			save();
		}
		submit(task);
	}

	public void pauseDownload(DownloadTask task) {
		DownloadTask t = live(task);
		if (t != null && (t.status == DownloadTask.STATUS_RUNNING || t.status == DownloadTask.STATUS_PENDDING)) {
			t.status = DownloadTask.STATUS_PAUSED;
			t.speed = 0;
			save();
			post(t, PAUSED);
		}
	}

	public void resumeDownload(DownloadTask task) {
		DownloadTask t = live(task);
		if (t != null && (t.status == DownloadTask.STATUS_PAUSED || t.status == DownloadTask.STATUS_ERROR)) {
			t.status = DownloadTask.STATUS_PENDDING;
			save();
			post(t, RESUMED);
			submit(t);
		}
	}

	/** Stops the download; the task and its partial file stay until deleted. */
	public void cancelDownload(DownloadTask task) {
		DownloadTask t = live(task);
		if (t != null && t.status != DownloadTask.STATUS_FINISHED && t.status != DownloadTask.STATUS_CANCELED) {
			t.status = DownloadTask.STATUS_CANCELED;
			t.speed = 0;
			save();
			post(t, CANCELED);
		}
	}

	/** Forgets the task and deletes its file. */
	public void deleteByDownloadTask(DownloadTask task) {
		DownloadTask t = live(task);
		if (t == null) {
			return;
		}
		if (t.status != DownloadTask.STATUS_FINISHED) {
			t.status = DownloadTask.STATUS_CANCELED;
		}
		synchronized (this) {
			tasks.remove(t);
			save();
		}
		if (t.path != null) {
			new File(t.path).delete();
		}
	}

	public synchronized DownloadTask findDownloadTaskById(String id) {
		for (DownloadTask t : tasks) {
			if (t.getId() != null && t.getId().equals(id)) {
				return t;
			}
		}
		return null;
	}

	public synchronized List<DownloadTask> getAllDownloadTask() {
		return new ArrayList<DownloadTask>(tasks);
	}

	private DownloadTask live(DownloadTask task) {
		return task == null ? null : findDownloadTaskById(task.getId());
	}

	private String fileName(DownloadTask task) {
		String name = task.getId().replaceAll("[^\\w.-]", "_");
		String url = task.getUrl() == null ? "" : task.getUrl().replaceAll("[?#].*", "");
		String ext = url.substring(url.lastIndexOf('/') + 1);
		ext = ext.substring(ext.lastIndexOf('.') + 1);
		if (ext.matches("\\w{1,5}") && !url.endsWith("/" + ext) && !name.endsWith("." + ext)) {
			name += "." + ext;
		}
		return name;
	}

	private void submit(final DownloadTask task) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (task.runLock) {
					if (task.status != DownloadTask.STATUS_PENDDING) {
						return;
					}
					task.status = DownloadTask.STATUS_RUNNING;
					post(task, START);
					for (int tries = 0;; tries++) {
						try {
							fetch(task);
							return;
						} catch (Exception e) {
							if (task.status != DownloadTask.STATUS_RUNNING) {
								return;
							}
							if (tries > 0) {
								task.status = DownloadTask.STATUS_ERROR;
								task.speed = 0;
								save();
								post(task, FAILED);
								return;
							}
							post(task, RETRY);
						}
					}
				}
			}
		});
	}

	/** Fetches the rest of the task's file, going on from the bytes already saved. */
	private void fetch(DownloadTask task) throws Exception {
		File file = new File(task.path);
		long have = file.length();
		HttpURLConnection c = (HttpURLConnection) new URL(task.getUrl()).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (have > 0) {
				c.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			}
			int len = c.getContentLength();
			task.totalSize = len < 0 ? 0 : have + len;
			String type = c.getContentType();
			if (type == null) {
				type = URLConnection.guessContentTypeFromName(file.getName());
			}
			task.mimeType = type != null ? type : "application/octet-stream";
			task.finishedSize = have;
			in = c.getInputStream();
			out = new FileOutputStream(file, have > 0);
			byte[] buf = new byte[8192];
			long t0 = System.nanoTime(), b0 = have;
			int n = 0;
			while (task.status == DownloadTask.STATUS_RUNNING && (n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
				task.finishedSize += n;
				long dt = System.nanoTime() - t0;
				if (dt >= 500000000L) {
					task.speed = (task.finishedSize - b0) * 1000000000L / dt;
					t0 += dt;
					b0 = task.finishedSize;
					post(task, UPDATED);
				}
			}
			out.close();
			boolean whole = n < 0 || task.totalSize > 0 && task.finishedSize >= task.totalSize;
			if (whole && task.status != DownloadTask.STATUS_CANCELED) {
				if (task.totalSize == 0) {
					task.totalSize = task.finishedSize;
				}
				task.status = DownloadTask.STATUS_FINISHED;
				task.speed = 0;
				save();
				post(task, UPDATED);
				post(task, SUCCESS);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			c.disconnect();
		}
	}

	private synchronized void save() {
		if (store == null) {
			return;
		}
		try {
			JSONArray a = new JSONArray();
			for (DownloadTask t : tasks) {
				a.put(new JSONObject().put("id", t.getId()).put("url", t.getUrl()).put("name", t.getName())
						.put("courseId", t.getCourseId()).put("path", t.path).put("mimeType", t.mimeType)
						.put("status", t.status).put("totalSize", t.totalSize).put("finishedSize", t.finishedSize));
			}
			FileOutputStream out = new FileOutputStream(store);
			out.write(a.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void post(final DownloadTask t, final int what) {
		final DownloadListener l = t.listener;
		if (l == null) {
			return;
		}
		final long done = t.finishedSize, speed = t.speed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				switch (what) {
				case START:
					l.onDownloadStart(t);
					break;
				case UPDATED:
					l.onDownloadUpdated(t, done, speed);
					break;
				case PAUSED:
					l.onDownloadPaused(t);
					break;
				case RESUMED:
					l.onDownloadResumed(t);
					break;
				case SUCCESS:
					l.onDownloadSuccessed(t);
					break;
				case CANCELED:
					l.onDownloadCanceled(t);
					break;
				case FAILED:
					l.onDownloadFailed(t);
					break;
				case RETRY:
					l.onDownloadRetry(t);
					break;
				}
			}
		});
	}
}
