/*
 * Wires views into MyGiftsActivity. onCreate puts this instance's notifier in place while the
 * parent's onCreate runs, then restores the previous one and sets the layout. Each setContentView
 * overload fires that notifier after the content is inflated. The notifier calls back
 * onViewChanged, which looks up each view by id, stores it in the inherited field and only then
 * calls initViews.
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

public final class MyGiftsActivity_ extends MyGiftsActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Belongs to this instance only. init_ registers the activity on it, and the three
     * setContentView overrides notify it.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one, so the registration in init_ lands
        // on it. The returned previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView below, so view lookup and initViews happen
        // here, after the parent's onCreate has finished.
        setContentView(R$layout.listview_with_divide_layout_mygifts);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView lets findViewById in onViewChanged see the newly
        // inflated layout.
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
        // The super call runs on every path, so default key handling still happens even after
        // onBackPressed was called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contactLayout = ((RelativeLayout) hasViews.findViewById(R$id.chat_phone_contact_rlly));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R$id.refresh_layout));
        famousButton = ((ImageView) hasViews.findViewById(R$id.iv_famous));
        emptyView = ((EmptyView) hasViews.findViewById(R$id.empty_view));
        listView = ((ListView) hasViews.findViewById(R$id.list_view));
        nearbyButton = ((ImageView) hasViews.findViewById(R$id.iv_nearby));
        xingmoButton = ((ImageView) hasViews.findViewById(R$id.iv_xingmo));
        // Called last so that every field above is already assigned when initViews runs.
        initViews();
    }
}
