/*
 * Opens courses the way the lists do and checks the course screen against the stub server's data.
 * It covers title and counts, marking the course read, tabs, the stored copy used when offline,
 * the required marker, missing rights, thumbs-up, favourites and sharing. Server-side changes are
 * checked by reloading My courses with the HTTP cache cleared.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.kymjs.kjframe.http.HttpConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.bean.Course;
import cn.com.calvonix.mlearn.receiver.NotificationManager;

public class CourseActivityTest extends AppTest {

	/** Opens a course as the lists do and waits until its tabs are built (or it closes). */
	public static CourseActivity open(String id) {
		return open(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("course_id", id));
	}

	static CourseActivity open(Intent it) {
		// Clears the last toast so that one left from an earlier step does not end the wait below.
		ShadowToast.reset();
		CourseActivity a = Robolectric.buildActivity(CourseActivity.class, it).setup().get();
		// A course that cannot be shown either closes or shows a toast, so the wait ends in those
		// cases as well as when the tabs are ready.
		waitFor(() -> a.isFinishing() || toast() != null || ((ViewPager) a.findViewById(R.id.pager)).getAdapter() != null);
		return a;
	}

	static String text(CourseActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(Drawable d) {
		// Gives the resource id the drawable was created from, which is how the thumbs-up and
		// favourite icons are compared.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void opensCourseMarksItReadAndShowsTheStoredCopyNextTime() throws Exception {
		login();
		// Course 1 is first listed as a notification, so the assert after opening shows that
		// opening it marks it read.
		NotificationManager.refreshCourseNotification(app, new JSONArray("[{id:1}]"));
		CourseActivity a = open("1");
		assertTrue(NotificationManager.isCourseReaded(app, "1"));
		assertEquals("项目管理基础", text(a, R.id.courseTitleTextView));
		assertEquals("35:00", text(a, R.id.courseDurationTextView));
		assertEquals("12", text(a, R.id.btnCourseThumbsup));
		assertEquals(R.drawable.thumbsup_outline, icon(((TextView) a.findViewById(R.id.btnCourseThumbsup)).getCompoundDrawables()[1]));
		assertEquals(str(R.string.addToFav), text(a, R.id.btnFav));
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.courseImgView)).getDrawable());
		ViewPager pager = a.findViewById(R.id.pager);
		int[] radios = { R.id.radioEpisode, R.id.radioDesc, R.id.radioForum, R.id.radioTest };
		// Clicks from the last tab down to the first, so every click has to move the pager off its
		// current page.
		for (int i = 3; i >= 0; i--) {
			a.findViewById(radios[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
		}
		// With the server gone, the second open can only show data stored from the first.
		server.stop();
		CourseActivity b = open("1");
		assertEquals("项目管理基础", text(b, R.id.courseTitleTextView));
		assertEquals(3, ((ListView) b.findViewById(R.id.episodesListView)).getCount());
	}

	@Test
	public void requiredCourseShowsItsMarker() {
		login();
		// Both courses are opened through the My courses lists that have these actions, as a user
		// would reach them.
		assertEquals(View.VISIBLE, open(tapInMyCourses(0, "1")).findViewById(R.id.isforced_large_icon).getVisibility());
		assertEquals(View.GONE, open(tapInMyCourses(2, "2")).findViewById(R.id.isforced_large_icon).getVisibility());
	}

	/** Taps the course in My courses opened with the action and gives the intent that the tap starts. */
	Intent tapInMyCourses(int action, String id) {
		shadowOf(app).clearNextStartedActivities();
		ListView list = myCourses(action);
		BrowseTest.tap(list, rowOf(list, id));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void withoutRightHidesActionsAndBadCourseCloses() {
		login();
		CourseActivity a = open("6");
		for (int id : new int[] { R.id.btnCoursePlay, R.id.btnCourseDownload, R.id.btnCourseShare, R.id.btnFav, R.id.btnCourseThumbsup }) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		// Course 6 opens but without any actions, and a toast says why.
		assertEquals(str(R.string.noCoursePriv), toast());
		// Course 99 is rejected, and the screen closes itself.
		assertTrue(open("99").isFinishing());
		assertEquals("课程不存在或已下架", toast());
	}

	@Test
	public void thumbsUpTogglesAtServer() {
		login();
		CourseActivity a = open("1");
		TextView t = a.findViewById(R.id.btnCourseThumbsup);
		t.performClick();
		// The count changes only after the server replies, so the test waits for it before
		// checking the toast and the filled icon.
		waitFor(() -> "13".equals(t.getText().toString()));
		assertEquals(str(R.string.thumbupOK), toast());
		assertEquals(R.drawable.thumbsup, icon(t.getCompoundDrawables()[1]));
		t.performClick();
		waitFor(() -> "12".equals(t.getText().toString()));
		assertEquals(str(R.string.unthumbupOK), toast());
		assertEquals(R.drawable.thumbsup_outline, icon(t.getCompoundDrawables()[1]));
	}

	@Test
	public void favouritesAddAndRemoveAtServer() {
		login();
		CourseActivity a = open("1");
		TextView f = a.findViewById(R.id.btnFav);
		f.performClick();
		waitFor(() -> str(R.string.isInFav).equals(f.getText().toString()));
		assertEquals(str(R.string.addToFavOK), toast());
		assertEquals(R.drawable.fav, icon(f.getCompoundDrawables()[1]));
		// Checks on the server, through the favourites list, and not only the button state.
		assertTrue(inFavourites());
		f.performClick();
		waitFor(() -> str(R.string.addToFav).equals(f.getText().toString()));
		assertEquals(str(R.string.removeFavOK), toast());
		assertEquals(R.drawable.fav_add, icon(f.getCompoundDrawables()[1]));
		assertFalse(inFavourites());
	}

	/** Whether My account → favourites lists course 1. */
	boolean inFavourites() {
		// Action 2 opens the favourites list.
		return rowOf(myCourses(2), "1") >= 0;
	}

	/** The loaded course list of My courses opened with the action. */
	ListView myCourses(int action) {
		// Without this, the list could come from the cached reply of the previous visit instead of
		// the server.
		HttpConfig.mCache.clean(); // the server's list, not the one drawn from the last visit
		MyCourseActivity m = Robolectric.buildActivity(MyCourseActivity.class,
				new Intent(app, MyCourseActivity.class).putExtra("action", action)).setup().get();
		ListView list = BrowseTest.list(m, R.id.coursesMoreListView);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The list row of the course, or -1. */
	static int rowOf(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object c = list.getAdapter().getItem(i);
			// Rows that are not courses are skipped.
			if (c instanceof Course && id.equals(((Course) c).getCourse_id())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void shareHandsTheCourseToEachTarget() {
		login();
		open("1").findViewById(R.id.btnCourseShare).performClick();
		Intent it = shadowOf(app).getNextStartedActivity();
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, it).setup().get();
		GridView grid = s.findViewById(R.id.shareView);
		for (int i = 0; i < 3; i++) {
			// Cells 0, 1 and 2 are the three WeChat targets; the view passed to the click is null.
			grid.performItemClick(null, i, i);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
			// Each cell's index must equal the scene sent. This holds because the SDK's session,
			// timeline and favourite scenes are 0, 1 and 2.
			assertEquals(i, req.scene);
			assertEquals("项目管理基础", req.message.title);
			assertEquals("介绍项目管理的基本概念、流程与常用工具。", req.message.description);
			// The cover must survive WxShareHelper's size fitting.
			assertNotNull(req.message.thumbData);
			// The shared link is the stored protocol_host plus the course share path with the
			// course id.
			assertEquals(setting().getString("protocol_host", null) + "/mlearn/share.course.f?course_id=1",
					((WXWebpageObject) req.message.mediaObject).webpageUrl);
		}
	}
}
