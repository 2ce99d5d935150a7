// Stand-in for the Baidu player's video view: renders nothing, plays by the clock and reports through its listeners.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.baidu.cyberplayer.subtitle.SubtitleManager;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;

/**
 * start() prepares the path it was given (onPrepared, posted to the main thread) and plays by the clock for
 * DURATION ms from the seek position; reaching the end calls onCompletion. stopPlayback ends a started
 * playback at once through onError(-1, 0), and a stopped view reports position 0.
 */
public class BVideoView extends View {
	/** Length in ms of every video this view plays. */
	private static final int DURATION = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private String path;
	private volatile boolean started, playing;
	private volatile int position;
	private volatile long startedAt;

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	public BVideoView(Context context) {
		super(context);
	}

	public static void setAKSK(String accessKey, String secretKey) {
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	/**
	 * The listener is dropped in this stub, so no info events such as buffering reach the app,
	 * unlike the real player.
	 */
	public void setOnInfoListener(OnInfoListener l) {
	}

	/**
	 * The controller is not attached in this stub, so its previous and next buttons never drive
	 * playback; the real player ties the controller to the view.
	 */
	public void setMediaController(BMediaController controller) {
	}

	public void setDecodeMode(int mode) {
	}

	public void showCacheInfo(boolean show) {
	}

	public SubtitleManager getSubtitlePlayManger(SubtitleErrorCallback callback) {
		return new SubtitleManager();
	}

	/** Sets the source to play from its start. */
	public void setVideoPath(String path) {
		this.path = path;
		position = 0;
	}

	public void seekTo(int msec) {
		position = Math.max(0, Math.min(msec, DURATION));
		startedAt = SystemClock.uptimeMillis();
		if (playing) {
			scheduleEnd();
		}
	}

	/** Prepares the path asynchronously, then plays from the last seek position. */
	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (path == null || path.length() == 0) {
					started = false;
					if (onError != null) {
						onError.onError(1, 0);
					}
					return;
				}
				startedAt = SystemClock.uptimeMillis();
				playing = true;
				scheduleEnd();
				if (onPrepared != null) {
					onPrepared.onPrepared();
				}
			}
		});
	}

	public void stopPlayback() {
		handler.removeCallbacksAndMessages(null);
		boolean wasStarted = started;
		started = false;
		playing = false;
		position = 0;
		if (wasStarted && onError != null) {
			onError.onError(-1, 0);
		}
	}

	public int getCurrentPosition() {
		if (!playing) {
			return position;
		}
		return (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
	}

	public int getDuration() {
		return DURATION;
	}

	private void scheduleEnd() {
		handler.removeCallbacks(end);
		handler.postAtTime(end, startedAt + DURATION - position);
	}

	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			position = DURATION;
			playing = false;
			started = false;
			if (onCompletion != null) {
				onCompletion.onCompletion();
			}
		}
	};
}
