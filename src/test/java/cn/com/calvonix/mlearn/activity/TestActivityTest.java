/*
 * Covers the tests tab. TestActivity loads the user's tests into tTestsListView, whose first
 * adapter row is a header. Tapping a test opens WebViewActivity with an action_url1 carrying
 * pk_arrange and the session's ck. Rows show status and times, plus a score for the answered test
 * only, and a pull gesture reloads the list. A test that needs a photo first asks in a dialog. It
 * then starts the camera with an output file in the albums folder, uploads the picture with the
 * test's pkid, and opens the test once the upload succeeds. An empty list shows test_nodata.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

/** The Tests tab (its TestActivity is started directly: Robolectric does not create tab contents). */
public class TestActivityTest extends AppTest {

	/** The media scanner the platform asks for a file:// camera output (targetSdk < 30); it keeps the file's Uri. */
	public static class Scanner extends ContentProvider {
		/**
		 * Answers the scanner call with the file Uri built from the path in arg, under
		 * EXTRA_STREAM. The other overrides return empty values.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Logs in as the given user and clears the starts made by login, so opened() sees only those
	 * from taps. It then waits until the first reply has set an adapter.
	 */
	private TestActivity open(String user, String password) {
		login(user, password);
		shadowOf(app).clearNextStartedActivities();
		TestActivity t = Robolectric.setupActivity(TestActivity.class);
		waitFor(() -> t.tTestsListView.getAdapter() != null);
		return t;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the i-th test (the list's header row comes first). */
	private static void tap(TestActivity t, int i) {
		ListView list = t.tTestsListView;
		// Position i + 1 skips the header. The row view is made from the adapter, so the click
		// does not depend on the list's laid-out children.
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
	}

	/**
	 * Takes the next started activity, checks it is WebViewActivity, and checks its action_url1
	 * contains "pk_arrange=<pk>&ck=<stored ck>". The URL is the assertion message, so a failure
	 * shows it.
	 */
	private Intent opened(String pk) {
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getStringExtra("action_url1"), it.getStringExtra("action_url1").contains("pk_arrange=" + pk + "&ck=" + setting().getString("ck", null)));
		return it;
	}

	@Test
	public void listShowsStatusTimesAndScoreAndPullReloads() {
		TestActivity t = open("alice", "alice123");
		ListView list = t.tTestsListView;
		// Adapter positions 1 to 4 are the four tests in this order. Only the second, "已答题", shows
		// tScore.
		String[] status = { "待答题", "已答题", "已过期", "答题中" };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(status[i], text(row, R.id.tStatus));
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tScore).getVisibility());
		}
		// the expired test's grey row, reused for a waiting test, takes back its colours
		View fresh = list.getAdapter().getView(1, null, list), reused = list.getAdapter().getView(1, list.getAdapter().getView(3, null, list), list);
		assertEquals(((TextView) fresh.findViewById(R.id.tStartTime)).getCurrentTextColor(), ((TextView) reused.findViewById(R.id.tStartTime)).getCurrentTextColor());
		View row = list.getAdapter().getView(2, null, list);
		// Position 2 is the answered test: title, start time, end time and score 85, joined with
		// spaces.
		assertEquals("安全知识竞赛 2016-06-01 09:00- 2099-12-31 18:00 85", text(row, R.id.tTitle) + " " + text(row, R.id.tStartTime)
				+ " " + text(row, R.id.tEndTime) + " " + text(row, R.id.tScore));

