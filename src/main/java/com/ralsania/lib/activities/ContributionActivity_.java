/*
 * Subclass of the ContributionActivity in this package. Once the layout is set, it fills the empty
 * view, list, refresh frame and header fields by id, then calls init. A private notifier is
 * current only during the superclass onCreate. Every setContentView overload notifies it, which
 * runs onViewChanged.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContributionActivity_ extends ContributionActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		registerViewListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the contribution layout sends the notice that binds the views and runs init.
		setContentView(R.layout.activity_contribution);
	}

	private void registerViewListener(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below API level 5, a first, non-repeated back press is sent to onBackPressed before the
		// superclass handles the key.
		if (SdkVersionHelper.getSdkInt() < 5
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
		listView = ((ListView) hasViews.findViewById(R.id.list_view));
		refreshLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.rotate_header_list_view_frame));
		// headerLayout is kept as a plain View, so no cast is needed.
		headerLayout = hasViews.findViewById(R.id.headerLayout);
		// init runs only after all four fields have been set.
		init();
	}

}
