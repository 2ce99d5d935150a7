/*
 * Tests of the screen that picks a course's episodes to download. It shows the storage line,
 * refuses an empty selection and queues the picked episodes under their own ids and course.
 * Finished episodes are shown without a checkbox and with their size. select(), row() and
 * downloadAll() are also used by the download manager tests to reach a state with finished
 * downloads, and finished() polls the shared DownloadManager singleton.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.xckevin.download.DownloadManager;
import com.xckevin.download.DownloadTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;

public class CourseDownloadSelActivityTest extends AppTest {

	/** Taps the course's download button and opens the select screen it starts. */
	static CourseDownloadSelActivity select(CourseActivity course) {
		course.findViewById(R.id.btnCourseDownload).performClick();
		return Robolectric.buildActivity(CourseDownloadSelActivity.class, shadowOf(course.getApplication()).getNextStartedActivity())
				.setup().get();
	}

	static View row(CourseDownloadSelActivity sel, int i) {
		ListView list = sel.findViewById(R.id.selectDownloadList);
		// A new view is built with no convertView, so the row reflects current state even when it
		// is off screen.
		return list.getAdapter().getView(i, null, list);
	}

	static boolean finished(String... ids) {
		for (String id : ids) {
			DownloadTask t = DownloadManager.getInstance().findDownloadTaskById(id);
			// A task not yet queued counts as unfinished, so a wait keeps polling instead of
			// failing. With no ids given, the result is true.
			if (t == null || t.getStatus() != DownloadTask.STATUS_FINISHED) {
				return false;
			}
		}
		return true;
	}

	/** Queues every episode of the course through the select screen and waits until all are saved. */
	static void downloadAll(CourseActivity course, String... ids) {
		CourseDownloadSelActivity sel = select(course);
		sel.findViewById(R.id.selectAll).performClick();
		sel.findViewById(R.id.sureDownload).performClick();
		waitFor(() -> finished(ids));
	}

	@Test
	public void selectedEpisodesAreQueuedUnderTheirIdsAndThenShowTheirSize() {
		login();
		CourseActivity course = CourseActivityTest.open("1");
		CourseDownloadSelActivity sel = select(course);
		assertTrue(((TextView) sel.findViewById(R.id.sdAvailableBlocks)).getText().toString().startsWith(str(R.string.countText)));
		assertEquals(3, ((ListView) sel.findViewById(R.id.selectDownloadList)).getCount());
		// With nothing selected, the confirm button shows the no-selection toast, closes the
		// screen and queues nothing.
		sel.findViewById(R.id.sureDownload).performClick();
		assertEquals(str(R.string.noSelError), toast());
		assertTrue(sel.isFinishing() && DownloadManager.getInstance().getAllDownloadTask().isEmpty());
		sel = select(course);
		((ListView) sel.findViewById(R.id.selectDownloadList)).performItemClick(row(sel, 0), 0, 0);
		sel.findViewById(R.id.sureDownload).performClick();
		assertEquals(str(R.string.addDownloadSuccess), toast());
		waitFor(() -> finished("101"));
		assertEquals("1", DownloadManager.getInstance().getAllDownloadTask().get(0).getCourseId());
		sel = select(course);
		// Episode 101 has finished, so its row hides the checkbox.
		assertEquals(View.GONE, row(sel, 0).findViewById(R.id.item_cb).getVisibility());
		ListView list = sel.findViewById(R.id.selectDownloadList); // that row reused for an episode not downloaded
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, row(sel, 0), list).findViewById(R.id.item_cb).getVisibility());
		assertTrue(((TextView) row(sel, 0).findViewById(R.id.cacheTv)).getText().toString().endsWith("KB"));
		// Select all must also tick the last row.
		sel.findViewById(R.id.selectAll).performClick();
		assertTrue(((CheckBox) row(sel, 2).findViewById(R.id.item_cb)).isChecked());
		sel.findViewById(R.id.sureDownload).performClick();
		waitFor(() -> finished("101", "102", "103"));
		// Three tasks in all, so the already finished 101 is not queued a second time.
		assertEquals(3, DownloadManager.getInstance().getAllDownloadTask().size());
	}
}
