// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.http;

/** Settings of a KJHttp. The timeout and the reply cache are shared by all instances. */
public class HttpConfig {
	/** Connect, write and read timeout in milliseconds. */
	public static int TIMEOUT = 10 * 1000;
	public static Cache mCache = new Cache();
	/** Minutes a reply fetched with useCache stays fresh; 0 stores nothing. */
	public int cacheTime = 5;
	public boolean useDelayCache;
}
