/*
 * Tests the video players started from a course: which player is chosen, where playback starts,
 * and what is saved and reported. The position is saved in "play_process" on pause. Progress goes
 * to the server, whose reply is sent on as a COURSE_PREOGRESS_ACTION broadcast. When the server is
 * unreachable, progress is kept in "cache_progress" and sent after the next login, and the open
 * course lists then show the new percent. Util.isHighPerformanceCPU is a shared static that tests
 * change; restoreCpu puts back the value read when the test instance was made.
 */
package cn.com.calvonix.mlearn.activity.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.IndexActivity;
import cn.com.calvonix.mlearn.activity.MyCourseActivity;
import cn.com.calvonix.mlearn.activity.CourseActivity;
import cn.com.calvonix.mlearn.activity.CourseActivityTest;
import cn.com.calvonix.mlearn.utils.Util;
import stubserver.StubServer;

public class AbstractVideoPlayerActivityTest extends AppTest {
	/**
	 * JUnit 4 makes one instance per test method, so this holds the value from just before the
	 * current test.
	 */
	private final boolean cpu = Util.isHighPerformanceCPU;

	@After
	public void restoreCpu() {
		Util.isHighPerformanceCPU = cpu;
	}

	/** Opens the course and taps its play button until the episode starts at the given point (its data is fresh). */
	Intent play(String course, int start) {
		CourseActivity a = CourseActivityTest.open(course);
		Intent[] it = new Intent[1];
		// Tapping repeats until start_position matches, because the course data may still carry
		// the old point right after progress changed. Each round clears earlier starts, so the
		// intent read comes from this tap.
		waitFor(() -> {
			shadowOf(app).clearNextStartedActivities();
			a.findViewById(R.id.btnCoursePlay).performClick();
			return (it[0] = shadowOf(app).getNextStartedActivity()).getIntExtra("start_position", -1) == start;
		});
		return it[0];
	}

	/** Waits for a closeCallback reply's progress broadcast; returns its data. */
	String progressReply() {
		// Takes the first broadcast, then clears them all so the next call waits for a new one.
		waitFor(() -> shadowOf(app).getBroadcastIntents().size() > 0);
		Intent b = shadowOf(app).getBroadcastIntents().get(0);
		shadowOf(app).clearBroadcastIntents();
		assertEquals("cn.com.calvonix.mlearn.COURSE_PREOGRESS_ACTION", b.getAction());
		return b.getStringExtra("progressinfo");
	}

