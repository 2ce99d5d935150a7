/*
 * Starts an endlessly repeating banner far from page 0 and pauses its autoplay while it is
 * touched. The owner's handler does the page turns; this view only removes message 2 when a touch
 * starts and re-posts it 2000 ms after the touch ends.
 */
package cn.com.calvonix.mlearn.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager for an adapter that repeats its slides endlessly. Autoplay is driven by the
 * owner's handler (message 2, every 2000 ms); a touch pauses it and releasing resumes it.
 */
public class SliderViewPager extends ViewPager {
	private static final int MSG_NEXT_PAGE = 2;
	private static final long AUTOPLAY_DELAY = 2000;
	/**
	 * Start page: a multiple of every slide count from 1 to 15, so the first slide shows first and
	 * swiping works both ways, yet small enough that page * width stays inside an int.
	 */
	private static final int START_PAGE = 360360;

	private Handler handler;

	public SliderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfinateAdapter(Handler handler, PagerAdapter adapter) {
		this.handler = handler;
		setAdapter(adapter);
		// A single slide stays at page 0. The touch handling below posts no autoplay in that case
		// either.
		if (adapter.getCount() > 1) {
			setCurrentItem(START_PAGE, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (handler != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A finger on the banner stops any pending turn, so the page does not move under
				// the user.
				handler.removeMessages(MSG_NEXT_PAGE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Removed first so that autoplay never runs twice.
				handler.removeMessages(MSG_NEXT_PAGE);
				if (getAdapter() != null && getAdapter().getCount() > 1) {
					handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, AUTOPLAY_DELAY);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
