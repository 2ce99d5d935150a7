/*
 * Tests the folder screen. Started with no folder id, it lists the root, whose row 1 opens a
 * sub-folder. That sub-folder lists a group header with counts and cover, a sub-folder and a
 * course with its forced icon. Tapping a course starts CourseActivity with course_id and
 * has_thumbsup, and tapping a sub-folder starts another folder screen with its id and name.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.R;

public class FolderDetailActivityTest extends BrowseTest {

	@Test
	public void folderShowsItsSubFoldersAndCoursesAndOpensThem() {
		login();
		// as the all-courses shortcut starts it: the root folder
		ListView root = list(Robolectric.setupActivity(FolderDetailActivity.class), R.id.folderCoursesListView);
		waitFor(() -> root.getCount() == 4);
		assertEquals("管理培训", text(root.getChildAt(1), R.id.txtFolderTitle));
		tap(root, 1);
		ListView l = list(open(FolderDetailActivity.class), R.id.folderCoursesListView);
		waitFor(() -> l.getCount() == 3);
		// Row 0 is the group header and row 2 is the course.
		View group = l.getChildAt(0), course = l.getChildAt(2);
		assertEquals("管理培训", text(group, R.id.f_folder_group_title));
		assertEquals("1个目录 1门课", text(group, R.id.f_folder_group_count));
		loaded(group.findViewById(R.id.f_folder_group_cover));
		assertEquals("项目管理基础", text(course, R.id.content));
		assertTrue(course.findViewById(R.id.isforced_icon).isShown());
		tap(l, 2);
		Intent it = next(CourseActivity.class);
		assertEquals("1", it.getStringExtra("course_id"));
		// The default of -1 makes a missing extra fail instead of passing as 0.
		assertEquals(0, it.getIntExtra("has_thumbsup", -1));
		tap(l, 1);
		it = next(FolderDetailActivity.class);
		assertEquals("5", it.getStringExtra("folder_id"));
		assertEquals("领导力", it.getStringExtra("name"));
	}
}
