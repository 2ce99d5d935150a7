/*
 * Checks the about screen, reached from My account, against the stub server's data.
 */
package cn.com.calvonix.mlearn.activity;

import static cn.com.calvonix.mlearn.activity.MyAccountActivityTest.next;
import static cn.com.calvonix.mlearn.activity.MyAccountActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;
import cn.com.calvonix.mlearn.utils.Util;

public class AboutUsActivityTest extends AppTest {

	@Test
	public void showsVersionHostAndServerDetailsAndOpensTheSite() {
		login();
		// Clears earlier starts, such as the login screen's, so next() sees the about screen.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.setupActivity(MyAccountActivity.class).findViewById(R.id.acAboutUsLay).performClick();
		AboutUsActivity about = next(AboutUsActivity.class);
		assertEquals("1.0 [build:1](检查更新)", text(about, R.id.versionTv));
		assertEquals(str(R.string.hostTitle) + "127.0.0.1:" + server.port(), text(about, R.id.hostTv));
		// The address arrives in a server reply, so the test waits for it. The version and host
		// values are local and are checked at once.
		waitFor(() -> text(about, R.id.addrTv).equals(str(R.string.address) + "上海市浦东新区示例路 1 号"));
		assertEquals("mlearn.example.com", text(about, R.id.urlTv));
		assertEquals(str(R.string.phoneNumber) + "021-00000000", text(about, R.id.phoneTv));
		about.findViewById(R.id.urlTv).performClick();
		Intent site = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://mlearn.example.com", site.getDataString());
		about.findViewById(R.id.versionTv).performClick();
		// The version row's tap opens whatever Util.getUpdateUrl gives for the home reply held at
		// that moment.
		assertEquals(Util.getUpdateUrl(), shadowOf(app).getNextStartedActivity().getDataString());
	}
}
