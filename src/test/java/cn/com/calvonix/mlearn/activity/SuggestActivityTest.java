/*
 * Sends feedback from the account page. An empty text gives suggestEmptyError. A filled one
 * reaches the server with the user name, and the text is followed by device details in brackets.
 * The device type is "android:" plus Build.MODEL, and CPU details go in ref1. After the success
 * toast the activity must be finishing within two seconds of main-looper time.
 */
package cn.com.calvonix.mlearn.activity;

import static cn.com.calvonix.mlearn.activity.MyAccountActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;

public class SuggestActivityTest extends AppTest {

	@Test
	public void feedbackWithDeviceDetailsReachesTheServerAndCloses() throws Exception {
		login();
		shadowOf(app).clearNextStartedActivities();
		Robolectric.setupActivity(MyAccountActivity.class).findViewById(R.id.acSuggestLay).performClick();
		SuggestActivity su = next(SuggestActivity.class);
		EditText text = su.findViewById(R.id.suggestEdit);
		shadowOf(su).setCurrentFocus(text); // the field has the focus, as on a device
		su.findViewById(R.id.subSuggestBtn).performClick();
		assertEquals(str(R.string.suggestEmptyError), toast());
		text.setText("视频卡顿");
		su.findViewById(R.id.subSuggestBtn).performClick();
		waitFor(() -> str(R.string.suggest_success).equals(toast()));
		// No other suggestion is sent in this test, so entry 0 is this one.
		JSONObject s = server.suggestions().get(0);
		assertEquals("alice", s.getString("username"));
		assertTrue(s.getString("suggest").startsWith("视频卡顿[BOARD:"));
		assertEquals("android:" + Build.MODEL, s.getString("device_type"));
		assertTrue(s.getString("ref1").startsWith("CPU_ABI:"));
		// The close only shows once the looper's clock has moved on, so two seconds are run before
		// checking isFinishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(su.isFinishing());
	}
}
