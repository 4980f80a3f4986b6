/*
 * Subclass of ManagerActivity that supplies its layout, binds views and wires click handlers.
 * onCreate registers this activity on its own notifier around super.onCreate and then sets
 * activity_manager as the content view. Every setContentView overload fires the notifier, so
 * onViewChanged runs and binds the two text fields. It then attaches a listener to each click
 * target it finds and finally calls restorePopularity. Back-key handling below SDK 5 is routed to
 * onBackPressed.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.risenum.RiseNumberTextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ManagerActivity_
    extends ManagerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap means the registration in registerViewListener lands on viewNotifier, which is
        // the notifier the setContentView overloads fire later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the old notifier is restored, but setContentView fires the instance
        // field viewNotifier directly. So onViewChanged still runs here, and that call performs
        // the binding and triggers restorePopularity.
        setContentView(R.layout.activity_manager);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call to any overload repeats the binding, re-attaches listeners and runs
        // restorePopularity again.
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
        // Repeated key-downs are ignored. super.onKeyDown still runs after onBackPressed.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts require these ids to be a TextView and a RiseNumberTextView in the layout.
        balanceView = ((TextView) hasViews.findViewById(R.id.tv_account_balance));
        popularityView = ((RiseNumberTextView) hasViews.findViewById(R.id.tv_account_popularity));
        View view_btn_prepaid = hasViews.findViewById(R.id.btn_prepaid);
        // Each click target is optional. When an id is absent from the layout, no listener is set
        // and binding continues.
        if (view_btn_prepaid!= null) {
            // The anonymous listener reaches the activity through ManagerActivity_.this, so a
            // click calls the annotated handler in ManagerActivity.
            view_btn_prepaid.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ManagerActivity_.this.onPrepaidButtonClicked();
                }

            }
            );
        }
        View view_rl_invited = hasViews.findViewById(R.id.rl_invited);
        if (view_rl_invited!= null) {
            view_rl_invited.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ManagerActivity_.this.onInvitedClicked();
                }

            }
            );
        }
        View view_rl_sent = hasViews.findViewById(R.id.rl_sent);
        if (view_rl_sent!= null) {
            view_rl_sent.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ManagerActivity_.this.onSentClicked();
                }

            }
            );
        }
        View view_rl_prepaid = hasViews.findViewById(R.id.rl_prepaid);
        if (view_rl_prepaid!= null) {
            view_rl_prepaid.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ManagerActivity_.this.onPrepaidClicked();
                }

            }
            );
        }
        View view_rl_receive = hasViews.findViewById(R.id.rl_receive);
        if (view_rl_receive!= null) {
            view_rl_receive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ManagerActivity_.this.onReceiveClicked();
                }

            }
            );
        }
        // This comes last so popularityView is bound before restorePopularity sets its text and
        // starts loading coins.
        restorePopularity();
    }

}
