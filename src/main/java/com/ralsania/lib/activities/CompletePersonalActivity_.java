/*
 * Subclass that wires CompletePersonalActivity's views. During onCreate it registers itself for
 * view-change notices, then sets the layout. When the content view changes, it looks up each bound
 * field by id, attaches click handlers to the three picker rows and the skip button, and then
 * calls init. Every setContentView overload sends that notice, so the views are bound before init
 * uses them.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompletePersonalActivity_ extends CompletePersonalActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * The notifier owned by this activity; onCreate makes it current only while the superclass
	 * onCreate runs.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this activity's notifier so registerViewListener adds this listener to it, and
		// puts the previous notifier back after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		registerViewListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout here fires onViewChanged, which binds the fields and runs init.
		setContentView(R.layout.activity_complete_personal);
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
		// Below API level 5, a first, non-repeated back key press is sent to onBackPressed; the
		// event still goes on to the superclass.
		if (SdkVersionHelper.getSdkInt() < 5
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		birthView = ((TextView) hasViews.findViewById(R.id.tv_complete_birth));
		okButton = ((Button) hasViews.findViewById(R.id.btnCompletePersonOk));
		cityView = ((TextView) hasViews.findViewById(R.id.tv_complete_city));
		headImage = ((ImageView) hasViews
				.findViewById(R.id.ivCompletePersonalHead));
		genderView = ((TextView) hasViews
				.findViewById(R.id.tv_complete_gender));
		{
			View view = hasViews.findViewById(R.id.ll_pick_age);
			// A row missing from the layout is skipped rather than failing.
			if (view != null) {
				view.setOnClickListener(new AgeClickListener(this));
			}
		}
		{
			View view = hasViews.findViewById(R.id.ll_pick_city);
			if (view != null) {
				view.setOnClickListener(new CityClickListener(this));
			}
		}
		{
			View view = hasViews.findViewById(R.id.ll_pick_gender);
			if (view != null) {
				view.setOnClickListener(new GenderClickListener(this));
			}
		}
		{
			View view = hasViews.findViewById(R.id.btn_complete_skip);
			if (view != null) {
				view.setOnClickListener(new SkipClickListener(this));
			}
		}
		// init runs last, after every field and click handler has been set.
		init();
	}

}
