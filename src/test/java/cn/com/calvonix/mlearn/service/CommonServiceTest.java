/*
 * Starts CommonService with a list of Episode beans and checks the files it writes to the
 * mLearn/download save folder. The first test checks that each episode is saved whole under its id
 * with its URL's extension. The second checks that the service is still running when the file is
 * complete. It stops itself only after the end of the download has been handled on the main
 * thread.
 */
package cn.com.calvonix.mlearn.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.bean.Episode;

public class CommonServiceTest extends AppTest {

	@Test
	public void downloadsEachListedEpisodeUnderItsIdByFormat() throws Exception {
		ArrayList<Episode> list = new ArrayList<Episode>();
		// Each entry is id:content_format:extension; the extension is only used to build the
		// served URL.
		for (String s : new String[] { "101:9:mp4", "102:3:pdf", "103:10:html", "202:4:html" }) {
			Episode e = new Episode();
			String[] p = s.split(":");
			e.setEpisode_id(p[0]);
			e.setContent_format(p[1]);
			e.setPlay_url("http://127.0.0.1:" + server.port() + "/media/" + p[0] + "." + p[2]);
			list.add(e);
		}
		File dir = FileUtils.getSaveFolder("mLearn/download");
		Robolectric.buildService(CommonService.class, new Intent(app, CommonService.class).putExtra("downloadList", list))
				.create().startCommand(0, 1);
		// Both ends of each file are checked, so a partly written file that has its header but not
		// its end doesn't count as done.
		waitFor(() -> read(dir, "102.pdf").startsWith("%PDF") && read(dir, "102.pdf").endsWith("%%EOF\n")
				&& read(dir, "103.html").contains("第三讲 案例</h1>") && read(dir, "202.html").endsWith("</html>")
				&& read(dir, "101.mp4").contains("ftypisom"));
	}

	@Test
	public void runsUntilItsDownloadHasEnded() throws Exception {
		ArrayList<Episode> list = new ArrayList<Episode>();
		Episode e = new Episode();
		e.setEpisode_id("102");
		e.setContent_format("3");
		e.setPlay_url("http://127.0.0.1:" + server.port() + "/media/102.pdf");
		list.add(e);
		File dir = FileUtils.getSaveFolder("mLearn/download");
		ServiceController<CommonService> c = Robolectric.buildService(CommonService.class,
				new Intent(app, CommonService.class).putExtra("downloadList", list)).create().startCommand(0, 1);
		// The file is written off the main thread; its end is told on the main thread, not run here yet.
		for (long end = System.currentTimeMillis() + 10000; !read(dir, "102.pdf").endsWith("%%EOF\n"); Thread.sleep(20)) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
		}
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
	}

	/**
	 * Gives an empty string for a file not yet created, so early polls fail the check instead of
	 * throwing.
	 */
	static String read(File dir, String name) throws Exception {
		File f = new File(dir, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}
}
