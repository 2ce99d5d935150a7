// Stand-in for the Baidu player's subtitle manager: handed out by BVideoView.
package com.baidu.cyberplayer.subtitle;

public class SubtitleManager {
}
