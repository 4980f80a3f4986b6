/*
 * Binds the views of the phone-contact screen for MyPhoneContactActivity. onCreate makes this
 * instance's notifier current while the parent's onCreate runs, restores the previous notifier and
 * then sets the activity_my_phone_contact layout. Every setContentView overload notifies after the
 * content is in place. That triggers onViewChanged, which fills the seven view fields and calls
 * initViews, which sets up listeners and starts the first contact request.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.ui.EmptyView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyPhoneContactActivity_ extends MyPhoneContactActivity
        implements HasViews, OnViewChangedListener {

    /**
     * The setContentView overrides notify this notifier, and it calls back this activity because
     * init_ registered it.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ must happen while this notifier is current; the previous
        // notifier comes back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call is what binds the views and runs initViews, because it goes through the
        // overridden setContentView.
        setContentView(R$layout.activity_my_phone_contact);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView lets the id lookups find views in the new content.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Very old platforms: route the back key to onBackPressed
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The default handling still runs, whether or not onBackPressed was called above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R$id.list_view));
        xingmoIcon = ((ImageView) hasViews.findViewById(R$id.iv_xingmo));
        nearbyIcon = ((ImageView) hasViews.findViewById(R$id.iv_nearby));
        famousIcon = ((ImageView) hasViews.findViewById(R$id.iv_famous));
        rootLayout = ((RelativeLayout) hasViews.findViewById(R$id.chat_phone_contact_rlly));
        emptyView = ((EmptyView) hasViews.findViewById(R$id.empty_view));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R$id.refresh_layout));
        // Comes after every assignment, since initViews attaches listeners to the three icons and
        // configures the list, refresh and empty views.
        initViews();
    }
}