		PullToRefreshListView ptr = t.findViewById(R.id.TestsListView);
		Object before = list.getAdapter();
		long now = SystemClock.uptimeMillis();
		// A down at y 10, then moves in 40-pixel steps to y 400, drag the list far enough to start
		// a refresh. All events share one timestamp.
		ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 400; y += 40) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 400, 0));
		assertTrue(ptr.isRefreshing());
		// Comparing with the old adapter shows the refresh's reply replaced it, not just that the
		// spinner stopped.
		waitFor(() -> !ptr.isRefreshing() && list.getAdapter() != before);
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void emptyListShowsNodata() {
		// "dave" has no tests. The message is a view added to the content frame, so the test waits
		// for a second child and reads the last one.
		TestActivity t = open("dave", "dave000");
		ViewGroup content = t.findViewById(android.R.id.content);
		waitFor(() -> content.getChildCount() > 1);
		TextView msg = (TextView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(str(R.string.test_nodata), msg.getText().toString());
		assertEquals(View.VISIBLE, msg.getVisibility());
	}

	@Test
	public void tapOpensTheTestPageWithTheServersCookie() {
		TestActivity t = open("alice", "alice123");
		CookieSyncManager.createInstance(app); // as the system's WebView does
		tap(t, 3); // no url: test_url with its pkid
		// Test 4 has no URL of its own, so the link is protocol_host plus "/delearn/test.open.f?"
		// with its pkid.
		assertTrue(opened("4").getStringExtra("action_url1").startsWith(setting().getString("protocol_host", null) + "/delearn/test.open.f?"));
		tap(t, 1); // its own url
		Intent it = opened("2");
		String url = it.getStringExtra("action_url1");
		// Starting WebViewActivity with the captured intent must load exactly that URL and set a
		// cookie holding the current ck for it.
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(url).contains("=" + setting().getString("ck", null)));
	}

	@Test
	public void photoIsAskedForThenUploadedWithThePkid() throws Exception {
		// Mounted external storage and the Scanner registered under MediaStore's authority let the
		// camera output file be written and resolved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Scanner.class, MediaStore.AUTHORITY);
		TestActivity t = open("alice", "alice123");
		// Expected toasts for two rounds. Round 0 writes no bytes ("photo".substring(0, 0)) and
		// fails for lack of a picture. Round 1 writes all five bytes and succeeds.
		String[] shown = { str(R.string.upload_failed) + "原因：没有收到图片", str(R.string.pic_uploaded) };
		for (int i = 0; i < 2; i++) { // the camera leaves an empty picture, then a real one
			tap(t, 0);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str(R.string.test_need_img), shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The camera is started after the dialog's click has been handled, so the test waits
			// for it before taking the intent.
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent cam = shadowOf(app).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
			File f = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			assertEquals(Util.getAlbumsPath(), f.getParent());
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write("photo".substring(0, 5 * i).getBytes());
			}
			// RESULT_OK with no data: the activity has to read the file it named in EXTRA_OUTPUT.
			shadowOf(t).receiveResult(cam, Activity.RESULT_OK, null);
			// Waits until the uploading toast has been replaced by the outcome.
			waitFor(() -> !str(R.string.uploading_pic).equals(toast()));
			assertEquals(shown[i], toast());
		}
		JSONObject up = server.lastUpload();
		// The last upload is round 1: user alice, pk_arrange 1, and size 5, the bytes of "photo".
		assertEquals("alice 1 5", up.get("username") + " " + up.get("pk_arrange") + " " + up.get("size"));
		// Only the successful round opened test 1; the null check shows round 0 started nothing.
		opened("1");
		assertNull(shadowOf(app).getNextStartedActivity()); // the failed upload opened nothing
		// Once the photo is given, tapping the same test opens test 1 again.
		tap(t, 0); // the photo is given now
		opened("1");
	}

	@Test
	public void uploadDoneAfterTheListWasEmptiedOpensTheTestItWasFor() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Scanner.class, MediaStore.AUTHORITY);
		TestActivity t = open("alice", "alice123");
		tap(t, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The photo is written now, but the result is delivered only after the list has been
		// emptied.
		Intent cam = shadowOf(app).getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write("photo".getBytes());
		}
		endSession(); // the list's next refresh fails and empties it; the upload goes with a new login
		setting().edit().remove("ck").commit();
		login();
		shadowOf(app).clearNextStartedActivities();
		// The pull starts a refresh that fails under the ended session and empties the list.
		BrowseTest.pull(t.findViewById(R.id.TestsListView));
		Thread.sleep(500); // the failed refresh's reply is queued before the upload starts
		shadowOf(t).receiveResult(cam, Activity.RESULT_OK, null);
		waitFor(() -> str(R.string.pic_uploaded).equals(toast()));
		// The upload still opens test 1, so the pk_arrange came from the tap, not from the emptied
		// list. The "&" after it keeps a longer number from matching.
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("action_url1").contains("pk_arrange=1&"));
	}
}
