/*
 * Reports taps and long presses on RecyclerView rows through TapAndLongPressCallback.
 * onInterceptTouchEvent passes touch events to a GestureDetector only while a row lies under the
 * touch point. The detector's long-press callback reports the row under the press. A completed
 * single tap is reported when the detector returns true. Intercept always returns false, so the
 * RecyclerView keeps scrolling and rows keep their own touch handling.
 */
package com.landania.shiacompanion.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerLongPressListener implements RecyclerView.OnItemTouchListener {
	private GestureDetector gestureDetector;
	private TapAndLongPressCallback listener;
	public RecyclerLongPressListener(Context context, final RecyclerView recyclerView, final TapAndLongPressCallback listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				final View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

				if (child != null && listener != null) {
					listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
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
		final View child = view.findChildViewUnder(e.getX(), e.getY());

		// Because of short-circuiting, the detector sees no events when no row is under the point
		// or no listener is set. onSingleTapUp returning true makes onTouchEvent return true on
		// the lifting event of a tap.
		if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
			listener.onItemTap(child, view.getChildAdapterPosition(child));
		}
		return false;
	}

	public interface TapAndLongPressCallback{

		void onItemTap(View view, int position);
		void onItemLongPress(View view, int position);

	}
}
