/*
 * Implements the position and duration hooks of AbstractVideoPlayerActivity for the platform
 * VideoView, picks the video source from the intent, and reports completion to
 * courseLearningHelper. The saved position is kept across pause and resume. course_id, episode_id,
 * mLastPos, imgGoback, onClickBackListener and courseLearningHelper are inherited from the base
 * class.
 */
package cn.com.calvonix.mlearn.activity.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

/**
 * Plays the videos hosted on Aliyun with the platform VideoView and its controller, resuming at
 * mLastPos (milliseconds). A non-empty local path is preferred over the remote URI.
 */
public class AliyunVideoPlayerActivity extends AbstractVideoPlayerActivity implements
		MediaPlayer.OnCompletionListener {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_native);
		mVideoView = (VideoView) findViewById(R.id.vpVideoView);
		imgGoback = (ImageView) findViewById(R.id.imgGoback);
		imgGoback.setOnClickListener(onClickBackListener);

		// Fragment_episodes adds local_path only when the episode's download task has finished, so
		// otherwise the remote URI is streamed.
		String localPath = getIntent().getStringExtra("local_path");
		if (!Util.isEmpty(localPath)) {
			mVideoView.setVideoPath(localPath);
		} else {
			mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("remote_path")));
		}
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(this);
		mVideoView.requestFocus();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Progress is reported only when the intent named both a course and an episode.
		if (!Util.isEmpty(course_id) && !Util.isEmpty(episode_id)) {
			// Like the native player: the full duration is reported, with status 2.
			int lastPositon = mVideoView.getDuration();
			Intent intent = getIntent();
			intent.putExtra("video_position", lastPositon);
			courseLearningHelper.updateProgress(this, course_id, episode_id, lastPositon, 2);
			// The launching intent, now carrying video_position set to the full duration, becomes
			// this activity's result.
			setResult(0, intent);
		}
	}

	/**
	 * Until the video is prepared the VideoView answers 0; the position to resume at counts then.
	 */
	@Override
	protected int getCurrentPosition() {
		int position = mVideoView.getCurrentPosition();
		// Example: resuming at 90000 ms before the video is prepared, the view answers 0 and 90000
		// is returned.
		return position > 0 ? position : mLastPos;
	}

	/**
	 * Before the video is prepared the duration is unknown (-1); it then counts as endless, so
	 * leaving early never reports the episode as finished.
	 */
	@Override
	protected int getDuration() {
		int duration = mVideoView.getDuration();
		return duration > 0 ? duration : Integer.MAX_VALUE;
	}

	@Override
	protected void onPause() {
		// Paused, not stopped, so the base class still reads the real position.
		mLastPos = getCurrentPosition();
		mVideoView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before preparation the VideoView keeps the seek until it is prepared.
		if (mLastPos > 0) {
			mVideoView.seekTo(mLastPos);
		}
		mVideoView.start();
	}
}
