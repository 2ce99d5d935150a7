/*
 * Drives the course forum tab against the test server. The first test checks that the first page
 * holds three rows, that pulling up turns the footer to its no-more text, and that pulling down
 * turns it back. It then checks that a post written in EditPostActivity returns through an
 * activity result and heads the list. The second test checks that the post box holds at most 300
 * characters, stays enabled when full, shows how many are left, and saves with no focused view.
 */
package cn.com.calvonix.mlearn.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseActivity;
import cn.com.calvonix.mlearn.activity.CourseActivityTest;
import cn.com.calvonix.mlearn.activity.EditPostActivity;

public class Fragment_CourseForumTest extends AppTest {

	/**
	 * The forum adapter's items are JSONObjects; optString gives an empty string when the first
	 * item has no content field.
	 */
	static String first(ListView list) {
		return ((JSONObject) list.getAdapter().getItem(0)).optString("content");
	}

	@Test
	public void listsPullsAndPosts() {
		login();
		CourseActivity a = CourseActivityTest.open("1");
		ListView list = a.findViewById(R.id.postListView);
		MaterialRefreshLayout pull = a.findViewById(R.id.refreshLayoutForum);
		a.findViewById(R.id.radioForum).performClick();
		// The count of 3 includes the footer row at position 2, which is read below.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("第二讲的讲义很实用。", first(list));
		// The test keeps this one view and waits on its text, so the adapter must update this same
		// instance.
		TextView footer = (TextView) list.getAdapter().getView(2, null, list);
		pull.autoRefreshLoadMore();
		waitFor(() -> "没有更多啦".equals(footer.getText().toString()));
		// Refreshing after the list ran out restores the load-more text and keeps the count at 3,
		// so a refresh replaces rows rather than appending them.
		pull.autoRefresh();
		waitFor(() -> "上拉加载更多".equals(footer.getText().toString()));
		assertEquals(3, list.getAdapter().getCount());

		a.findViewById(R.id.btnPost).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("9001", started.intent.getStringExtra("topic_id"));
		EditPostActivity e = Robolectric.buildActivity(EditPostActivity.class, started.intent).setup().get();
		EditText txt = e.findViewById(R.id.txtPost);
		// Gives the activity a focused view, the case the second test leaves out.
		shadowOf(e).setCurrentFocus(txt);
		e.findViewById(R.id.btnSave).performClick();
		assertEquals(str(R.string.postEmptyError), toast());
		txt.setText("有配套练习。");
		e.findViewById(R.id.btnSave).performClick();
		waitFor(() -> str(R.string.postOK).equals(toast()));
		// Runs a second of main-looper time so work posted after the success toast runs before
		// isFinishing is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(e.isFinishing());
		// Robolectric does not deliver the result itself, so it is handed to CourseActivity here;
		// the new post must then be first and the count must go from 3 to 4.
		shadowOf(a).receiveResult(started.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("有配套练习。", first(list));
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aFullPostStaysEditableAndIsSavedWithNoFocusedView() {
		login();
		EditPostActivity e = Robolectric.buildActivity(EditPostActivity.class, new Intent().putExtra("course_id", "1")).setup().get();
		EditText txt = e.findViewById(R.id.txtPost);
		// Sets 301 copies of one character; only 300 are kept, so the limit cuts the text instead
		// of disabling the field.
		txt.setText(new String(new char[301]).replace('\0', '学'));
		assertEquals(300, txt.length());
		assertTrue(txt.isEnabled());
		// 299 characters remain, so the label shows 1 character still free.
		txt.getText().delete(299, 300);
		assertEquals("1", ((TextView) e.findViewById(R.id.labelWordUncount)).getText().toString());
		e.findViewById(R.id.btnSave).performClick();
		waitFor(() -> str(R.string.postOK).equals(toast()));
	}
}
