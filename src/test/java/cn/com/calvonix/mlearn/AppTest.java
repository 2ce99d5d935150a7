/*
 * Sets up each test with a fresh stub server and the app's "setting" preferences pointing at it,
 * plus a fixed device id. It then gives subclasses helpers that drive the app the way a user
 * would. Because server replies are handled on other threads and posted back, tests call waitFor,
 * which runs the main looper until the expected state appears. startServer and stopServer bracket
 * every test, so no server state carries over.
 */
package cn.com.calvonix.mlearn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import cn.com.calvonix.mlearn.activity.LoginActivity;
import stubserver.StubServer;

/** Base of the app's tests: a server stand-in on this machine, the app's host setting pointing at it, a device IMEI. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Starts on port 0; the host setting below uses whatever port the server reports.
		server = StubServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// The app reads this device id; AbstractActivityTest shows it going into operating logs.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// commit writes synchronously, so the host is in place before the test's first screen
		// reads it.
		setting().edit().putString("host", "127.0.0.1:" + server.port()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences setting() {
		return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** Logs in through the login screen, as a user does, and waits for the stored ck. */
	protected void login(String username, String password) {
		// setupActivity takes the screen through create, start and resume, so its views are ready
		// to fill in.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginBut).performClick();
		// Login is done once the app has stored the session cookie under "ck".
		waitFor(() -> setting().getString("ck", null) != null);
	}

	protected void login() {
		login("alice", "alice123");
	}

	/** Ends the stored ck's session on the server, as a logout on another device does. */
	protected void endSession() throws Exception {
		// Reading the stream sends the request. The reply is not read, only the request's effect
		// on the server matters.
		new URL("http://127.0.0.1:" + server.port() + "/mlearn/login.logout.f?ck=" + setting().getString("ck", null)).openStream().close();
	}

	/** Runs the main looper until the condition holds, as the app's replies arrive on other threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		// Gives up after 10 seconds, checking every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// This AssertionError is not an Exception, so it passes through the catch
				// unchanged. Only errors thrown by the condition itself get wrapped.
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String str(int id) {
		return app.getString(id);
	}

	/** A private field of the app, opened for a test that must hold or reset the app's own state. */
	protected static Field field(Class<?> c, String name) throws Exception {
		// The returned Field works on static fields with a null target, as
		// AbstractActivityTest.newProcess does.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
