/*
 * Tests of the My tab. They cover loading the profile and showing the stored one when the server
 * cannot be reached, pull-to-refresh, and changing the avatar by camera or gallery with upload.
 * They also cover clearing caches and logging out. The static helpers next(), text(), pull(),
 * photoMenu() and confirm() are shared with other tests. Media is registered as the media store's
 * provider, so the camera path has a provider to call.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.kymjs.kjframe.http.HttpConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

public class MyAccountActivityTest extends AppTest {

	/** Logs in as alice and opens the My tab. */
	MyAccountActivity account() {
		login();
		shadowOf(app).clearNextStartedActivities();
		return Robolectric.setupActivity(MyAccountActivity.class);
	}

	/** The activity the app started last, started from its intent. */
	static <T extends Activity> T next(Class<T> cls) {
		// Takes the next queued start and fails unless it targets cls. It then builds and sets up
		// that activity from the intent so its extras reach it.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger pulls the view down and lets go. */
	static void pull(View v) {
		// Y offsets for down, three moves and up, with the up at the last move's point. Each event
		// comes 50 ms after the last, at x 50 and y 50 plus the offset. For example, event 2 is a
		// move at 100 ms and y 170.
		int[] ys = { 0, 40, 120, 400, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 50, 50 + ys[i], 0));
		}
	}

	/** Taps the avatar and picks the context menu's item: 0 camera, 1 gallery. */
	static void photoMenu(Activity my, int item) {
		my.findViewById(R.id.headImg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(item);
		// Idling runs the item's handler, so the camera or gallery start is queued before the
		// caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsProfileThenStoredRowAndRefreshReloads() {
		MyAccountActivity my = account();
		ImageView head = my.findViewById(R.id.headImg);
		// Waits for both the completed count and the avatar, since each arrives on its own.
		waitFor(() -> text(my, R.id.acCompletedcountTextView).equals("1") && head.getDrawable() != null);
		assertEquals("张小丽", text(my, R.id.acPsnNameTextView));
		assertEquals("alice", text(my, R.id.usernameTextView));
		// A protocol_host on a local port other than the server's makes the next load fail. The
		// stored profile must still show, followed by an error toast.
		setting().edit().putString("protocol_host", "http://127.0.0.1:1").commit();
		MyAccountActivity again = Robolectric.setupActivity(MyAccountActivity.class);
		assertEquals("张小丽", text(again, R.id.acPsnNameTextView));
		waitFor(() -> toast() != null);
		// Clearing toasts makes sure the error seen next comes from the pull.
		ShadowToast.reset();
		pull(again.findViewById(R.id.ac_pull_refresh_scrollview));
		waitFor(() -> str(R.string.network_error).equals(toast()));
	}

	/** The media store's part in handing the camera a file (it scans the file into the store). */
	public static class Media extends ContentProvider {
		/**
		 * Every call gets an empty bundle, and the other operations return null, 0 or true and
		 * change nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void cameraPhotoIsUploadedAndAnEmptyOneFailsWithTheReason() throws Exception {
		// External storage must read as mounted for the camera path to proceed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		login();
		shadowOf(app).clearNextStartedActivities();
		// Built through a controller so that it can be recreated below.
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		photoMenu(c.get(), 0);
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen has already created the photo file in the albums folder. Three bytes are
		// written to the first file found there, as a camera would.
		File[] shot = new File(Util.getAlbumsPath()).listFiles();
		Files.write(shot[0].toPath(), new byte[] { 1, 2, 3 });
		MyAccountActivity my = c.recreate().get(); // the system may recreate it while the camera is in front
		// The result goes to the recreated activity with no data, so the upload must find the file
		// on its own.
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> str(R.string.pic_uploaded).equals(toast()));
		assertEquals("alice", server.lastUpload().getString("username"));
		// A size of 3 matches the three bytes written.
		assertEquals(3, server.lastUpload().getInt("size"));

		photoMenu(my, 1);
		Intent gallery = shadowOf(my).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A zero-byte file must fail the upload, with the reason added after the failure text.
		File empty = File.createTempFile("empty", ".jpg");
		shadowOf(my).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
		waitFor(() -> toast().startsWith(str(R.string.upload_failed)));
		assertEquals(str(R.string.upload_failed) + "原因：没有收到图片", toast());
	}

	@Test
	public void clearCacheEmptiesImagesSearchHistoryAndHttpCache() {
		MyAccountActivity my = account();
		waitFor(() -> ((ImageView) my.findViewById(R.id.headImg)).getDrawable() != null);
		// Seeds a search history entry and an HTTP cache entry, so clearing can be checked for
		// both.
		app.getSharedPreferences("history_strs", Context.MODE_PRIVATE).edit().putString("history", "java~,~").commit();
		HttpConfig.mCache.put("http://x/", new byte[] { 1 }, 60000);
		my.findViewById(R.id.acClearnCacheLay).performClick();
		confirm();
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		// Only files are counted, so empty folders left behind do not fail the check.
		assertEquals(0, ImageLoader.getInstance().getDiskCache().getDirectory().listFiles(File::isFile).length);
		assertTrue(app.getSharedPreferences("history_strs", Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(HttpConfig.mCache.get("http://x/", false));
	}

	@Test
	public void logoutRemovesCkCallsBothLogoutsAndKeepsTheUsername() {
		MyAccountActivity my = account();
		my.findViewById(R.id.loginout).performClick();
		confirm();
		assertNull(setting().getString("ck", null));
		assertTrue(my.isFinishing());
		LoginActivity login = next(LoginActivity.class);
		assertEquals("alice", ((EditText) login.findViewById(R.id.username)).getText().toString());
		// Both logout requests are waited for, since they may arrive after the screen has
		// finished.
		waitFor(() -> server.logouts().size() == 2);
		assertTrue(server.logouts().containsAll(Arrays.asList("/mlearn/login.logout.f", "/delearn/scurity.logout.f")));
	}
}
