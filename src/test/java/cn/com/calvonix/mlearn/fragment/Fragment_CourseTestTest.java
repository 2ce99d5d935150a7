/*
 * Checks the assessment tab of course 1. On first opening it lists two assessments, marked by
 * their status icon as to-do and expired. Tapping the first starts WebViewActivity on an
 * assessment URL built from the saved protocol_host and ck settings.
 */
package cn.com.calvonix.mlearn.fragment;

import static cn.com.calvonix.mlearn.fragment.Fragment_episodesTest.icon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseActivityTest;
import cn.com.calvonix.mlearn.activity.WebViewActivity;

public class Fragment_CourseTestTest extends AppTest {

	@Test
	public void showsAssessmentsOnFirstOpenAndOpensOneWithCk() {
		login();
		ListView list = CourseActivityTest.open("1").findViewById(R.id.testsListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(R.drawable.test_todo, icon(list.getAdapter().getView(0, null, list), R.id.status_icon));
		assertEquals(R.drawable.test_expired, icon(list.getAdapter().getView(1, null, list), R.id.status_icon));
		// The row view passed is null, so the click handling must not depend on it.
		list.performItemClick(null, 0, 0);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		// The URL takes id=1 from the first row and ends with the stored ck value.
		assertEquals(setting().getString("protocol_host", null) + "/delearn/assess.view.f?id=1&ck=" + setting().getString("ck", null),
				it.getStringExtra("action_url1"));
	}
}
