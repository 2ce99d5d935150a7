/*
 * Callback interface that takes an int status and returns an int result.
 */
package cn.com.calvonix.mlearn.video;

public interface StatusListener {
	
	int notifyStatus(int status);
	
}
