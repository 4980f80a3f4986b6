/*
 * Subclass that binds ConfirmPasswdActivty's four text fields and its next button from the layout,
 * then calls init. It swaps in its own view-change notifier while the superclass onCreate runs.
 * Each setContentView overload notifies it, so onViewChanged binds the views.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmPasswdActivty_ extends ConfirmPasswdActivty implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The previous notifier is kept and restored after super.onCreate, so this activity's
		// notifier is current only during that call.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		registerViewListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This call triggers onViewChanged, so init sees the fields already bound.
		setContentView(R.layout.activity_confirm_passwd);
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
		// Only below API level 5: a non-repeated back press calls onBackPressed, and the key is
		// still passed to the superclass.
		if (SdkVersionHelper.getSdkInt() < 5
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		invitedCodeEdit = ((EditText) hasViews.findViewById(R.id.edt_invited_code));
		passwordAgainEdit = ((EditText) hasViews.findViewById(R.id.edt_passwd_again));
		passwordEdit = ((EditText) hasViews.findViewById(R.id.edt_passwd));
		nicknameEdit = ((EditText) hasViews.findViewById(R.id.edt_nickname));
		{
			View view = hasViews.findViewById(R.id.btn_next);
			// The click listener is attached only if the layout contains btn_next.
			if (view != null) {
				view.setOnClickListener(new NextClickListener(this));
			}
		}
		init();
	}

}