	@Test
	public void playsFromTheSavedPositionSavesItOnPauseAndReportsTheEnd() {
		login();
		// With this flag set, the course starts NativeVideoPlayerActivity, as checked below.
		Util.isHighPerformanceCPU = true;
		Intent it = play("1", 120000);
		assertEquals(NativeVideoPlayerActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("101", it.getStringExtra("episode_id"));
		assertEquals("1", it.getStringExtra("course_id"));
		ActivityController<NativeVideoPlayerActivity> c = Robolectric.buildActivity(NativeVideoPlayerActivity.class, it).setup();
		VideoView v = c.get().findViewById(R.id.vpVideoView);
		assertTrue(shadowOf(v).getVideoURIString().endsWith("/media/101.mp4"));
		assertEquals(120000, v.getCurrentPosition());
		v.seekTo(150000);
		// Pausing stores the current 150000 ms under the episode id. The report it sends is
		// consumed by the next progressReply, so the later call sees only the completion's report.
		c.pause();
		assertEquals(150000, app.getSharedPreferences("play_process", Context.MODE_PRIVATE).getInt("101", 0));
		progressReply();
		// The course now offers 150000, so the paused point reached its data.
		play("1", 150000);
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		// Completion is reported, and the reply then carries 33% for the course.
		assertTrue(progressReply().contains("\"percent\":\"33%\""));
	}

	@Test
	public void progressUpdatesCourseListsAndIsKeptOfflineUntilSynced() throws Exception {
		login();
		IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
		MyCourseActivity mine = Robolectric.setupActivity(MyCourseActivity.class);
		waitFor(() -> shows(index.findViewById(R.id.iHMyCoursesListView), "0%") && shows(mine.findViewById(R.id.coursesMoreListView), "0%"));
		int port = server.port();
		// With the server stopped, 60 seconds of looper time in the Vitamio player must leave a
		// cache_progress record of progress 60000, course 1, episode 101, status 2.
		server.stop();
		Intent it = new Intent(app, VitamioVideoPlayerActivity.class).putExtra("course_id", "1").putExtra("episode_id", "101")
				.putExtra("remote_path", "http://127.0.0.1:" + port + "/media/101.mp4");
		Robolectric.buildActivity(VitamioVideoPlayerActivity.class, it).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> setting().getString("cache_progress", "").contains("progress:\"60000\",course_id:\"1\",episode_id:\"101\",status:\"2\""));
		// A new server on the same port and a fresh login let the next player send the cached
		// record, which then empties cache_progress.
		server = StubServer.start(port);
		setting().edit().remove("ck").commit();
		login();
		ActivityController<VitamioVideoPlayerActivity> c = Robolectric.buildActivity(VitamioVideoPlayerActivity.class, it).setup();
		waitFor(() -> setting().getString("cache_progress", "").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		c.pause();
		// Five more seconds of playback and a pause save about 5000 ms, within 100 ms. The two
		// lists opened at the start then change from 0% to 33% without being reopened.
		assertEquals(5000, app.getSharedPreferences("play_process", Context.MODE_PRIVATE).getInt("101", 0), 100);
		waitFor(() -> shows(index.findViewById(R.id.iHMyCoursesListView), "33%") && shows(mine.findViewById(R.id.coursesMoreListView), "33%"));
	}

	@Test
	public void leavingTheNativePlayerBeforeItKnowsTheLengthLeavesTheEpisodeUnfinished() {
		login();
		Util.isHighPerformanceCPU = true;
		NativeVideoPlayerActivity a = Robolectric.buildActivity(NativeVideoPlayerActivity.class, play("1", 120000)).setup().get();
		// Back is pressed before the player knows the length, so the episode is reported at 0%.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(progressReply().contains("\"percent\":\"0%\""));
	}

	@Test
	public void baiduPlayerSavesThePausedPointReportsTheEndAndPlaysARequestMadeAsItEnds() throws Exception {
		login();
		Intent it = new Intent(app, BaiduVideoPlayerActivity.class).putExtra("course_id", "1").putExtra("episode_id", "101")
				.putExtra("remote_path", "http://127.0.0.1:" + server.port() + "/media/101.mp4");
		ActivityController<BaiduVideoPlayerActivity> c = Robolectric.buildActivity(BaiduVideoPlayerActivity.class, it).setup();
		BaiduVideoPlayerActivity a = c.get();
		// Advances main-looper time one second at a time until playback passes 5000 ms.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return a.getCurrentPosition() >= 5000;
		});
		int at = a.getCurrentPosition();
		c.pause();
		// The exact paused position is saved, and resume must return to it.
		assertEquals(at, app.getSharedPreferences("play_process", Context.MODE_PRIVATE).getInt("101", 0));
		c.resume();
		waitFor(() -> a.getCurrentPosition() == at);
		// A play request (as the previous button sends) comes in just as the playback ends.
		synchronized (field(BaiduVideoPlayerActivity.class, "SYNC_Playing").get(a)) {
			((Handler) field(BaiduVideoPlayerActivity.class, "mEventHandler").get(a)).sendEmptyMessage(0);
			// The event thread is let run until it blocks in handleMessage on SYNC_Playing, which
			// this thread holds. Sixty seconds of main-looper time then end playback while the
			// queued request waits.
			Thread events = (Thread) field(BaiduVideoPlayerActivity.class, "mHandlerThread").get(a);
			waitFor(() -> events.getState() == Thread.State.BLOCKED && events.getStackTrace()[0].getMethodName().equals("handleMessage"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		}
		// The end sets a result whose video_position is the full duration. The request released
		// afterwards plays from 0.
		assertEquals(a.getDuration(), shadowOf(a).getResultIntent().getIntExtra("video_position", 0));
		waitFor(() -> a.getCurrentPosition() == 0);
	}

	@Test
	public void webPlayerRunsThePageScriptAndGoesOnAfterAPause() {
		// Built without an intent. The page needs JavaScript and DOM storage, and a pause followed
		// by resume must reach the WebView's own onResume.
		ActivityController<WebVideoPlayerActivity> c = Robolectric.buildActivity(WebVideoPlayerActivity.class).setup();
		WebView web = c.get().findViewById(R.id.webView);
		WebSettings s = web.getSettings();
		assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled());
		c.pause().resume();
		assertTrue(shadowOf(web).wasOnResumeCalled());
	}

	/** Whether the list shows the percent on the row of course 1. */
	static boolean shows(View list, String percent) {
		// A PullToRefreshListView is unwrapped to its inner list. The first row naming "项目管理基础"
		// decides the result, and the percent must be a whole TextView's text because of the bars:
		// "3%" does not match "|33%|".
		AdapterView<?> l = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (AdapterView<?>) list;
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			String s = texts(l.getAdapter().getView(i, null, l));
			if (s.contains("项目管理基础")) {
				return s.contains("|" + percent + "|");
			}
		}
		return false;
	}

	/**
	 * Collects the text of every TextView in the tree, depth first, each between bars, e.g.
	 * "|项目管理基础||33%|".
	 */
	static String texts(View v) {
		String s = v instanceof TextView ? "|" + ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
