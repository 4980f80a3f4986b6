/*
 * Subclass that performs the view binding for LoginActivity. onCreate swaps in its own change
 * notifier while the base onCreate runs, registers itself on it, and then sets the layout. Every
 * setContentView overload notifies the listeners, which leads to onViewChanged. That method looks
 * up each view by id, attaches click listeners where the view exists, and only then calls
 * setupViews, so the annotated fields are filled before setupViews uses them.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration at the next step goes to whichever notifier is current, so this instance's
        // notifier is installed first and the previous one restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored, but notifies this instance's own notifier,
        // on which the activity is registered.
        setContentView(R.layout.activity_login);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    // Below SDK level 5 the back press is routed to onBackPressed here. The event
                    // still reaches the base handler afterwards.
                    if (SdkVersionHelper.getSdkInt() < 5) {
                        onBackPressed();
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids missing from the layout, which is why the listener
        // calls below are guarded.
        passwordInput = ((EditText) hasViews.findViewById(R.id.edt_login_passwd));
        loginButton = ((Button) hasViews.findViewById(R.id.btnUserLogin));
        forgetPasswordText = ((TextView) hasViews.findViewById(R.id.tvUserLoginForget));
        noAccountText = ((TextView) hasViews.findViewById(R.id.tvUserLoginNoaccount));
        passwordDeleteButton = ((ImageView) hasViews.findViewById(R.id.ivLoginPasswdDelete));
        accountInput = ((AutoCompleteTextView) hasViews.findViewById(R.id.edt_login_name));
        nameDeleteButton = ((ImageView) hasViews.findViewById(R.id.ivLoginNameDelete));
        avatarView = ((ImageView) hasViews.findViewById(R.id.iv_user_avatar));
        if (nameDeleteButton != null) {
            nameDeleteButton.setOnClickListener(new NameDeleteClickListener(this));
        }
        if (passwordDeleteButton != null) {
            passwordDeleteButton.setOnClickListener(new PasswordDeleteClickListener(this));
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new LoginButtonClickListener(this));
        }
        // Runs last, so every field assigned above is already set when setupViews reads it.
        setupViews();
    }
}
