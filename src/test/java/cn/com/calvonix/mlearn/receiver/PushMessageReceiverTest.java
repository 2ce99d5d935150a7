/*
 * Opens the home page and adds a course for alice on the server. It then broadcasts a push custom
 * message in the app's category, as the push SDK would. The test passes once the home list has
 * grown by one and a visible row's title is the new course's name.
 */
package cn.com.calvonix.mlearn.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.BrowseTest;
import cn.jpush.android.api.JPushInterface;

public class PushMessageReceiverTest extends BrowseTest {

	@Test
	public void newCoursePushReloadsTheHomePagesCourses() {
		home();
		int before = my().getAdapter().getCount();
		server.addCourse("alice", "5");
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "新课程：高效沟通"));
		waitFor(() -> my().getAdapter().getCount() == before + 1);
		boolean shown = false;
		for (int i = 0; i < my().getChildCount(); i++) {
			shown |= "高效沟通".equals(text(my().getChildAt(i), R.id.m_course_title));
		}
		assertEquals(true, shown);
	}
}
