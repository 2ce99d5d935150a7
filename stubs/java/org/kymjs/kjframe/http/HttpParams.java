// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** Request headers, form fields (post) and a JSON body (jsonPost). Null values are not sent. */
public class HttpParams {
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	String json;

	public void putHeaders(String key, String value) {
		headers.put(key, value);
	}

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public void put(String key, int value) {
		fields.put(key, String.valueOf(value));
	}

	public void putJsonParams(String json) {
		this.json = json;
	}
}
