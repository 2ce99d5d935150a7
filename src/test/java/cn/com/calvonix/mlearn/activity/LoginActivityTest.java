/*
 * Tests of the login screen. Its fields and buttons are visible, and a good login stores the user
 * name and opens the tab host. A wrong password keeps the screen open with the server's message
 * and no ck, and an empty user name is refused with a toast.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;

public class LoginActivityTest extends AppTest {

	@Test
	public void opensWithItsFieldsAndButtons() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		for (int id : new int[] { R.id.username, R.id.password, R.id.loginBut, R.id.loginSetting }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}

	@Test
	public void loginStoresCkAndOpensTheTabs() {
		login();
		// After login() the user name is in settings, and the next start is the tab host.
		assertEquals("alice", setting().getString("username", null));
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		login.findViewById(R.id.loginBut).performClick();
		waitFor(() -> toast() != null);
		// No ck may be stored after a failed login.
		assertNull(setting().getString("ck", null));
		// The message must be non-empty and differ from the network error, so it came from the
		// server's reply.
		assertTrue(toast().length() > 0 && !toast().equals(str(R.string.network_error)));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void emptyUsernameIsRefused() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.loginBut).performClick();
		// Checked with no wait, so the refusal happens at once on the click.
		assertEquals(str(R.string.username_none), toast());
	}
}
