/*
 * Appends a JSON object to the given array in place and returns that same array.
 */
package cn.com.calvonix.mlearn.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {
	
	public static JSONArray addJsonObjectToArray(JSONArray jr, JSONObject jo) {
			jr.put(jo);
		return jr;
	}
	

}
