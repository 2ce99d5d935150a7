/*
 * Tests of the home page and the screens its shortcuts open, run against the local test server
 * through inherited helpers. They cover the slider and its dots, the my-courses list and its
 * unread badge, and recommended courses. They also cover the folder sections, which are reached by
 * computed view ids, along with pull-to-refresh and a cached reply shown once the server is
 * stopped. The remaining tests check where slides and shortcuts lead, the rewriting of a stored
 * legacy host, and the news, teacher and top student lists.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.adapter.AllNewsAdapter;
import cn.com.calvonix.mlearn.utils.CourseLearningHelper;
import cn.com.calvonix.mlearn.view.BadgeView;

public class IndexActivityTest extends BrowseTest {

	@Test
	public void homeShowsItsPartsCachedReplyFirstAndReloadsOnPull() {
		home();
		ViewGroup dots = home.findViewById(R.id.ll_indicator);
		ViewPager slider = home.findViewById(R.id.my_viewpager);
		assertEquals(3, dots.getChildCount());
		loaded(slider.getChildAt(0).findViewById(R.id.iv_head_pic));
		// Moving one page right moves the selected dot from 0 to 1.
		slider.setCurrentItem(slider.getCurrentItem() + 1);
		assertTrue(shows(dots.getChildAt(1), R.drawable.indicator_select) && shows(dots.getChildAt(0), R.drawable.indicator_nomal));
		View row = my().getChildAt(0);
		assertEquals("项目管理基础", text(row, R.id.m_course_title));
		// The badge is child 1 of the course container and must show while the course is unread.
		assertTrue(badge() instanceof BadgeView && badge().isShown());
		assertEquals(3, ((AdapterView<?>) home.findViewById(R.id.iHRecommendCoursesListView)).getAdapter().getCount());
		// Section views are found by a section base, 10 and then 20, plus 1000 for the title, 1001
		// for the list and 1002 for the view that opens the section's folder.
		assertEquals("安全专栏", ((TextView) home.findViewById(10 + 1000)).getText());
		assertEquals(1, ((AdapterView<?>) home.findViewById(10 + 1001)).getAdapter().getCount());
		home.findViewById(10 + 1002).performClick();
		assertEquals("3", next(FolderDetailActivity.class).getStringExtra("folder_id"));
		assertEquals("党建学习", ((TextView) home.findViewById(20 + 1000)).getText());
		// a course opened from the list is read: its badge goes when the page shows again
		my().performItemClick(row, 0, 0);
		open(CourseActivity.class);
		// Pausing and resuming runs the page's resume step again, which must drop the badge of the
		// course just opened.
		homeCtl.pause().resume();
		waitFor(() -> !badge().isShown());
		new CourseLearningHelper(app).updateProgress(app, "5", "501", 1000, 1);
		// Waits until recording progress has sent a broadcast before pulling to reload.
		waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		pull(home.findViewById(R.id.i_pull_refresh_scrollview));
		waitFor(() -> my().getAdapter().getCount() == 4);
		// With the server stopped, a new home page must still list the four courses of the last
		// reply, then show the network error toast.
		server.stop();
		IndexActivity cached = Robolectric.setupActivity(IndexActivity.class);
		assertEquals(4, ((AdapterView<?>) cached.findViewById(R.id.iHMyCoursesListView)).getAdapter().getCount());
		waitFor(() -> str(R.string.network_error).equals(toast()));
	}

	View badge() {
		// The badge is read from the current first row each time, so a rebound row is what gets
		// checked.
		return ((ViewGroup) my().getChildAt(0).findViewById(R.id.m_course_container)).getChildAt(1);
	}

	@Test
	public void slideTapOpensTheCourseFolderOrPageItNames() {
		home();
		ViewPager slider = home.findViewById(R.id.my_viewpager);
		Map<String, Intent> opened = new HashMap<String, Intent>();
		// Each slide's image is tapped and its intent is stored by target class, so the checks do
		// not depend on slide order.
		for (int i = 0; i < slider.getChildCount(); i++) {
			slider.getChildAt(i).findViewById(R.id.iv_head_pic).performClick();
			Intent it = shadowOf(app).getNextStartedActivity();
			opened.put(it.getComponent().getClassName(), it);
		}
		assertEquals("1", opened.get(CourseActivity.class.getName()).getStringExtra("course_id"));
		assertEquals("2", opened.get(FolderDetailActivity.class.getName()).getStringExtra("folder_id"));
		assertTrue(opened.get(WebViewActivity.class.getName()).getStringExtra("action_url1").endsWith("/mlearn/news.view.f?id=1"));
	}

	@Test
	public void shortcutsOpenTheirScreens() {
		home();
		AdapterView<?> grid = home.findViewById(R.id.gotoButtonList);
		// The expected order of the grid: indexes 0 and 4 both open the folder screen.
		Class<?>[] screens = { FolderDetailActivity.class, AllNewsActivity.class, TopStudentsActivity.class,
				AllTeachersActivity.class, FolderDetailActivity.class, WebViewActivity.class };
		assertEquals(screens.length, grid.getChildCount());
		Intent[] opened = new Intent[screens.length];
		for (int i = 0; i < screens.length; i++) {
			grid.getChildAt(i).performClick();
			opened[i] = next(screens[i]);
		}
		// The first shortcut opens the root folder and sends no folder_id, while the fifth names
		// folder 4.
		assertNull(opened[0].getStringExtra("folder_id"));
		assertEquals("4", opened[4].getStringExtra("folder_id"));
		assertEquals("党建学习", opened[4].getStringExtra("name"));
		assertEquals("绩效考核", opened[5].getStringExtra("desc"));
		// The performance page URL is built from the stored protocol_host and ck.
		assertEquals(setting().getString("protocol_host", null) + "/delearn/deval/mlearn/performance.jsp?ck="
				+ setting().getString("ck", null), opened[5].getStringExtra("action_url1"));
	}

	@Test
	public void legacyHostMovesToTheNewServerOverHttps() {
		login();
		// A legacy host in settings must be replaced, over https, in both host and protocol_host
		// when the home page next starts.
		setting().edit().putString("host", "lms.legacy-client.example").commit();
		Robolectric.setupActivity(IndexActivity.class);
		assertEquals("https://lms.current-client.example", setting().getString("host", null));
		assertEquals("https://lms.current-client.example", setting().getString("protocol_host", null));
	}

	@Test
	public void newsListOpensAnItemsPage() throws Exception {
		ListView l = list(shortcut(1, AllNewsActivity.class), R.id.allNewsListView);
		waitFor(() -> l.getCount() == 5);
		assertEquals("学习平台上线公告", text(l.getChildAt(1), R.id.news_title));
		loaded(l.getChildAt(1).findViewById(R.id.news_cover_image));
		tap(l, 1);
		Intent it = next(WebViewActivity.class);
		assertEquals("学习平台上线公告", it.getStringExtra("desc"));
		assertTrue(it.getStringExtra("action_url1").endsWith("/mlearn/news.view.f?id=1"));
		// that row with its picture, reused for news without one, shows the default cover
		View reused = new AllNewsAdapter(app, new JSONArray("[{title:'无图'}]")).getView(0, l.getChildAt(1), l);
		assertTrue(shows(reused.findViewById(R.id.news_cover_image), R.drawable.def_course));
	}

	@Test
	public void teachersOpenTheirPages() {
		ViewGroup flow = shortcut(3, AllTeachersActivity.class).findViewById(R.id.teachersList);
		waitFor(() -> flow.getChildCount() == 3);
		assertEquals("陈老师", text(flow.getChildAt(0), R.id.teacher_name));
		loaded(flow.getChildAt(0).findViewById(R.id.teacher_icon));
		flow.getChildAt(0).performClick();
		Intent it = next(WebViewActivity.class);
		assertEquals("陈老师", it.getStringExtra("desc"));
		assertTrue(it.getStringExtra("action_url1").endsWith("/mlearn/teacher.view.f?id=1"));
	}

	@Test
	public void topStudentsShowRanksMedalsAndTheUsersOwnRow() {
		ListView l = list(shortcut(2, TopStudentsActivity.class), R.id.studentsListView);
		waitFor(() -> l.getCount() == 6);
		int[] medals = { R.drawable.award_gold, R.drawable.award_silver, R.drawable.award_copper };
		// Rows 1 to 3 carry gold, silver and copper in that order, and row 0 is skipped.
		for (int i = 0; i < 3; i++) {
			assertTrue(shows(l.getChildAt(i + 1).findViewById(R.id.imageRank), medals[i]));
		}
		loaded(l.getChildAt(1).findViewById(R.id.imageHeader));
		// Row 3 is the user's own row, named 我 and drawn in red.
		TextView me = l.getChildAt(3).findViewById(R.id.txtPsnname);
		assertEquals("我", me.getText().toString());
		assertEquals(app.getColor(R.color.red), me.getCurrentTextColor());
		assertEquals("130", text(l.getChildAt(3), R.id.txtCredit));
		// From rank 4 onward the rank is shown as text.
		assertEquals("4", text(l.getChildAt(4), R.id.txtRank));
		assertTrue(l.getChildAt(4).findViewById(R.id.txtRank).isShown());
	}
}
