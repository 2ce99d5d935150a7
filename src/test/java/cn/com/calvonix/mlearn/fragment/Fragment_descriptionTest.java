/*
 * Logs in, opens course 3, and checks that the description tab shows that course's description
 * text.
 */
package cn.com.calvonix.mlearn.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseActivityTest;

public class Fragment_descriptionTest extends AppTest {

	@Test
	public void showsTheCourseDescription() {
		login();
		TextView desc = CourseActivityTest.open("3").findViewById(R.id.courseDescTextView);
		assertEquals("生产现场的安全规范与应急处理。", desc.getText().toString());
	}
}
