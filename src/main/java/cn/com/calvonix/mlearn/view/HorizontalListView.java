/*
 * Lays out adapter items in one horizontal row and scrolls them with the view's own scrollX. On
 * any data change, onMeasure calls fillChildren to rebuild a child view for every position.
 * onLayout places the children edge to edge and re-clamps the scroll. Touches go to a
 * GestureDetector that drags with scrollTo, flings with the Scroller (advanced in computeScroll)
 * and turns taps into item clicks. contentWidth, written in onMeasure, bounds every scroll through
 * maxScroll. Child index always equals adapter position.
 */
package cn.com.calvonix.mlearn.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontally scrolling list. Every item view is built (the lists on the index page are short)
 * and laid out left to right; the view scrolls by drag and fling, and a tap on an item calls the
 * OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Starts true so the first measure builds the children. The data observer, setAdapter and
	 * fillChildren set or clear it.
	 */
	private boolean dataChanged = true;
	/**
	 * Sum of the children's measured widths, without padding. maxScroll reads it.
	 */
	private int contentWidth;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The rebuild is deferred to the next measure rather than done here.
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling when a finger lands. Returning true makes the detector see
				// the rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// Keeps an enclosing ScrollView from taking over a sideways drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the finger's last move reversed, so it is positive when the finger
				// goes left. Adding it moves the content along with the finger.
				scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Negates the velocity because a leftward fling (negative velocityX) must raise
				// scrollX. The fling is bounded to [0, maxScroll()].
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Moves the tap into content coordinates. With scrollX 200, a tap at x = 50 hits
				// the child whose bounds span 250.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
							&& y < child.getBottom()) {
						// Because every position has one child in adapter order, child index i is
						// the adapter position.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Views of the old adapter are not handed to the new one for reuse.
		removeAllViewsInLayout();
		scroller.forceFinished(true);
		// A new list starts at its left edge.
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Nothing selects items in this list.
	 */
	@Override
	public void setSelection(int position) {
	}

	/**
	 * Rebuilds the item views, offering each position's old view to the adapter for reuse.
	 */
	private void fillChildren() {
		dataChanged = false;
		// Keeps the current children so each position can hand its old view to getView for reuse.
		// A list that grew gets null for the new positions.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			// addViewInLayout adds the child without requesting another layout, which matters
			// since this runs during onMeasure. Missing params become ViewGroup's WRAP_CONTENT
			// defaults.
			addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
		}
		int vertical = getPaddingTop() + getPaddingBottom();
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Only a fixed positive width is enforced. WRAP_CONTENT (-2) and MATCH_PARENT (-1)
			// both measure unbounded, so each item takes its natural width and no item fills the
			// row.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		contentWidth = width;
		// resolveSize lets a fixed or bounded parent width win over the content width. Any extra
		// content is then reached by scrolling.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children sit one after another from the left padding, all top-aligned.
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// When the content or the view width shrinks, the scroll is pulled back into range so no
		// blank space shows at the end.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int maxScroll() {
		// For content 900 with padding 10 + 10 in a 600-wide view, this gives 320. Content that
		// fits gives 0, which turns scrolling off.
		return Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
	}

	private int clampScroll(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		// Called while drawing. Each frame moves to the Scroller's next position and posts another
		// frame until the fling ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(clampScroll(scroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	/**
	 * Children still get the events (e.g. for pressed states); the gesture detector sees every one
	 * and claims the stream so that drags and taps keep arriving here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// super runs first so children always get the event. Skipping the detector when a child
		// handled the event would cut drags short.
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
