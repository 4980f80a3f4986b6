/*
 * Subclass that binds MyAccountActivity's coin text view and its two click targets once a layout
 * is set, then calls init. onCreate keeps its own viewNotifier current while registering, restores
 * the previous notifier after the parent onCreate, and then sets the content view. That content
 * change triggers onViewChanged, and every setContentView overload notifies again.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAccountActivity_ extends com.ralsania.lib.activities.MyAccountActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration go to viewNotifier, and putting the previous notifier
        // back leaves outside state unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_my_account);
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
        // Below SDK 5, the first press of key 4 (Back) calls onBackPressed directly, then the key
        // still passes to super.
        if ((SdkVersionHelper.getSdkInt()< 5)
                && (keyCode == 4)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        coinNumView = ((TextView) hasViews.findViewById(R.id.tv_coin_num));
        View view_account_manager = hasViews.findViewById(R.id.tv_account_manager);
        // Each click target is wired only if the layout contains it.
        if (view_account_manager != null) {
            view_account_manager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onAccountManagerClick();
                }
            });
        }
        View view_recharge = hasViews.findViewById(R.id.tv_recharge);
        if (view_recharge != null) {
            view_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onRechargeClick();
                }
            });
        }
        // init runs after coinNumView is bound, so the balance load and action bar setup see the
        // bound view.
        init();
    }

}
