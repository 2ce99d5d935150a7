// Stand-in for Vitamio's VideoView: renders nothing; plays its path through a stand-in MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Opens the path it is given in a stand-in MediaPlayer (prepared on the main thread, playing by the clock)
 * and hands that player's callbacks to its listeners. stopPlayback releases the player; a later start()
 * opens the path again.
 */
public class VideoView extends View {
	private String path;
	private MediaPlayer mp;
	private long seekWhenOpened;
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnSeekCompleteListener onSeekComplete;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		this.path = path;
		open();
	}

	public void setVideoURI(Uri uri) {
		setVideoPath(uri.toString());
	}

	private void open() {
		if (mp != null) {
			mp.release();
		}
		mp = new MediaPlayer();
		mp.setOnPreparedListener(onPrepared);
		mp.setOnCompletionListener(onCompletion);
		mp.setOnSeekCompleteListener(onSeekComplete);
		mp.seekTo(seekWhenOpened);
		seekWhenOpened = 0;
		mp.prepareAsync();
	}

	/**
	 * Ignored here; Vitamio's VideoView attaches and shows the controller.
	 */
	public void setMediaController(MediaController controller) {
	}

	/**
	 * Ignored, so no info or buffering events ever arrive, unlike Vitamio.
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
		if (mp != null) {
			mp.setOnPreparedListener(l);
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletion = l;
		if (mp != null) {
			mp.setOnCompletionListener(l);
		}
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		onSeekComplete = l;
		if (mp != null) {
			mp.setOnSeekCompleteListener(l);
		}
	}

	public boolean isPlaying() {
		return mp != null && mp.isPlaying();
	}

	public void start() {
		if (mp == null && path != null) {
			open();
		}
		if (mp != null) {
			mp.start();
		}
	}

	public void pause() {
		if (mp != null) {
			mp.pause();
		}
	}

	public void seekTo(long msec) {
		if (mp != null) {
			mp.seekTo(msec);
		} else {
			seekWhenOpened = msec;
		}
	}

	public long getDuration() {
		// A fixed length; Vitamio's VideoView reports the opened video's duration.
		return MediaPlayer.DURATION;
	}

	public long getCurrentPosition() {
		return mp == null ? 0 : mp.getCurrentPosition();
	}

	public void stopPlayback() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	/**
	 * Does nothing here; Vitamio scales the video to the layout.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
	}
}
