/*
 * Drives the search screen. An empty term gives a toast, and a term lists the matching courses
 * with a count footer and opens CourseActivity on tap. Each term is stored, and a new
 * SearchActivity offers the history, newest first, in its AutoCompleteTextView. Picking the
 * drop-down's last row asks for confirmation and clears the history. clearHistoryFromLastRow
 * checks this by reading the "history_strs" preferences, and both history tests share it.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.calvonix.mlearn.R;

public class SearchActivityTest extends BrowseTest {

	@Test
	public void searchFindsCoursesKeepsTheTermAndOpensAResult() {
		login();
		// Drops the activities started by login, so next() sees only the course opened here.
		shadowOf(app).clearNextStartedActivities();
		SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
		a.findViewById(R.id.btnSearch).performClick();
		assertEquals(str(R.string.noSearchTextMsg), toast());
		((TextView) a.findViewById(R.id.searchText)).setText("高");
		a.findViewById(R.id.btnSearch).performClick();
		ListView l = list(a, R.id.searchCoursesListView);
		// Five children for two results: child 1 is "高效沟通" and child 3 is the footer "2门移动课程".
		waitFor(() -> l.getCount() == 5);
		assertEquals("高效沟通", text(l.getChildAt(1), R.id.content));
		assertEquals("2门移动课程", ((TextView) l.getChildAt(3)).getText().toString());
		tap(l, 1);
		assertEquals("5", next(CourseActivity.class).getStringExtra("course_id"));

		// A fresh activity reads the stored history, so the term just searched is item 0.
		AutoCompleteTextView box = Robolectric.setupActivity(SearchActivity.class).findViewById(R.id.searchText);
		assertEquals("高", box.getAdapter().getItem(0));
		clearHistoryFromLastRow(box);
	}

	/** Picks the drop-down's last row, confirms, and waits until only the clear-history entry is stored. */
	void clearHistoryFromLastRow(AutoCompleteTextView box) {
		box.showDropDown();
		waitFor(() -> true); // the drop-down is drawn, then its last entry picked
		// The last adapter position is the clear-history row, however many terms come before it.
		box.setListSelection(box.getAdapter().getCount() - 1);
		waitFor(() -> true);
		box.performCompletion();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.sSureClearnSearchHis), shadowOf(confirm).getMessage());
		// Confirming must leave only the clear-history entry and its "~,~" separator in the stored
		// string.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "清除历史记录~,~".equals(app.getSharedPreferences("history_strs", Context.MODE_PRIVATE).getString("history", null)));
	}

	@Test
	public void clearHistoryRowWorksPastElevenTerms() {
		login();
		SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
		// Twelve searches grow the history past eleven terms, to show the clear row is still
		// picked from the last position.
		for (int i = 0; i < 12; i++) {
			((TextView) a.findViewById(R.id.searchText)).setText("词" + i);
			a.findViewById(R.id.btnSearch).performClick();
		}
		AutoCompleteTextView box = Robolectric.setupActivity(SearchActivity.class).findViewById(R.id.searchText);
		// Newest first, so the last term searched, "词11", is item 0.
		assertEquals("词11", box.getAdapter().getItem(0));
		clearHistoryFromLastRow(box);
	}

	@Test
	public void tappingTheFooterOfAnEmptyResultOpensNothing() {
		login();
		shadowOf(app).clearNextStartedActivities();
		SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
		((TextView) a.findViewById(R.id.searchText)).setText("无此课程");
		a.findViewById(R.id.btnSearch).performClick();
		ListView l = list(a, R.id.searchCoursesListView);
		// The adapter check waits for the reply. With no results there are three children, and
		// child 1 is the "0门移动课程" footer.
		waitFor(() -> l.getAdapter() != null && l.getCount() == 3);
		assertEquals("0门移动课程", ((TextView) l.getChildAt(1)).getText().toString());
		tap(l, 1);
		// Nothing may have started since the clear at the top, so the footer tap opened nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
