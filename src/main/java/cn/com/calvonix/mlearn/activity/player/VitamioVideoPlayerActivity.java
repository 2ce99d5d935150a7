/*
 * Plays a course video with the Vitamio VideoView, using a local file when the intent supplies one
 * and a remote URI otherwise, and reports learning progress through the parent activity. Player
 * callbacks drive the buffering overlay: a buffering start pauses playback and shows the spinner
 * and rate labels, and a buffering end restarts playback and hides them. The inherited mLastPos
 * field links the lifecycle to the player. onPause stores the current position, then onResume and
 * onPrepared seek back to it, and onSeekComplete starts playback once the seek lands.
 */
package cn.com.calvonix.mlearn.activity.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.kymjs.kjframe.utils.KJLoger;

public class VitamioVideoPlayerActivity extends
		AbstractVideoPlayerActivity implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener {

	private ProgressBar progressBar;
	private TextView downloadRateView, loadRateView;
	private VideoView mVideoView;
	private String videoTitle = null;
	private MediaController mediaController;
	/**
	 * Guards init so the layout, video source and listeners are set up once per instance; onCreate
	 * checks it before calling init.
	 */
	private boolean isInitialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isInitialized) {
			init();
		}

	}

	/**
	 * A non-empty "local_path" wins, so "remote_path" is only parsed when no local file is given.
	 * The activity registers itself for all five player callbacks before marking itself
	 * initialized.
	 */
	private void init() {
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.video_player_vitamio);
		imgGoback = (ImageView) findViewById(R.id.imgGoback);
		imgGoback.setOnClickListener(onClickBackListener);
		videoTitle = getIntent().getStringExtra("name");
		String remotePath = getIntent().getStringExtra("remote_path");
		String localPath = getIntent().getStringExtra("local_path");

		mVideoView = (VideoView) findViewById(R.id.vpVideoView);

		progressBar = (ProgressBar) findViewById(R.id.vpProgressBar);

		downloadRateView = (TextView) findViewById(R.id.vpDownloadRate);
		loadRateView = (TextView) findViewById(R.id.vpLoadRate);

		if (!Util.isEmpty(localPath)) {
			mVideoView.setVideoPath(localPath);
		} else {
			Uri uri = Uri.parse(remotePath);
			mVideoView.setVideoURI(uri);
		}

		mediaController = new MediaController(this);

		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();

		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnSeekCompleteListener(this);

		isInitialized = true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The percent comes straight from the player, so 42 is shown as "42%".
		loadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The overlay only appears if playback was running, so a buffering start before the
			// first play leaves the views unchanged.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				progressBar.setVisibility(View.VISIBLE);
				// Clearing both labels keeps old rate and percent values hidden until new
				// callbacks fill them.
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);

			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Restarts playback whether or not the start branch paused it.
			mVideoView.start();
			progressBar.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// Here extra carries the download rate; 128 is shown as "128kb/s  ".
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Returning true marks every info event as handled, including the kinds the switch
		// ignores.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.setPlaybackSpeed(1.0f);
		// Seeks to mLastPos, a field shared with the parent activity; onSeekComplete then starts
		// playback.
		mediaPlayer.seekTo(mLastPos);

		if (!Util.isEmpty(videoTitle)) {
			mediaController.setFileName(videoTitle);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 学习信息更新
		if (!Util.isEmpty(course_id) && !Util.isEmpty(episode_id)) {
			// In milliseconds, like every other progress report.
			int duration = (int) mVideoView.getDuration();

			Intent intent = getIntent();
			// The full duration is stored as the final position in the launching intent.
			intent.putExtra("video_position", duration);

			courseLearningHelper.updateProgress(this, course_id, episode_id, duration, 2);
			// Result code 0 is returned with the intent that now carries "video_position"; nothing
			// is set when the course id or episode id is empty.
			setResult(0, intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the position before stopPlayback releases the player, so onResume can seek back to
		// it.
		mLastPos = (int) mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		// Zero means no saved position, so a fresh start does not seek.
		if (mLastPos > 0) {
			mVideoView.seekTo(mLastPos);
		}

		super.onResume();
		mVideoView.start();
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
		// Logs the saved position, not the position the player reached.
		KJLoger.log("onSeekComplete:", "" + mLastPos);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// Applies the video layout again before the new configuration takes effect, so the picture
		// is sized for the new screen shape.
		mVideoView.setVideoLayout(1, 0.0f);
	    super.onConfigurationChanged(newConfiguration);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On Back, progress is saved before the default handling runs; saveProgress is
			// inherited and can read getCurrentPosition and getDuration below.
			saveProgress();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The player reports milliseconds as a long, and this narrows the value to int.
	 */
	@Override
	protected int getCurrentPosition() {
		return (int) mVideoView.getCurrentPosition();
	}

	@Override
	protected int getDuration() {
		return (int) mVideoView.getDuration();
	}

}
