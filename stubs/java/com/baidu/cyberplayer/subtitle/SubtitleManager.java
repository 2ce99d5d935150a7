// Stand-in for the Baidu player's subtitle manager: handed out by BVideoView; holds the subtitle error callback.
package com.baidu.cyberplayer.subtitle;

import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;

public class SubtitleManager {
	final SubtitleErrorCallback callback;

	public SubtitleManager(SubtitleErrorCallback callback) {
		this.callback = callback;
	}
}
