/*
 * Plays a course video with the Baidu player, preferring a local file over the remote address.
 * Starting playback happens off the UI thread: onResume and the previous button post EVENT_PLAY to
 * a background handler thread. That thread blocks on SYNC_Playing until the player status is idle,
 * then sets the source, seeks to the resume point and starts. onError and onCompletion set the
 * status back to idle and notify the lock, and onPrepared marks it prepared, so a new start waits
 * until the previous playback has ended. Completion reports the episode finished to the course
 * helper and to the caller.
 */
package cn.com.calvonix.mlearn.activity.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;
import cn.com.calvonix.mlearn.view.SubtitleSettingPopupWindow;

import com.baidu.cyberplayer.core.BMediaController;
import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.subtitle.SubtitleManager;
import com.baidu.cyberplayer.subtitle.utils.SubtitleError;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;

public class BaiduVideoPlayerActivity extends AbstractVideoPlayerActivity implements BVideoView.OnPreparedListener,
		BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
		BVideoView.OnPlayingBufferCacheListener {

	private final String TAG = "VideoViewActivity";

	/**
	 * Hides the base class field of the same name; this class's onPause stores into this one.
	 */
	private SharedPreferences playProgressPref;

	/**
	 * Passed to BVideoView.setAKSK in initUI before the first BVideoView is created.
	 */
	String AK = "YOUR_BAIDU_AK";
	String SK = "YOUR_BAIDU_SK";

	private BVideoView mVV = null;
	private SubtitleManager mSubtitleManager;
	private SubtitleSettingPopupWindow mSubtitleSettingWindow;
	private RelativeLayout mRoot;
	private BMediaController mVVCtl = null;
	private RelativeLayout mViewHolder = null;
	private LinearLayout mControllerHolder = null;

	/**
	 * Monitor shared by the handler thread, which waits on it, and the error and completion
	 * callbacks, which set mPlayerStatus to idle and notify it.
	 */
	private final Object SYNC_Playing = new Object();
	private HandlerThread mHandlerThread;
	private EventHandler mEventHandler;

	private final int EVENT_PLAY = 0;

	/**
	 * 视频时长缓存
	 */
	private int duration = 0;
	/**
	 * 播放路径
	 */
	private String mVideoSource = null;
	/**
	 * 播放状态
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

	/**
	 * IDLE means nothing is playing and a new start may go ahead; PREPARING is set right after
	 * start, and PREPARED when the player reports it is ready.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_player_baidu);

		imgGoback = (ImageView) findViewById(R.id.imgGoback);
		imgGoback.setOnClickListener(onClickBackListener);

		String remotePath = getIntent().getStringExtra("remote_path");
		String local_path = getIntent().getStringExtra("local_path");
		if (!Util.isEmpty(local_path)) {
			mVideoSource = local_path;
		} else {
			mVideoSource = remotePath;
		}

		initUI();
		// Its looper drives EventHandler, so the blocking wait for the previous playback never
		// runs on the UI thread.
		mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
	}

	/**
	 * 初始化界面相关
	 */
	private void initUI() {
		mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
		mControllerHolder = (LinearLayout) findViewById(R.id.controller_holder);

		/** 设置ak和sk */
		BVideoView.setAKSK(AK, SK);
		// 创建BVideoView和BMediaController
		mVV = new BVideoView(this);
		mVVCtl = new BMediaController(this);
		// 将BMediaController 和 BVideoView 设置到各自的容器中
		mViewHolder.addView(mVV);
		mControllerHolder.addView(mVVCtl);
		// 注册listener
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		// Only the previous button does any work; it restarts the current source.
		mVVCtl.setPreNextListener(mPreListener, mNextListener);

		// 关联 MediaController 和 BVideoView
		mVV.setMediaController(mVVCtl);
		// 设置解码模式
		mVV.setDecodeMode(1);

		initSubtitleSetting();
	}

	/**
	 * 初始化字幕显示
	 * 
	 */
	private void initSubtitleSetting() {
		mSubtitleManager = mVV.getSubtitlePlayManger(new SubtitleErrorCallback() {
			@Override
			public void onSubtitleError(SubtitleError err) {
				Log.w("test_subtitle", "code: " + err.errorCode + " msg: " + err.errorMsg);
			}
		});
		mRoot = (RelativeLayout) findViewById(R.id.root);
	}

	/**
	 * 显示或隐藏字幕设置窗口
	 */
	protected void trigerSubtitleSettingPopupWindow() {
		// The window is built once, on first use, and after that each call toggles it between
		// shown (centred over mRoot) and dismissed.
		if (mSubtitleSettingWindow == null) {
			mSubtitleSettingWindow = createSubtitleSettingWindow();
		}
		if (mSubtitleSettingWindow != null) {
			if (mSubtitleSettingWindow.isShowing()) {
				mSubtitleSettingWindow.dismiss();
			} else {
				mSubtitleSettingWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
			}
		}
	}

	private SubtitleSettingPopupWindow createSubtitleSettingWindow() {
		return new SubtitleSettingPopupWindow(this, mSubtitleManager);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
		playProgressPref = getSharedPreferences("play_process", Context.MODE_PRIVATE);
		// Stores the position read straight from the player under the episode id, after the base
		// onPause has done the same through getCurrentPosition.
		playProgressPref.edit().putInt(this.episode_id, mVV.getCurrentPosition()).commit();

		courseLearningHelper.updateProgress(this, course_id, episode_id, mVV.getCurrentPosition(), 1);

		// Only a prepared player has its position kept as the resume point and is stopped; the
		// next onResume posts EVENT_PLAY, which seeks back to it.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mLastPos = mVV.getCurrentPosition();
			mVV.stopPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEventHandler.sendEmptyMessage(EVENT_PLAY);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper ends the event thread, and any EVENT_PLAY still queued never runs;
		// the interrupt ends one that is waiting for the previous playback.
		mHandlerThread.quit();
		mHandlerThread.interrupt();
		Log.v(TAG, "onDestroy");
	}

	private View.OnClickListener mPreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "pre btn clicked");
			// Stops any active playback, drops an EVENT_PLAY that is still queued so only one
			// stays pending, then queues a fresh one.
			if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
				mVV.stopPlayback();
			}
			if (mEventHandler.hasMessages(EVENT_PLAY)) {
				mEventHandler.removeMessages(EVENT_PLAY);
			}
			mEventHandler.sendEmptyMessage(EVENT_PLAY);
		}
	};

	private View.OnClickListener mNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "next btn clicked");
		}
	};

	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		default:
		}
		// Returns false: no info code is handled here.
		return false;
	}

	@Override
	public void onPlayingBufferCache(int percent) {
	}

	@Override
	public boolean onError(int what, int extra) {
		Log.v(TAG, "onError");
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		// Returning true marks the error as handled; the idle status lets a waiting or later play
		// request go on.
		return true;
	}

	@Override
	public void onCompletion() {
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}

		// Progress is reported only when both ids are present, with the full duration as the
		// position and status 2, and the intent is handed back with video_position set.
		if (!Util.isEmpty(super.course_id) && !Util.isEmpty(super.episode_id)) {
			int lastPositon = mVV.getDuration();
			Intent intent = getIntent();
			intent.putExtra("video_position", lastPositon);
			courseLearningHelper.updateProgress(this, course_id, episode_id, lastPositon, 2);
			this.setResult(0, intent);
		}
	}

	@Override
	public void onPrepared() {
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		this.duration = mVV.getDuration();
		Log.v(TAG, "onPrepared");
		Log.v(TAG, "准备就绪duration:" + this.duration);
	}

	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case EVENT_PLAY:
				// 等待上一次播放结束
				synchronized (SYNC_Playing) {
					while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
							Log.v(TAG, "wait player status to idle");
						} catch (InterruptedException e) {
							// onDestroy interrupts the wait: nothing more is played.
							Log.v(TAG, e.toString());
							return;
						}
					}
				}

				// 设置视频路径
				mVV.setVideoPath(mVideoSource);
				/* 重置LastPos */
				mVV.seekTo(mLastPos);
				// Cleared after the seek so a later replay, e.g. from the previous button, starts
				// from the beginning.
				mLastPos = 0;
				mVV.showCacheInfo(false);
				mVV.start();
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;

			}

		}

	}

	@Override
	protected int getCurrentPosition() {
		return mVV.getCurrentPosition();
	}

	@Override
	protected int getDuration() {
		return mVV.getDuration();
	}

}
