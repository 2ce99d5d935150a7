/*
 * Checks that each screen sends one operating log when it resumes and one when it pauses, all
 * under the same session and user. It also checks that a device without a telephony id still logs.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.utils.OperatingLogger;

public class AbstractActivityTest extends AppTest {

	@Test
	public void everyScreenLogsItsResumeAndPause() throws Exception {
		login();
		Class<?>[] screens = { MyAccountActivity.class, SuggestActivity.class, AboutUsActivity.class };
		for (Class<?> c : screens) {
			// setup resumes the screen and pause pauses it, which should give exactly two logs per
			// screen.
			Robolectric.buildActivity(c.asSubclass(AbstractActivity.class)).setup().pause();
		}
		waitFor(() -> server.operatingLogs().size() == 2 * screens.length);
		List<JSONObject> logs = server.operatingLogs();
		String session = logs.get(0).getString("sessionid");
		assertTrue(session.startsWith("0000000001"));
		int from = 0;
		for (JSONObject l : logs) {
			assertEquals(session, l.getString("sessionid"));
			assertEquals("00", l.getString("func_code"));
			assertEquals("alice", l.getString("username"));
			// Exactly one log per screen carries "from_time", so it must be on only one of each
			// resume/pause pair.
			from += l.has("from_time") ? 1 : 0;
		}
		assertEquals(screens.length, from);
	}

	@Test
	public void aDeviceWithoutTelephonyLogsItsScreensToo() throws Exception {
		login();
		// A null device id only matters after newProcess drops the logger's cached id, so the
		// logger has to look it up again.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		newProcess();
		try {
			Robolectric.buildActivity(AboutUsActivity.class).setup().pause();
			waitFor(() -> server.operatingLogs().size() == 2);
		} finally {
			// Runs even when the test fails, so later tests get a logger with a fresh id and
			// session.
			newProcess();
		}
	}

	/** Forgets the logger's device id and session, as a new start of the app does. */
	static void newProcess() throws Exception {
		// Both are static fields, so the Field is set with a null target.
		field(OperatingLogger.class, "deviceId").set(null, null);
		field(OperatingLogger.class, "sessionId").set(null, null);
	}
}
