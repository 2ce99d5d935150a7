/*
 * Checks what the play button and the episode list start. For course 3, a PDF download that fails
 * shows a toast. Once the PDF is saved it opens in MuPDFActivity, and a later play reuses the
 * saved file even with the server down. For course 1, the slide episode opens its HTML page in
 * WebViewActivity, which loads exactly that URL.
 */
package cn.com.calvonix.mlearn.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.activity.CourseActivity;
import cn.com.calvonix.mlearn.activity.CourseActivityTest;
import cn.com.calvonix.mlearn.activity.WebViewActivity;
import stubserver.StubServer;

public class Fragment_episodesPlayTest extends AppTest {

	/** Taps the play button and waits for the started activity. */
	Intent play(CourseActivity course) {
		// Clears earlier starts so the wait below can only be met by the activity this tap
		// launches.
		shadowOf(app).clearNextStartedActivities();
		course.findViewById(R.id.btnCoursePlay).performClick();
		Intent[] it = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (it[0] = shadowOf(app).getNextStartedActivity()) != null);
		return it[0];
	}

	@Test
	public void pdfIsDownloadedOnceThenOpenedFromTheSavedFile() throws Exception {
		login("carol", "carol789");
		CourseActivity course = CourseActivityTest.open("3");
		int port = server.port();
		// With the server stopped, the first play must fail; the server is restarted on the same
		// port so the URLs the app already built still reach it.
		server.stop();
		course.findViewById(R.id.btnCoursePlay).performClick();
		waitFor(() -> "PDF文件下载失败".equals(toast()));
		server = StubServer.start(port);
		Intent it = play(course);
		assertEquals(MuPDFActivity.class.getName(), it.getComponent().getClassName());
		File pdf = new File(it.getData().getPath());
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// With the server down again, the second play can only come from the saved file, and its
		// Uri must equal the first one.
		server.stop();
		assertEquals(it.getData(), play(course).getData());
	}

	@Test
	public void slideEpisodeOpensInTheWebView() {
		login();
		ListView list = CourseActivityTest.open("1").findViewById(R.id.episodesListView);
		// Position 2 is the third episode, the slide one.
		list.performItemClick(null, 2, 2);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertTrue(it.getStringExtra("action_url1").endsWith("/media/103.html"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
		assertEquals(it.getStringExtra("action_url1"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
