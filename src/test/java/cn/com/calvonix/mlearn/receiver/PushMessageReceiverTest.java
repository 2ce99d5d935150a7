package cn.com.calvonix.mlearn.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.IndexActivity;

public class PushMessageReceiverTest extends AppTest {

	@Test
	public void newCoursePushReloadsTheHomePagesCourses() {
		login();
		AdapterView<?> my = Robolectric.setupActivity(IndexActivity.class).findViewById(R.id.iHMyCoursesListView);
		waitFor(() -> my.getAdapter() != null);
		int before = my.getAdapter().getCount();
		server.addCourse("alice", "5");
		app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "新课程：高效沟通"));
		waitFor(() -> my.getAdapter().getCount() == before + 1);
		boolean shown = false;
		for (int i = 0; i < my.getChildCount(); i++) {
			shown |= "高效沟通".equals(((TextView) my.getChildAt(i).findViewById(R.id.m_course_title)).getText().toString());
		}
		assertEquals(true, shown);
	}
}
