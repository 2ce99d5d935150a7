/*
 * Drops the KJHttp cache entry for a URL only while the network is available; offline, the cached
 * copy is kept.
 */
package cn.com.calvonix.mlearn.utils;

import android.content.Context;

import org.kymjs.kjframe.KJHttp;

public class CatcheHelper {

    public static void clearnCacheDataByUrl(String url, KJHttp kjh, Context context) {
        if (NetworkHelper.isNetworkAvailable(context)) {
            kjh.removeCache(url);
        }
    }
    
}
