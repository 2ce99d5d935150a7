/*
 * Checks the episode list of course 1: three rows, each with its name, a format icon and a
 * learning-status icon. A second test puts a paused download row on screen at 0%. After the
 * activity is destroyed, it checks that nothing is left scheduled on the main looper, so the row
 * is no longer followed. The icon helper at the end is also used by the other fragment tests.
 */
package cn.com.calvonix.mlearn.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseActivity;
import cn.com.calvonix.mlearn.activity.CourseActivityTest;
import cn.com.calvonix.mlearn.activity.CourseDownloadManagerTest;

public class Fragment_episodesTest extends AppTest {

	@Test
	public void listsEachEpisodeWithFormatAndStatus() {
		login();
		ListView list = CourseActivityTest.open("1").findViewById(R.id.episodesListView);
		String[] names = { "第一讲 概述", "第二讲 讲义", "第三讲 案例" };
		int[] formats = { R.drawable.video, R.drawable.document, R.drawable.slide };
		int[] states = { R.drawable.ls_learning, R.drawable.ls_unlearned, R.drawable.ls_unlearned };
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.episode_name)).getText().toString());
			assertEquals(formats[i], icon(row, R.id.course_type_icon));
			assertEquals(states[i], icon(row, R.id.status_icon));
		}
	}

	@Test
	public void aPausedDownloadsRowIsNoLongerFollowedOnceTheCourseCloses() throws Exception {
		login();
		// The download of 101.mp4 exists and is paused before the activity opens, so the first
		// row's cache text starts at 0%.
		CourseDownloadManagerTest.paused(app, server.port(), "101.mp4");
		ActivityController<CourseActivity> c = Robolectric.buildActivity(CourseActivity.class,
				new Intent(app, CourseActivity.class).putExtra("course_id", "1")).setup();
		waitFor(() -> {
			// Each poll runs a second of main-looper time so posted or delayed UI work lands
			// before the row is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ListView list = c.get().findViewById(R.id.episodesListView);
			// The list may not be laid out yet, hence the null and child-count checks before the
			// first row is read.
			return list != null && list.getChildCount() > 0 && "0%".equals(((TextView) list.getChildAt(0).findViewById(R.id.cacheTv)).getText().toString());
		});
		c.pause().stop().destroy();
		waitFor(() -> { // nothing is left to run, in a while
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Duration.ZERO means the main looper has no scheduled task. The wait ends only when
			// nothing that kept the row updated reschedules itself any more.
			return Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		});
	}

	/**
	 * Gives the resource id that the ImageView's drawable was created from, so rows can be
	 * compared with R.drawable constants.
	 */
	public static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
