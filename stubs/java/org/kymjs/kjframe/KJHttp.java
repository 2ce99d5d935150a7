// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe;

import java.nio.charset.Charset;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.Request;

/**
 * HTTP client: requests run off the main thread and report to their HttpCallBack on the main
 * thread. Replies of requests made with useCache are kept in HttpConfig.mCache, keyed by URL.
 */
public class KJHttp {
	private final HttpConfig config;

	public KJHttp() {
		this(new HttpConfig());
	}

	public KJHttp(HttpConfig config) {
		this.config = config;
	}

	public HttpConfig getConfig() {
		return config;
	}

	/** POST of the params' JSON with their headers; always goes to the network. */
	public Request jsonPost(String url, HttpParams params, HttpCallBack callBack) {
		return jsonPost(url, params, false, callBack);
	}

	public Request jsonPost(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
		return new Request(Request.JSON, url, params, useCache, config, null, callBack).start();
	}

	/** Form POST of the params' fields as k=v&k=v, not URL-encoded. */
	public Request post(String url, HttpParams params, HttpCallBack callBack) {
		return new Request(Request.FORM, url, params, false, config, null, callBack).start();
	}

	public Request get(String url, HttpCallBack callBack) {
		return new Request(Request.GET, url, null, false, config, null, callBack).start();
	}

	/** GET written to storeFilePath, reporting onLoading(total, done). */
	public void download(String storeFilePath, String url, HttpCallBack callBack) {
		new Request(Request.GET, url, null, false, config, storeFilePath, callBack).start();
	}

	/** The stored reply for url, expired or not, or "" when none. */
	public String getStringCache(String url) {
		byte[] data = HttpConfig.mCache.get(url, false);
		return data == null ? "" : new String(data, Charset.forName("UTF-8"));
	}

	/** Replies are stored by URL alone, so the params do not change the lookup. */
	public String getStringCache(String url, HttpParams params) {
		return getStringCache(url);
	}

	public void removeCache(String url) {
		HttpConfig.mCache.remove(url);
	}

	public void cleanCache() {
		HttpConfig.mCache.clean();
	}
}
