// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * One request sent by KJHttp through OkHttp, off the main thread. The callbacks are posted to the
 * main thread. With useCache a fresh cached reply (key: the URL) is delivered without a network
 * call, and a new 2xx reply is stored for config.cacheTime minutes.
 */
public class Request {
	public static final String GET = "GET", FORM = "FORM", JSON = "JSON";
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private final String method;
	private final String url;
	private final HttpParams params;
	private final boolean useCache;
	private final HttpConfig config;
	private final String storeFile;
	private final HttpCallBack callBack;

	/** storeFile: where a GET writes its reply (download), or null. */
	public Request(String method, String url, HttpParams params, boolean useCache,
			HttpConfig config, String storeFile, HttpCallBack callBack) {
		this.method = method;
		this.url = url;
		this.params = params == null ? new HttpParams() : params;
		this.useCache = useCache;
		this.config = config;
		this.storeFile = storeFile;
		this.callBack = callBack;
	}

	/** The key the reply is cached under: the URL. */
	public String getCacheKey() {
		return url;
	}

	public Request start() {
		if (useCache && HttpConfig.mCache.get(url, true) != null) {
			// Checked again on the main thread, so an invalidate right after the call still sends
			// this request to the network.
			post(new Runnable() {
				public void run() {
					byte[] cached = HttpConfig.mCache.get(url, true);
					if (cached != null) {
						callBack.onSuccess(new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER), cached);
						callBack.onFinish();
					} else {
						send();
					}
				}
			});
		} else {
			send();
		}
		return this;
	}

	private void send() {
		com.squareup.okhttp.Request request;
		try {
			com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(url);
			for (Map.Entry<String, String> h : params.headers.entrySet()) {
				if (h.getValue() != null) {
					builder.addHeader(h.getKey(), h.getValue());
				}
			}
			if (JSON.equals(method)) {
				builder.post(params.json == null ? RequestBody.create(null, new byte[0])
						: RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.json));
			} else if (FORM.equals(method)) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> f : params.fields.entrySet()) {
					if (f.getValue() != null) {
						body.append(body.length() == 0 ? "" : "&").append(f.getKey()).append('=').append(f.getValue());
					}
				}
				builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),
						body.toString()));
			} else if (storeFile != null) {
				builder.header("Accept-Encoding", "identity");
			}
			request = builder.build();
		} catch (IllegalArgumentException e) { // bad URL or header value
			finish(-1, String.valueOf(e.getMessage()), null, null);
			return;
		}
		OkHttpClient client = CLIENT.clone();
		client.setConnectTimeout(HttpConfig.TIMEOUT, TimeUnit.MILLISECONDS);
		client.setReadTimeout(HttpConfig.TIMEOUT, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(HttpConfig.TIMEOUT, TimeUnit.MILLISECONDS);
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(com.squareup.okhttp.Request request, IOException e) {
				finish(-1, String.valueOf(e.getMessage()), null, null);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						response.body().close();
						finish(response.code(), response.message(), null, null);
						return;
					}
					byte[] data = storeFile == null ? response.body().bytes() : download(response);
					if (useCache && config.cacheTime > 0) {
						HttpConfig.mCache.put(url, data, config.cacheTime * 60000L);
					}
					Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
					Headers h = response.headers();
					for (int i = 0; i < h.size(); i++) {
						headers.put(h.name(i), h.value(i));
					}
					finish(0, null, headers, data);
				} catch (IOException e) {
					finish(-1, String.valueOf(e.getMessage()), null, null);
				}
			}
		});
	}

	/** Writes the body to storeFile with onLoading progress; the body handed on is empty. */
	private byte[] download(Response response) throws IOException {
		long total = response.body().contentLength();
		File file = new File(storeFile);
		long done = 0, lastPost = 0;
		try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				if (SystemClock.uptimeMillis() - lastPost >= 100) {
					lastPost = SystemClock.uptimeMillis();
					loading(total, done);
				}
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		}
		loading(total, done);
		return new byte[0];
	}

	private void loading(final long count, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void finish(final int errorNo, final String msg, final Map<String, String> headers, final byte[] data) {
		post(new Runnable() {
			public void run() {
				if (data != null) {
					callBack.onSuccess(headers, data);
				} else {
					callBack.onFailure(errorNo, msg);
				}
				callBack.onFinish();
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
