/*
 * Robolectric tests of the download manager screen. Episodes downloaded through a course's select
 * screen are listed under their course row. Each opens the player, the PDF viewer or a web page
 * according to its type, and they can be deleted one at a time or all at once. The static helpers
 * read the first course row's episode list, tap list rows and confirm the latest dialog. paused()
 * writes a task file and re-runs init() on the shared DownloadManager singleton, so a screen built
 * after it finds paused downloads. The tests build on login(), the course and select screen
 * helpers and the local test server, and each step depends on the state left by the one before.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.xckevin.download.DownloadManager;
import com.xckevin.download.DownloadTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.player.AbstractVideoPlayerActivity;
import cn.com.calvonix.mlearn.utils.IDCreator;

public class CourseDownloadManagerTest extends AppTest {

	/** The episode list of the first course row. */
	static ListView episodes(CourseDownloadManager m) {
		waitFor(() -> true);
		ListView courses = m.findViewById(R.id.downloadCoursesListView);
		// Only child 0 of the courses list is read, so with several downloaded courses the other
		// rows are never reached.
		return courses.getChildAt(0).findViewById(R.id.lv_course_episodes_replys);
	}

	Intent tap(ListView list, int i) {
		// The row view is passed with position and id both set to i. The result is the next queued
		// start, or null if the tap started nothing.
		list.performItemClick(list.getChildAt(i), i, i);
		return shadowOf(app).getNextStartedActivity();
	}

	static void confirm() {
		// Clicks the positive button of the most recent dialog, which must already be showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** Downloads of course 1 left paused by an earlier run, as the download manager finds them when it starts. */
	public static void paused(Application app, int port, String... files) throws Exception {
		File dir = FileUtils.getSaveFolder("mLearn/download");
		JSONArray a = new JSONArray();
		for (String e : files) {
			// Each task id is the first three characters of the file name, so "101.mp4" becomes id
			// "101". The course is always "1" and the status always paused. The url points at
			// /media/ on the given local port, and the path lies in the same folder that init()
			// receives.
			a.put(new JSONObject().put("id", e.substring(0, 3)).put("courseId", "1").put("name", e).put("status", DownloadTask.STATUS_PAUSED)
					.put("url", "http://127.0.0.1:" + port + "/media/" + e).put("path", new File(dir, e).getPath()));
		}
		// The file must be written before init() below, so that the manager reads these tasks when
		// it starts.
		Files.write(new File(app.getFilesDir(), "download_tasks.json").toPath(), a.toString().getBytes());
		DownloadManager.getInstance().init(app, dir, new IDCreator());
	}

	/**
	 * After all three episodes of course 1 finish, the course screen's play button must use the
	 * local file. On the cache screen, row 0 opens the player with local_path and episode_id, row
	 * 1 opens MuPDF on an existing file, and row 2 opens a page ending in 103.html.
	 */
	@Test
	public void finishedEpisodesOpenByTypeAndSelectedOnesAreDeleted() {
		login();
		CourseActivity course = CourseActivityTest.open("1");
		CourseDownloadSelActivityTest.downloadAll(course, "101", "102", "103");
		// The saved path of episode 101 is kept to compare with the intents and to check that
		// deletion removes the file.
		String video = DownloadManager.getInstance().findDownloadTaskById("101").getDownloadSavePath();
		course.findViewById(R.id.btnCoursePlay).performClick();
		assertEquals(video, shadowOf(app).getNextStartedActivity().getStringExtra("local_path"));
		CourseDownloadSelActivityTest.select(course).findViewById(R.id.btnGoToCache).performClick();
		CourseDownloadManager m = Robolectric.buildActivity(CourseDownloadManager.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView eps = episodes(m);
		assertEquals(3, eps.getCount());
		Intent it = tap(eps, 0);
		assertEquals(AbstractVideoPlayerActivity.getPlayerClass().getName(), it.getComponent().getClassName());
		assertEquals(video, it.getStringExtra("local_path"));
		assertEquals("101", it.getStringExtra("episode_id"));
		it = tap(eps, 1);
		assertEquals(MuPDFActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(new File(it.getData().getPath()).isFile());
		assertTrue(tap(eps, 2).getStringExtra("action_url1").endsWith("103.html"));
		// In edit mode a row tap selects the row instead of opening it, so row 0 marks episode 101
		// for deletion.
		m.findViewById(R.id.btnEdit).performClick();
		tap(episodes(m), 0);
		m.findViewById(R.id.sureDeleteDownload).performClick();
		confirm();
		assertNull(DownloadManager.getInstance().findDownloadTaskById("101"));
		assertFalse(new File(video).exists());
		// Two episodes remain, so the course row stays while it still has episodes.
		assertEquals(2, episodes(m).getCount());
		m.findViewById(R.id.selectAll).performClick();
		m.findViewById(R.id.sureDeleteDownload).performClick();
		confirm();
		assertTrue(DownloadManager.getInstance().getAllDownloadTask().isEmpty());
		// After selecting all and confirming, no task and no course row is left.
		assertEquals(0, ((ListView) m.findViewById(R.id.downloadCoursesListView)).getCount());
	}

	/**
	 * Starts from the account screen's cache entry with nothing downloaded. It then records paused
	 * tasks for 101.mp4 and 103.html and builds a new screen from the same intent.
	 */
	@Test
	public void opensEmptyAndAPausedDownloadResumesOnTapWithItsOwnRowFollowing() throws Exception {
		login();
		Robolectric.setupActivity(MyAccountActivity.class).findViewById(R.id.acCacheLay).performClick();
		Intent it = shadowOf(app).getNextStartedActivity();
		CourseDownloadManager m = Robolectric.buildActivity(CourseDownloadManager.class, it).setup().get();
		assertEquals(0, ((ListView) m.findViewById(R.id.downloadCoursesListView)).getCount());
		CourseActivityTest.open("1");
		paused(app, server.port(), "101.mp4", "103.html");
		ListView eps = episodes(Robolectric.buildActivity(CourseDownloadManager.class, it).setup().get());
		// Row 1 is the 103.html task, and its progress view shows the continue drawable while
		// paused.
		View wheel = eps.getChildAt(1).findViewById(R.id.downlaodProgressBar);
		assertEquals(R.drawable.download_continue, shadowOf(wheel.getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tap(eps, 1);
		// Each check advances the main looper by one second until that row's progress view is
		// gone.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return wheel.getVisibility() == View.GONE;
		});
		// Episode 101 was not tapped and stays paused, so the tap affected only its own row.
		assertEquals(DownloadTask.STATUS_PAUSED, DownloadManager.getInstance().findDownloadTaskById("101").getStatus());
	}

	/**
	 * With two courses downloaded, the adapter's view for row 1 is built reusing row 0's view. It
	 * must list as many episodes as a newly built row 1, so a recycled row's inner list follows
	 * its new course.
	 */
	@Test
	public void aReusedCourseRowListsItsOwnCoursesEpisodes() {
		login();
		// Course 2, with its two episodes, is downloaded first.
		CourseDownloadSelActivityTest.downloadAll(CourseActivityTest.open("2"), "201", "202");
		CourseActivity course = CourseActivityTest.open("1");
		CourseDownloadSelActivityTest.downloadAll(course, "101", "102", "103");
		CourseDownloadSelActivityTest.select(course).findViewById(R.id.btnGoToCache).performClick();
		ListView courses = Robolectric.buildActivity(CourseDownloadManager.class, shadowOf(app).getNextStartedActivity()).setup().get()
				.findViewById(R.id.downloadCoursesListView);
		View reused = courses.getAdapter().getView(1, courses.getAdapter().getView(0, null, courses), courses);
		assertEquals(episodeCount(courses.getAdapter().getView(1, null, courses)), episodeCount(reused));
	}

	/**
	 * Counts a course row's episodes through its inner list's adapter.
	 */
	static int episodeCount(View courseRow) {
		return ((ListView) courseRow.findViewById(R.id.lv_course_episodes_replys)).getAdapter().getCount();
	}
}
