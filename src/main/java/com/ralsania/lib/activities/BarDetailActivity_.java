/*
 * Binds BarDetailActivity to its activity_bar_status layout. During onCreate it registers itself
 * for view-change notifications, then sets the layout, which calls onViewChanged to look up each
 * injected view by id, attach the pay-button listener and run initData. Every setContentView
 * overload sends the same notification, so each call rebinds the views and reruns initData.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.UserAvatarView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarDetailActivity_ extends BarDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is installed receive this
     * activity's view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier. Restoring the
        // previous one afterwards keeps later registrations elsewhere from reaching it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call is what triggers onViewChanged, so view binding and initData happen here,
        // after super.onCreate.
        setContentView(R.layout.activity_bar_status);
    }

    private void init_(Bundle savedInstanceState) {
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
        // On platform versions below 5 the back key is forwarded to onBackPressed by hand, since
        // those versions do not route it there themselves.
        if (SdkVersionHelper.getSdkInt()< 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.findViewById(R.id.tv_bar_title));
        expiryText = ((TextView) hasViews.findViewById(R.id.tv_bar_expiry_date));
        bottomTipText = ((TextView) hasViews.findViewById(R.id.tv_bottom_tip));
        payButton = ((Button) hasViews.findViewById(R.id.btn_pay));
        usernameText = ((TextView) hasViews.findViewById(R.id.tv_username));
        contentText = ((TextView) hasViews.findViewById(R.id.tv_bar_content));
        organizerText = ((TextView) hasViews.findViewById(R.id.tv_bar_organizer));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.ll_bar_info));
        userAvatar = ((UserAvatarView) hasViews.findViewById(R.id.user_avatar));
        bottomBar = hasViews.findViewById(R.id.rl_bottom_bar);
        tipText = ((TextView) hasViews.findViewById(R.id.tv_bar_tip));
        locationText = ((TextView) hasViews.findViewById(R.id.tv_bar_location));
        contactButton = ((Button) hasViews.findViewById(R.id.btn_contact));
        // A layout without btn_pay gets no click handler instead of failing.
        if (payButton != null) {
            payButton.setOnClickListener(new PayButtonClickListener(this));
        }
        // Called last, so initData sees every view field already assigned.
        initData();
    }

}
