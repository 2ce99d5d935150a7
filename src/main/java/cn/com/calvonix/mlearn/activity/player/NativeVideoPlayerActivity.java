/*
 * Plays a course video in the platform VideoView, taking the local file path when one is given and
 * otherwise parsing the remote address as a URI. The base class supplies the resume point and
 * progress reporting, and this class feeds it position and duration through the two overrides. It
 * remembers the position when paused and seeks back to it on resume. Completion reports the
 * episode finished with status 2 and returns the duration to the caller as video_position.
 */
package cn.com.calvonix.mlearn.activity.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

import io.vov.vitamio.Vitamio;

import org.kymjs.kjframe.utils.KJLoger;

public class NativeVideoPlayerActivity extends AbstractVideoPlayerActivity implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

	private TextView downloadRateView;
	private TextView loadRateView;
	private String videoTitle = null;
	private ProgressBar progressBar;

	private MediaController mediaController;
	private VideoView mVideoView;
	/**
	 * Guards init so the layout and video source are set up only once per instance.
	 */
	private boolean isInitialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isInitialized){
			init();
		}
	}
	
	
	private void init(){
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.video_player_native);
		videoTitle = getIntent().getStringExtra("name");
		String remotePath = getIntent().getStringExtra("remote_path");
		String localPath = getIntent().getStringExtra("local_path");

		mVideoView = (VideoView) findViewById(R.id.vpVideoView);
		imgGoback = (ImageView) findViewById(R.id.imgGoback);
		imgGoback.setOnClickListener(onClickBackListener);

		if (!Util.isEmpty(localPath)) {
			mVideoView.setVideoPath(localPath);
		} else {
			Uri uri = Uri.parse(remotePath);
			mVideoView.setVideoURI(uri);
		}

		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		isInitialized = true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Shows the buffer fill as a percentage, e.g. 42 is shown as 42%.
		loadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		switch (what) {
		// Buffering start pauses a playing video and shows the spinner and the emptied rate texts;
		// buffering end restarts playback and hides them. Returning true marks the info as
		// handled.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				progressBar.setVisibility(View.VISIBLE);
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);

			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			progressBar.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// Reported only when both ids are present, using the full duration as the finished
		// position.
		if (!Util.isEmpty(super.course_id) && !Util.isEmpty(super.episode_id)) {
			int lastPositon = mVideoView.getDuration();
			Intent intent = getIntent();
			intent.putExtra("video_position", lastPositon);
			courseLearningHelper.updateProgress(this, course_id, episode_id, lastPositon, 2);
			this.setResult(0, intent);
		}
	}

	/**
	 * Until the video is prepared the VideoView answers 0; the position to resume at counts then.
	 */
	@Override
	protected int getCurrentPosition() {
		int position = mVideoView.getCurrentPosition();
		return position > 0 ? position : mLastPos;
	}

	/**
	 * Until the video is prepared the duration is unknown (-1); it then counts as endless, so
	 * leaving early never reports the episode as finished.
	 */
	@Override
	protected int getDuration() {
		int duration = mVideoView.getDuration();
		return duration > 0 ? duration : Integer.MAX_VALUE;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Captured before stopPlayback, so the position comes from the running player; when the
		// player answers 0, getCurrentPosition keeps the previous resume point.
		mLastPos = getCurrentPosition();
		mVideoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Seeks to the remembered point before starting; onSeekComplete also starts the player
		// once a seek finishes.
		mVideoView.seekTo(mLastPos);
		mVideoView.start();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mp.start();
		KJLoger.log("onSeekComplete:", "" + mLastPos);
	}
}
