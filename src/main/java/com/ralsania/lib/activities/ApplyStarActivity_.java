/*
 * Binds ApplyStarActivity's view fields and click handlers from activity_apply_star, then runs
 * initViews. onCreate installs its own OnViewChangedNotifier around super.onCreate and registers
 * this activity on it. Each setContentView then notifies it, and onViewChanged finds every view by
 * id before calling initViews, so the base class can rely on bound fields.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplyStarActivity_ extends
		ApplyStarActivity implements HasViews, OnViewChangedListener {

	/**
	 * Notifier local to this activity; the setContentView overrides fire it after each layout
	 * change.
	 */
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier returns the notifier that was current. That notifier is restored after
		// super.onCreate, so later registrations go to the one that was active before.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		registerViewListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout after onCreate triggers onViewChanged, which is where initViews runs.
		// Any later setContentView call would repeat the binding and initViews.
		setContentView(R.layout.activity_apply_star);
	}

	private void registerViewListener(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		notifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		notifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		notifier.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// On SDK versions below 5, a non-repeated back key press is routed to onBackPressed, and
		// the event still reaches the base handler.
		if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The fields are assigned before any click handler and before initViews, which reads them.
		photoView2 = (ImageView) hasViews.findViewById(R.id.iv_apply_photo2);
		feedbackText = (TextView) hasViews.findViewById(R.id.tv_feedback);
		realNamePic = (ImageView) hasViews.findViewById(R.id.edit_apply_realname_pic);
		uploadPic = (ImageView) hasViews.findViewById(R.id.edit_apply_upload_pic);
		photoView1 = (ImageView) hasViews.findViewById(R.id.iv_apply_photo1);
		experienceEdit = (EditText) hasViews.findViewById(R.id.edit_apply_experience);
		realNameEdit = (EditText) hasViews.findViewById(R.id.edit_apply_realname);
		jobPic = (ImageView) hasViews.findViewById(R.id.edit_apply_job_pic);
		jobEdit = (EditText) hasViews.findViewById(R.id.edit_apply_job);
		submitButton = (Button) hasViews.findViewById(R.id.btn_submit);
		photoView3 = (ImageView) hasViews.findViewById(R.id.iv_apply_photo3);
		feedbackLayout = (RelativeLayout) hasViews.findViewById(R.id.rl_feedback);
		View view = hasViews.findViewById(R.id.iv_apply_back);
		// Handlers are attached only to views found in the layout; a missing id leaves that action
		// unbound instead of failing.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onBackClick();
				}
			});
		}
		if (photoView2 != null) {
			photoView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onPhoto2Click();
				}
			});
		}
		if (photoView1 != null) {
			photoView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onPhoto1Click();
				}
			});
		}
		view = hasViews.findViewById(R.id.iv_apply_statement);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onStatementClick();
				}
			});
		}
		if (submitButton != null) {
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onSubmitClick();
				}
			});
		}
		if (photoView3 != null) {
			photoView3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onPhoto3Click();
				}
			});
		}
		initViews();
	}

}
