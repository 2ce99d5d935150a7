/*
 * Makes AutoCompleteTextView act as a history list. Filtering is allowed at any text length and
 * always runs with an empty prefix, so every adapter entry is kept. A finished tap runs the
 * filter, and the filter's results then open the drop-down.
 */
package cn.com.calvonix.mlearn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * Search box whose drop-down always lists the whole history, unfiltered by the typed text, so the
 * last row stays the clear-history entry. A tap on the box opens the drop-down.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		// True even with no text typed, so the drop-down can open on an empty box.
		return true;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// An empty prefix keeps every entry.
		super.performFiltering("", keyCode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// Only when the tap ends and nothing is open yet, so a tap does not re-filter a list that
		// is already showing. Without an adapter there is nothing to filter.
		if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null && !isPopupShowing()) {
			// The drop-down shows once the filter has run.
			performFiltering(getText(), 0);
		}
		return handled;
	}
}
