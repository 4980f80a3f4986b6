/*
 * Shows a horizontal list of users for the live id passed in the intent. onCreate inflates the
 * layout, attaches item-click and scroll listeners to the list, builds the adapter with a page
 * size and its own listener, and installs it. The gesture callbacks only pop a message naming the
 * callback, and those that return a value return false.
 */
package com.ralsania.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralsania.lib.R;
import com.ralsania.lib.adapters.HorizontalUserAdapter;
import com.ralsania.lib.beans.UserBeanNew;
import com.ralsania.lib.ui.HorizontalListView;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.List;

public class HorizontalListViewActivity extends Activity implements GestureDetector.OnGestureListener {
	HorizontalListView listView;
	HorizontalUserAdapter adapter;
	Context context;
	int liveId;
	List<UserBeanNew> users;
	
	private boolean initialized = false;
	private boolean finished = false;

	/**
	 * Passed to HorizontalUserAdapter as its page size.
	 */
	int pageSize = 10;
	private final String tag = "HorizontalListViewActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horizontallistview_act);
		// A missing "LIVEID" extra yields 0.
		liveId = getIntent().getIntExtra("LIVEID", 0);
		context = this;
		listView = (HorizontalListView) findViewById(R.id.horizontallistview1);
		listView.setOnItemClickListener(new HorizontalItemClickListener(this));
		listView.setScrollListener(new HorizontalScrollListener(this));
		adapter = new HorizontalUserAdapter(this, pageSize, users);
		// The adapter's listener is set before the adapter is handed to the list view.
		adapter.setListener(new HorizontalAdapterListener(this));
		adapter.notifyDataSetChanged();
		listView.setListAdapter(adapter);
	}

	/**
	 * Returning false reports the event as not consumed. The other gesture methods below follow
	 * the same pattern.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		ScreenUtils.showMessage(this, "onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		ScreenUtils.showMessage(this, "onFling");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		ScreenUtils.showMessage(this, "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		ScreenUtils.showMessage(this, "onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		ScreenUtils.showMessage(this, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		ScreenUtils.showMessage(this, "onSingleTapUp");
		return false;
	}

	
}
