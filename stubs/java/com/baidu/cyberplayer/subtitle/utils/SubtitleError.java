// Stand-in for the Baidu player's subtitle error: a code and a message.
package com.baidu.cyberplayer.subtitle.utils;

public class SubtitleError {
	public int errorCode;
	public String errorMsg;
}
