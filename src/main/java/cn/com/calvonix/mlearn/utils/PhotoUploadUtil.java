/*
 * A process-wide singleton that posts a file with form fields as multipart/form-data. uploadFile
 * captures the current listener and, on a new thread, reads the whole stream into memory. post
 * builds the body as one header block, the file bytes and a closing boundary, and sends it with a
 * fixed length. Every listener call is posted to the main-thread handler in order: initUpload with
 * the size, onUploadProcess after each 8192-byte chunk, then one onUploadDone; failures before
 * sending give only onUploadDone.
 */
package cn.com.calvonix.mlearn.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Uploads a file as multipart/form-data on a worker thread. The listener is told on the main
 * thread: responseCode 1 is success; otherwise it is the server's status, the HTTP code or -1,
 * with the server's msg or the error text as message.
 */
public class PhotoUploadUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Created lazily under the class lock in getInstance, so concurrent first calls share one
	 * instance.
	 */
	private static PhotoUploadUtil instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by all uploads; setting it affects only uploads started afterwards, since each upload
	 * captures it.
	 */
	private OnUploadProcessListener listener;

	public static synchronized PhotoUploadUtil getInstance() {
		if (instance == null) {
			instance = new PhotoUploadUtil();
		}
		return instance;
	}

	private PhotoUploadUtil() {
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends params as form fields and the stream as part fileKey named fileName. The listener set
	 * at this call gets the result.
	 */
	public void uploadFile(final InputStream is, final String fileName, final String fileKey,
			final String requestUrl, final Map<String, String> params) {
		// Captured now, so a listener set for a later upload does not get this upload's results.
		final OnUploadProcessListener l = listener;
		new Thread() {
			@Override
			public void run() {
				// A null stream is reported as -1 with a fixed message, and no request is made.
				if (is == null) {
					done(l, -1, "文件不存在");
					return;
				}
				try {
					// readAll closes the stream even when reading fails, so the caller hands its
					// stream over.
					post(l, readAll(is), fileName, fileKey, requestUrl, params);
				} catch (Exception e) {
					// Any exception, from the network or from reading, ends with code -1 and the
					// exception's message, or its toString when the message is null.
					done(l, -1, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}
		}.start();
	}

	private void post(final OnUploadProcessListener l, byte[] file, String fileName, String fileKey,
			String requestUrl, Map<String, String> params) throws Exception {
		// A random UUID serves as the boundary, so it is very unlikely to occur in the file or the
		// field values.
		String boundary = UUID.randomUUID().toString();
		StringBuilder head = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(p.getKey()).append("\"\r\n\r\n").append(p.getValue()).append("\r\n");
			}
		}
		// The part's Content-Type is guessed from the file name, e.g. a.jpg gives image/jpeg;
		// unknown names fall back to application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(fileName);
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(fileKey).append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: ")
				.append(type != null ? type : "application/octet-stream").append("\r\n\r\n");
		byte[] headBytes = head.toString().getBytes(UTF8);
		byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(UTF8);

		final int fileSize = file.length;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.initUpload(fileSize);
			}
		});
		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed-length mode needs the exact byte count, which is why the head and tail are
			// encoded to bytes first; it also makes the connection stream the body instead of
			// buffering it.
			conn.setFixedLengthStreamingMode(headBytes.length + file.length + tailBytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			for (int off = 0; off < file.length; off += 8192) {
				out.write(file, off, Math.min(8192, file.length - off));
				// Example: a 20000-byte file reports 8192, 16384 and 20000.
				final int sent = Math.min(off + 8192, file.length);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (l != null) l.onUploadProcess(sent);
					}
				});
			}
			out.write(tailBytes);
			out.close();
			int code = conn.getResponseCode();
			// Any code other than 200 ends the upload with that code and the reason phrase as the
			// message.
			if (code != HttpURLConnection.HTTP_OK) {
				done(l, code, conn.getResponseMessage());
				return;
			}
			String body = new String(readAll(conn.getInputStream()), UTF8);
			// A JSON reply decides by its status; any other 200 reply is success.
			JSONObject obj = null;
			// A body that is not JSON makes parseJSONObject throw, which only leaves obj null.
			try {
				obj = EscapeUnescapeHelper.parseJSONObject(body);
			} catch (Exception e) {
			}
			if (obj != null && obj.has("status")) {
				// The server's status becomes the result code, or 0 when it is not a number.
				done(l, obj.optInt("status", 0), obj.optString("msg"));
			} else {
				done(l, 1, body);
			}
		} finally {
			// disconnect runs after failures too; the exception still reaches the catch in
			// uploadFile.
			conn.disconnect();
		}
	}

	private void done(final OnUploadProcessListener l, final int responseCode, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onUploadDone(responseCode, message);
			}
		});
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Called only on the main thread; uploadSize is the total number of bytes sent so far, not the
	 * chunk size.
	 */
	public static interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
