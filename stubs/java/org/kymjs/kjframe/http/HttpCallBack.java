// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.http;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Callbacks of a request, all on the main thread: onLoading (downloads), then onSuccess or
 * onFailure, then onFinish. The onSuccess forms hand on to each other, headers form
 * first, so whichever one a caller overrides gets the reply.
 */
public abstract class HttpCallBack {

	public void onLoading(long count, long current) {
	}

	/** Headers are looked up ignoring case. */
	public void onSuccess(Map<String, String> headers, byte[] t) {
		onSuccess(t);
	}

	public void onSuccess(byte[] t) {
		onSuccess(new String(t, Charset.forName("UTF-8")));
	}

	public void onSuccess(String t) {
	}

	/** errorNo is the HTTP status of a non-2xx reply, or -1 when no reply came. */
	public void onFailure(int errorNo, String strMsg) {
	}

	public void onFinish() {
	}
}
