// Stand-in for the Baidu player's subtitle error callback.
package com.baidu.cyberplayer.subtitle.utils;

public interface SubtitleErrorCallback {
	void onSubtitleError(SubtitleError error);
}
