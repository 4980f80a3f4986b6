/*
 * Horizontal scroll view that prints touch activity to standard output and calls performClick on
 * every dispatched event before normal dispatch.
 */
package org.rj.stars.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorScrollView extends HorizontalScrollView {
	/**
	 * Only the three-argument constructor calls init; this one and the two-argument one call super
	 * directly.
	 */
	public MyHorScrollView(Context context) {
		super(context, null);
	}

	public MyHorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public MyHorScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// the view has no parent yet while it is being constructed
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		System.out.println("disdis2222222222");
		// Fires for every event, moves and ups included, so click listeners run once per
		// dispatched event.
		performClick();
		int x, y;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			x = (int) event.getX();
			y = (int) event.getY();
			System.out.println("disdisDOWN");

			break;

		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX();
			y = (int) event.getY();
			System.out.println("disdisMove");

			break;

		}

		return super.dispatchTouchEvent(event);
	}

}
