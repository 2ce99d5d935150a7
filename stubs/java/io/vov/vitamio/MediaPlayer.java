// Stand-in for Vitamio's MediaPlayer: decodes nothing, plays by the clock and reports through its listeners.
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * prepareAsync posts onPrepared to the main thread; a started player plays by the clock for DURATION ms from
 * its position and then calls onCompletion; seekTo moves the position and, once prepared, posts onSeekComplete.
 */
public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	/** Length in ms of every video this player plays. */
	public static final long DURATION = 60000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnSeekCompleteListener onSeekComplete;
	private boolean prepared, playing, wantStart;
	private long position, startedAt;
	private float speed = 1f;

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		onSeekComplete = l;
	}

	public void prepareAsync() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				prepared = true;
				if (onPrepared != null) {
					onPrepared.onPrepared(MediaPlayer.this);
				}
				if (wantStart) {
					start();
				}
			}
		});
	}

	/** Plays once prepared; before that, playing starts as soon as it is prepared. */
	public void start() {
		wantStart = true;
		if (prepared && !playing) {
			startedAt = SystemClock.uptimeMillis();
			playing = true;
			scheduleEnd();
		}
	}

	public void pause() {
		wantStart = false;
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(end);
		}
	}

	public void seekTo(long msec) {
		position = Math.max(0, Math.min(msec, DURATION));
		startedAt = SystemClock.uptimeMillis();
		if (playing) {
			scheduleEnd();
		}
		if (prepared) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onSeekComplete != null) {
						onSeekComplete.onSeekComplete(MediaPlayer.this);
					}
				}
			});
		}
	}

	public void setPlaybackSpeed(float speed) {
		if (playing) {
			position = getCurrentPosition();
			startedAt = SystemClock.uptimeMillis();
		}
		this.speed = speed;
		if (playing) {
			scheduleEnd();
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Every video lasts DURATION here, whatever path was opened, unlike Vitamio, where getDuration
	 * gives the length of the opened media.
	 */
	public long getDuration() {
		return DURATION;
	}

	public long getCurrentPosition() {
		if (!playing) {
			return position;
		}
		// The position is only the elapsed clock time times the speed, capped at DURATION; Vitamio
		// reports where decoding has reached.
		return Math.min(DURATION, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
	}

	/** Stops for good: nothing more is reported. */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		prepared = playing = wantStart = false;
		position = 0;
	}

	private void scheduleEnd() {
		handler.removeCallbacks(end);
		handler.postAtTime(end, startedAt + (long) ((DURATION - position) / speed));
	}

	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			position = DURATION;
			playing = wantStart = false;
			if (onCompletion != null) {
				onCompletion.onCompletion(MediaPlayer.this);
			}
		}
	};
}
