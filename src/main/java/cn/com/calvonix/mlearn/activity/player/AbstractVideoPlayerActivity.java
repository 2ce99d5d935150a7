/*
 * Base for the video player screens: it works out where to resume, keeps the screen awake while
 * visible, and records learning progress, leaving position and duration to subclasses through two
 * abstract methods. onCreate picks the resume point and onResume takes the wake lock. onPause
 * stores the position locally, reports it through the course helper, and releases the lock. The
 * back button and back key both go through saveProgress, which also hands the position back to the
 * caller, and two static helpers choose which player subclass to launch.
 */
package cn.com.calvonix.mlearn.activity.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.calvonix.mlearn.activity.AbstractActivity;
import cn.com.calvonix.mlearn.utils.CourseLearningHelper;
import cn.com.calvonix.mlearn.utils.Util;

public abstract class AbstractVideoPlayerActivity extends AbstractActivity {
	protected CourseLearningHelper courseLearningHelper;

	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	private PowerManager.WakeLock mWakeLock = null;

	protected String course_id;

	protected String episode_id;

	protected int mLastPos = 0;

	protected ImageView imgGoback;

	protected SharedPreferences playProgressPref;

	protected View.OnClickListener onClickBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			saveProgress();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.courseLearningHelper = new CourseLearningHelper(getApplicationContext());
		courseLearningHelper.syncCoursesStatus();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on while held, and ON_AFTER_RELEASE lets it stay lit a
		// little after release.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);

		course_id = getIntent().getStringExtra("course_id");
		episode_id = getIntent().getStringExtra("episode_id");
		mLastPos = getIntent().getIntExtra("start_position", 0);

		playProgressPref = getSharedPreferences("play_process", Context.MODE_PRIVATE);
		// The resume point is the larger of the intent's start_position and the position saved
		// locally under the episode id, e.g. 30000 from the intent and 45000 stored gives 45000.
		int localProgress = playProgressPref.getInt(episode_id, 0);
		if (mLastPos < localProgress) {
			mLastPos = localProgress;
		}
	}

	@Override
	public void setRootView() {
	};

	@Override
	protected void onPause() {
		super.onPause();

		playProgressPref = getSharedPreferences("play_process", Context.MODE_PRIVATE);
		// Subclass players must still answer getCurrentPosition here, since pausing reads it
		// twice.
		playProgressPref.edit().putInt(this.episode_id, getCurrentPosition()).commit();

		courseLearningHelper.updateProgress(this, course_id, episode_id, getCurrentPosition(), 1);

		if (null != mWakeLock && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mWakeLock && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected abstract int getCurrentPosition();

	protected abstract int getDuration();

	/**
	 * The position goes into the launching intent as video_position with result code 0; status 2
	 * marks the episode finished when the position has reached the duration, otherwise status is
	 * 1.
	 */
	protected void saveProgress() {
		int lastPositon = getCurrentPosition();
		Intent intent = getIntent();
		intent.putExtra("video_position", lastPositon);
		setResult(0, intent);

		int status = 1;
		if (getCurrentPosition() >= getDuration()) {
			status = 2;
		}
		courseLearningHelper.updateProgress(this, course_id, episode_id, lastPositon, status);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveProgress();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取视频播放器
	 */
	public static Class getPlayerClass() {
		return Util.isHighPerformanceCPU ? NativeVideoPlayerActivity.class : BaiduVideoPlayerActivity.class;
	}

	/**
	 * 根据URL判断获取视频播放器
	 */
	public static Class getPlayerClass(String playURL) {
		boolean isAliyun = false;
		if (playURL != null) {
			// 兼容播放 aliyun 视频
			playURL = playURL.toLowerCase();
			// The URL is lowercased first so the match ignores case, and indexOf greater than 0
			// needs the host fragment to appear after the first character.
			if(playURL.indexOf(".aliyuncs.com/") > 0 || 
					  playURL.indexOf("video.sabacloud.com.cn/") > 0){
				isAliyun = true;
			}
		}
		return (isAliyun) ? AliyunVideoPlayerActivity.class: getPlayerClass();
	}

}
