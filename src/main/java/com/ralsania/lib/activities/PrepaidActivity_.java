/*
 * Extends PrepaidActivity so that its view fields are bound from prepaid_layout and its click
 * handlers attached once the layout is set. onCreate makes this instance's OnViewChangedNotifier
 * the current one while init_ registers the activity as a listener, and restores the previous
 * notifier after super.onCreate. It then sets the layout. Each setContentView overload notifies
 * the listeners, which runs onViewChanged; that finds the views and finally calls initViews. The
 * inherited view fields stay null until setContentView has run.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.MyRadioGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrepaidActivity_ extends PrepaidActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_, because registerOnViewChangedListener adds to whichever
        // notifier is current. Restoring the previous one afterwards leaves the current notifier
        // as it was before this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.prepaid_layout);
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
        // A first, non-repeated back press is turned into onBackPressed only on SDK levels below
        // 5. The key event is still passed to super in either case.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wechatRadio = ((RadioButton) hasViews.findViewById(R.id.radio_wechat));
        amountGroup = ((MyRadioGroup) hasViews.findViewById(R.id.rg_prepaid));
        confirmButton = ((Button) hasViews.findViewById(R.id.btn_confirm_pay));
        payWayGroup = ((MyRadioGroup) hasViews.findViewById(R.id.rg_prepaid_way));
        balanceText = ((TextView) hasViews.findViewById(R.id.tv_user_balance));
        alipayRadio = ((RadioButton) hasViews.findViewById(R.id.radio_alipay));
        unionPayRadio = ((RadioButton) hasViews.findViewById(R.id.radio_unionPay));
        accountText = ((TextView) hasViews.findViewById(R.id.tv_user_account));
        View view_contactServer = hasViews.findViewById(R.id.btn_connect_server);
        // findViewById yields null when the layout lacks an id, so each listener is attached only
        // if its view exists. initViews runs last so that it sees every field already assigned.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new PayClickListener(this));
        }
        if (view_contactServer != null) {
            view_contactServer.setOnClickListener(new ContactServerClickListener(this));
        }
        initViews();
    }
}
