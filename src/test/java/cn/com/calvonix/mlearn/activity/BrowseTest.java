/*
 * Shared helpers for tests that browse from the home page. home() logs in and waits for My courses
 * to fill; next and open check and start the screen that a tap asked for. The remaining helpers
 * reach inside pull-to-refresh lists, simulate taps and pulls, and compare image drawables.
 */
package cn.com.calvonix.mlearn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.calvonix.mlearn.AppTest;
import cn.com.calvonix.mlearn.R;

/** Helpers of the browsing tests: the home page as alice sees it, lists, and the screens taps start. */
public abstract class BrowseTest extends AppTest {
	ActivityController<IndexActivity> homeCtl;
	IndexActivity home;

	protected IndexActivity home() {
		login();
		shadowOf(app).clearNextStartedActivities();
		homeCtl = Robolectric.buildActivity(IndexActivity.class).setup();
		home = homeCtl.get();
		// The home page is ready once the My courses list has an adapter from the server reply.
		waitFor(() -> my().getAdapter() != null);
		return home;
	}

	protected AdapterView<?> my() {
		return home.findViewById(R.id.iHMyCoursesListView);
	}

	/** Taps home shortcut cell i and opens the screen it starts. */
	<T extends Activity> T shortcut(int i, Class<T> c) {
		home();
		((AdapterView<?>) home.findViewById(R.id.gotoButtonList)).getChildAt(i).performClick();
		return open(c);
	}

	Intent next(Class<?> c) {
		Intent it = shadowOf(app).getNextStartedActivity();
		// Fails right away if the tap started a different screen, or none.
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	<T extends Activity> T open(Class<T> c) {
		// Starts the screen with the intent the app sent, so its extras arrive as in the app.
		return Robolectric.buildActivity(c, next(c)).setup().get();
	}

	static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** Drags the view down from its top and lets go, as a user pulls to refresh. */
	static void pull(View v) {
		// Each pair is an action and a y value at x = 10. The finger goes down at y 10, moves a
		// little, then drags to 700 and lets go there.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_MOVE, 700 }, { MotionEvent.ACTION_UP, 700 } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	static void tap(ListView l, int pos) {
		// The list holds children only for visible rows, so the row position is turned into a
		// child index. The position also serves as the item id.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows a picture from the server instead of its drawn placeholder. */
	static void loaded(View v) {
		waitFor(() -> ((ImageView) v).getDrawable() instanceof BitmapDrawable);
	}

	boolean shows(View v, int drawable) {
		// Drawables from the same resource share a ConstantState, so this tells whether the view
		// shows that resource.
		return ((ImageView) v).getDrawable().getConstantState() == app.getDrawable(drawable).getConstantState();
	}
}
