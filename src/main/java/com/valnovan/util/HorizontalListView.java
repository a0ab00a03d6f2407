/*
 * Shows every adapter item in one horizontal row and scrolls it by a pixel offset. Touch events go
 * only to a GestureDetector. Drags move offsetX through scrollTo and ask for a new layout, and
 * taps hit-test the children by x. Each onLayout rebuilds all children from the adapter, passing
 * back the previous pass's child at the same index as the convertView. It measures them at this
 * view's height, clamps offsetX to the content, and places them from -offsetX.
 */
package com.valnovan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Lays the adapter's views side by side at this view's height and scrolls them by drag. A tap on
 * an item selects it and reports it to the OnItemSelectedListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels of the row hidden left of the view; it may go out of range until onLayout clamps it.
	 */
	private int offsetX = 0;
	/**
	 * Child index and adapter position are the same number, since onLayout adds exactly one child
	 * per position, in order.
	 */
	private int selectedPosition = INVALID_POSITION;
	private GestureDetector gestureDetector;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on the down event makes dispatchTouchEvent report the gesture as
				// handled, so the rest of the gesture keeps arriving.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a finger moving 30 px left
				// gives +30 and the items follow the finger.
				scrollTo(offsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Only x is compared; child bounds already include the offset, so this matches
				// what is on screen.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						setSelection(i);
						OnItemSelectedListener listener = getOnItemSelectedListener();
						if (listener != null) {
							listener.onItemSelected(HorizontalListView.this, child, i, adapter.getItemId(i));
						}
						return true;
					}
				}
				// A tap to the right of the last item selects nothing.
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		adapter = newAdapter;
		// Dropping the old adapter's views keeps onLayout from handing them to the new adapter as
		// convertViews.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
	}

	@Override
	public void setSelection(int position) {
		// No range check and no redraw; an out-of-range value just makes getSelectedView return
		// null.
		selectedPosition = position;
	}

	/**
	 * Scrolls so that x pixels of the row lie left of the view; layout keeps it within the row.
	 */
	public void scrollTo(int x) {
		offsetX = x;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Skipping ViewGroup dispatch means children never see touches; taps reach them only
		// through onSingleTapUp.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) return;
		int height = bottom - top;
		// The views of the last layout are handed back to the adapter for the same positions.
		ArrayList<View> oldChildren = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldChildren.add(getChildAt(i));
		}
		// The in-layout variant removes views without requesting another layout during this one.
		removeAllViewsInLayout();
		int contentWidth = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, i < oldChildren.size() ? oldChildren.get(i) : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(height, height);
			}
			addViewInLayout(child, -1, params, true);
			// MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to a square cell: with
			// height 120, params width 200 gives 200, and MATCH_PARENT gives 120.
			int width = params.width > 0 ? params.width : height;
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			contentWidth += width;
		}
		// Five 120 px items give 600 px of content in a 400 px view, so offsetX is kept in 0..200
		// and 350 becomes 200. Content narrower than the view gives a negative upper bound, which
		// the max turns into 0.
		offsetX = Math.max(0, Math.min(offsetX, contentWidth - (right - left)));
		int x = -offsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
	}
}
