/*
 * Tests of the tab host. Its radio buttons switch tabs by tag, and the My button's title follows
 * the home reply. A user whose reply names a newer build is offered an update, and accepting it
 * opens the update URL.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

public class MainTabActivityTest extends AppTest {

	/** Logs in and opens the tab host with its first tab, the home page, inside it (Robolectric starts no tab activity). */
	MainTabActivity tabs(String user, String password) {
		login(user, password);
		// Clears starts left by login, so later reads of the start queue see only what this test
		// causes.
		shadowOf(app).clearNextStartedActivities();
		MainTabActivity tabs = Robolectric.setupActivity(MainTabActivity.class);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class);
		// The parent is set before setup, so the home page runs as a child of the tab host.
		shadowOf(c.get()).setParent(tabs);
		c.setup();
		return tabs;
	}

	@Test
	public void buttonsSwitchTabsAndTitlesFollowTheHomeReply() {
		MainTabActivity tabs = tabs("alice", "alice123");
		RadioButton my = tabs.findViewById(R.id.setting_radio_button);
		waitFor(() -> my.getText().toString().equals("个人中心"));
		// Buttons are clicked in this order, and each must select the tag at the same index.
		int[] ids = { R.id.test_radio_button, R.id.setting_radio_button, R.id.index_radio_button };
		String[] tags = { "tab_tag_test", "tab_tag_my", "tab_tag_index" };
		for (int i = 0; i < ids.length; i++) {
			tabs.findViewById(ids[i]).performClick();
			assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void newerBuildOffersTheUpdate() {
		tabs("carol", "carol789");
		waitFor(() -> "发现新版本 1.1，是否更新？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The other test's confirm also idles the main looper, so the update start is queued
		// before it is read.
		MyAccountActivityTest.confirm();
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(Util.getUpdateUrl(), update.getDataString());
	}
}
