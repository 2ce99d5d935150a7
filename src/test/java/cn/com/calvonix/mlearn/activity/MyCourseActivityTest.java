/*
 * Exercises the course list screen reached from the home page and from the account page, against
 * the test server, using the BrowseTest helpers. The first test checks the three segments and that
 * a progress update from CourseLearningHelper redraws both this list and the home list. It also
 * checks that history and favourites reuse the same activity with their own titles and row counts.
 * The other two tests check that a second visit shows the earlier rows when the session has ended,
 * and that a late reply for a segment already left does not replace the list.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.receiver.NotificationManager;
import cn.com.calvonix.mlearn.utils.CourseLearningHelper;

public class MyCourseActivityTest extends BrowseTest {

	/**
	 * Joins a row's course name and its middle text (the percent) with a space, e.g. "项目管理基础 33%".
	 * The index is a child position of the ListView, so rows that are not courses are counted too.
	 */
	static String row(ListView l, int i) {
		return text(l.getChildAt(i), R.id.content) + " " + text(l.getChildAt(i), R.id.course_middle);
	}

	@Test
	public void segmentsHistoryFavouritesAndProgressBroadcast() {
		home();
		home.findViewById(R.id.iMyCoursesMore).performClick();
		MyCourseActivity m = open(MyCourseActivity.class);
		ListView l = list(m, R.id.coursesMoreListView);
		// Six children, with the footer TextView giving the course count at child 4.
		waitFor(() -> l.getCount() == 6);
		assertEquals("3门移动课程(共4门)", ((TextView) l.getChildAt(4)).getText().toString());
		// Reports 600000 ms with status 2 for course "1", episode "101". Once handled, child 1
		// here and the first row of the home list (my()) must both show 33%.
		new CourseLearningHelper(app).updateProgress(app, "1", "101", 600000, 2);
		waitFor(() -> row(l, 1).equals("项目管理基础 33%") && "33%".equals(text(my().getChildAt(0), R.id.m_completion_percent)));

		ViewGroup segments = m.findViewById(R.id.myCourseSegmentView);
		// Segment 1 lists 4 children with "Java 编程入门" at 100%; segment 2 lists 5.
		segments.getChildAt(1).performClick();
		waitFor(() -> l.getCount() == 4 && row(l, 1).equals("Java 编程入门 100%"));
		segments.getChildAt(2).performClick();
		waitFor(() -> l.getCount() == 5 && row(l, 2).startsWith("党的基本知识"));
		// A tap in segment 2 must start CourseActivity with course_id "1" and isforced "1".
		tap(l, 1);
		Intent it = next(CourseActivity.class);
		assertEquals("1", it.getStringExtra("course_id"));
		assertEquals("1", it.getStringExtra("isforced"));

		MyAccountActivity account = Robolectric.setupActivity(MyAccountActivity.class);
		// Each entry is {layout to click, expected title string, expected child count}. In both
		// lists "Java 编程入门" is three children before the end: child 2 of 5 and child 1 of 4.
		int[][] lists = { { R.id.acHistoryLay, R.string.msHistory, 5 }, { R.id.acFavoriteLay, R.string.msFavorite, 4 } };
		for (int[] each : lists) {
			account.findViewById(each[0]).performClick();
			MyCourseActivity h = open(MyCourseActivity.class);
			ListView hl = list(h, R.id.coursesMoreListView);
			waitFor(() -> hl.getCount() == each[2]);
			assertEquals(str(each[1]), text(h.getWindow().getDecorView(), R.id.txtMyCourseTitle));
			assertTrue(row(hl, each[2] - 3).startsWith("Java 编程入门"));
		}
	}

	@Test
	public void theLastListIsDrawnBeforeTheServerAnswers() throws Exception {
		login();
		// The first visit has a session and fills the list, which the second visit needs.
		ListView first = list(Robolectric.setupActivity(MyCourseActivity.class), R.id.coursesMoreListView);
		waitFor(() -> first.getCount() == 6);
		endSession();
		ListView again = list(Robolectric.setupActivity(MyCourseActivity.class), R.id.coursesMoreListView);
		// After endSession the server's refusal shows as a toast, yet the new list already holds
		// the first visit's row at 0%.
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		assertEquals("项目管理基础 0%", row(again, 1));
	}

	@Test
	public void aLateReplyOfTheSegmentLeftIsDropped() throws Exception {
		login();
		MyCourseActivity m = Robolectric.setupActivity(MyCourseActivity.class);
		ListView l = list(m, R.id.coursesMoreListView);
		waitFor(() -> l.getCount() == 6);
		ViewGroup segments = m.findViewById(R.id.myCourseSegmentView);
		// Segment 1 then segment 0 straight away, so segment 1's reply arrives after it is no
		// longer shown.
		segments.getChildAt(1).performClick();
		segments.getChildAt(0).performClick();
		Thread.sleep(500); // both replies arrive
		waitFor(() -> l.getCount() == 6);
		assertTrue(row(l, 1).startsWith("项目管理基础"));
		// Loading the list must also have marked course "2" as read.
		assertTrue(NotificationManager.isCourseReaded(app, "2"));
	}
}
