/*
 * Checks WebViewActivity on a news page from the test server. The back key first steps back
 * through the WebView's own history and closes the screen only when none is left. A page asking
 * for geolocation is granted it only after the dialog's positive button. page() builds the
 * activity with the URL in action_url1, as other screens pass it.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;

public class WebViewActivityTest extends AppTest {

	WebViewActivity page() {
		CookieSyncManager.createInstance(app); // as the system's WebView does
		String url = "http://127.0.0.1:" + server.port() + "/mlearn/news.view.f?id=1";
		return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("action_url1", url)).setup().get();
	}

	/**
	 * Sends a full down and up pair, as one press of the back key gives on a device.
	 */
	static void back(WebViewActivity w) {
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyStepsThroughThePagesHistoryBeforeClosing() {
		WebViewActivity w = page();
		WebView web = w.findViewById(R.id.webView);
		// Two history entries, the loaded page and a followed link: the first back goes back
		// inside the WebView, and the second, with nothing left, finishes the activity.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:" + server.port() + "/mlearn/news.view.f?id=2"); // a link followed
		back(w);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(w.isFinishing());
		back(w);
		assertTrue(w.isFinishing());
	}

	@Test
	public void locationIsGivenToAPageOnlyWhenTheUserAgrees() {
		WebView web = page().findViewById(R.id.webView);
		boolean[] granted = { false };
		// The callback records the allow flag. It stays false until the dialog is answered, so
		// nothing is granted while the prompt is shown.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://a.example",
				(origin, allow, retain) -> granted[0] = allow);
		assertFalse(granted[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitFor lets the grant arrive after the click's queued work has run.
		waitFor(() -> granted[0]);
	}
}
