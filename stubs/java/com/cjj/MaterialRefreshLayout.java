// Stand-in for MaterialRefreshLayout: a FrameLayout with pull-down refresh and pull-up load-more.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pulling down where the content is at its top refreshes, pulling up where it is at its bottom loads more;
 * each shows a spinner until finished.
 */
public class MaterialRefreshLayout extends FrameLayout {
	private MaterialRefreshListener listener;
	private ProgressBar spinner;
	private boolean refreshing, loadingMore;
	private float downY;

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		this.listener = listener;
	}

	/** Starts a refresh as if the user had pulled down. */
	public void autoRefresh() {
		if (!refreshing && !loadingMore) {
			refreshing = true;
			showSpinner(Gravity.TOP);
			if (listener != null) {
				listener.onRefresh(this);
			}
		}
	}

	/** Starts loading more as if the user had pulled up. */
	public void autoRefreshLoadMore() {
		if (!refreshing && !loadingMore) {
			loadingMore = true;
			showSpinner(Gravity.BOTTOM);
			if (listener != null) {
				listener.onRefreshLoadMore(this);
			}
		}
	}

	public void finishRefresh() {
		refreshing = false;
		hideSpinner();
	}

	public void finishRefreshLoadMore() {
		loadingMore = false;
		hideSpinner();
	}

	private void showSpinner(int gravity) {
		if (spinner == null) {
			spinner = new ProgressBar(getContext());
			addView(spinner);
		}
		spinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				gravity | Gravity.CENTER_HORIZONTAL));
		spinner.setVisibility(VISIBLE);
	}

	private void hideSpinner() {
		if (spinner != null && !refreshing && !loadingMore) {
			spinner.setVisibility(GONE);
		}
	}

	/** Takes over a vertical drag that starts where the content cannot scroll further that way. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
			float dy = ev.getY() - downY;
			return dy > pullDistance() / 4 && !content.canScrollVertically(-1)
					|| dy < -pullDistance() / 4 && !content.canScrollVertically(1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (dy > pullDistance()) {
				autoRefresh();
			} else if (dy < -pullDistance()) {
				autoRefreshLoadMore();
			}
		}
		return true;
	}

	private float pullDistance() {
		return 64 * getResources().getDisplayMetrics().density;
	}
}
