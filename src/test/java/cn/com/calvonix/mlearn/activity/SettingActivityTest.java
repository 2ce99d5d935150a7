package cn.com.calvonix.mlearn.activity;

import static cn.com.calvonix.mlearn.activity.MyAccountActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;

public class SettingActivityTest extends AppTest {

	@Test
	public void savedHostIsKeptWithHistoryAndUsedByTheNextLogin() {
		String host = "127.0.0.1:" + server.port();
		// Starts from a different address, so the successful login later shows that the saved one
		// is used.
		setting().edit().putString("host", "127.0.0.1:1").commit();
		Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.loginSetting).performClick();
		SettingActivity set = next(SettingActivity.class);
		EditText field = set.findViewById(R.id.hostText);
		field.setText("");
		set.findViewById(R.id.btnSave).performClick();
		assertEquals(str(R.string.host_none), toast());
		assertFalse(set.isFinishing());
		field.setText(host);
		set.findViewById(R.id.btnSave).performClick();
		assertTrue(set.isFinishing());
		assertEquals(host, setting().getString("host", null));
		assertEquals("http://" + host, setting().getString("protocol_host", null));
		// Saving returns to LoginActivity; taking it here leaves MainTabActivity as the next start
		// after login.
		next(LoginActivity.class);
		login();
		assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ListView history = Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.settingHistory);
		// Item 1 of the history list is the host just used.
		assertEquals(host, history.getAdapter().getItem(1));
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		((EditText) again.findViewById(R.id.hostText)).setText("https://" + host);
		again.findViewById(R.id.btnSave).performClick();
		// A scheme typed by the user is kept in protocol_host as given.
		assertEquals("https://" + host, setting().getString("protocol_host", null));
	}
}
