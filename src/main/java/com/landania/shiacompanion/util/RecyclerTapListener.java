/*
 * Turns taps and long presses on RecyclerView rows into TapCallback calls. Every intercepted event
 * goes to a GestureDetector. A single tap reports the adapter position and the RecyclerView
 * together with a view: the whole row for the books_recycler list, otherwise a view chosen by
 * collectViewsAt. A long press reports the row through onItemTap. onInterceptTouchEvent returns
 * false, so scrolling and child handling proceed normally.
 */
package com.landania.shiacompanion.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.landania.shiacompanion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Recyclerview tap and long press listener
 *
 */
public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {
	private GestureDetector gestureDetector;
	private TapCallback listener;
	public RecyclerTapListener(Context context, final RecyclerView recyclerView, final TapCallback listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				// The row is cast to ViewGroup, so a row view that is not a ViewGroup throws
				// ClassCastException here.
				final ViewGroup child = (ViewGroup)recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && listener != null) {
					if (recyclerView.getId() == R.id.books_recycler) {
						listener.onItemTapWithParent(recyclerView.findChildViewUnder(e.getX(), e.getY()), recyclerView.getChildAdapterPosition(child), recyclerView);
					} else {
						final List<View> views = new ArrayList<>();
						// Raw screen coordinates are used because collectViewsAt compares them
						// with getLocationOnScreen bounds.
						collectViewsAt(child, e.getRawX(), e.getRawY(), views);
						View finalView;
						if (views.size() > 0) {
							// The head of the list is the last match inserted, which is the
							// deepest hit on the last matching branch; with no match, the row
							// itself is reported.
							finalView = views.get(0);
						} else {
							finalView = child;
						}

						listener.onItemTapWithParent(finalView, recyclerView.getChildAdapterPosition(child), recyclerView);
					}
					// This return value reaches only the detector, and onInterceptTouchEvent
					// ignores the detector's result.
					return true;
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				final View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

				if (child != null && listener != null) {
					listener.onItemTap(child, recyclerView.getChildAdapterPosition(child));
				}
			}
		});
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {

	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		return false;
	}

	public interface TapCallback{

		void onItemTap(View view, int position);

		void onItemTapWithParent(View view, int position, RecyclerView recyclerView);

	}

	/*
	 * Recursively collects the shown child views under the given screen point,
	 * the deepest view first.
	 */
	private void collectViewsAt(ViewGroup v, float rawX, float rawY,
								List<View> container) {

		int[] location = new int[2];

		for (int i = 0, len = v.getChildCount(); i < len; ++i) {
			View c = v.getChildAt(i);

			c.getLocationOnScreen(location);

			int left = location[0];
			int right = left + c.getWidth();
			int top = location[1];
			int bottom = top + c.getHeight();


			if (c.isShown() && rawX >= left && rawX <= right && rawY >= top
					&& rawY <= bottom) {
				// Inserting at the front before recursing puts a descendant ahead of its parent: a
				// hit on a card and then on a button inside it gives [button, card]. Bounds are
				// inclusive, and the recursion still runs when the child itself misses the point.
				container.add(0, c);
			}

			if (c instanceof ViewGroup) {
				collectViewsAt((ViewGroup) c, rawX, rawY, container);
			}
		}
	}
}
