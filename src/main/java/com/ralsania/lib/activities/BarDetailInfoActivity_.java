/*
 * Binds the bar-detail screen's views and click handlers to the fields and listener classes
 * inherited from BarDetailInfoActivity. onCreate swaps in this instance's OnViewChangedNotifier
 * while the parent's onCreate runs, so that the listener registration in init_ lands on it. It
 * then restores the previous notifier and sets the layout. Each setContentView overload notifies
 * after the layout is attached, which runs onViewChanged: it fills the view fields, attaches three
 * click listeners and then calls initViews.
 */
package com.ralsania.lib.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.MyListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarDetailInfoActivity_ extends BarDetailInfoActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whichever notifier was current, so it can be put back once the
        // parent's onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // init_ must run before replaceNotifier is called again below, because registration goes
        // to whichever notifier is current at that moment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the previous notifier is restored. It still reaches onViewChanged
        // because setContentView notifies through the viewChangedNotifier_ field directly.
        setContentView(R.layout.activity_bar_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notification happens after super.setContentView so that findViewById in onViewChanged
        // can see the inflated views.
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
        // Below Eclair the back key is routed by hand to onBackPressed, only on its first press
        // (repeat count 0). super.onKeyDown still runs in every case.
        if (((SdkVersionHelper.getSdkInt()) < (Build.VERSION_CODES.ECLAIR))&&(keyCode == (KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id, which leaves the field null.
        contentText = ((TextView) hasViews.findViewById(R.id.tv_bar_content));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scroll));
        rankList = ((MyListView) hasViews.findViewById(R.id.rank_list_View));
        contentLayout = ((ViewGroup) hasViews.findViewById(R.id.layout_content));
        applyLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_apply));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        bgImage = ((ImageView) hasViews.findViewById(R.id.iv_bg));
        applyText = ((TextView) hasViews.findViewById(R.id.tv_bar_apply));
        applyIcon = ((ImageView) hasViews.findViewById(R.id.iv_bar_apply));
        enrollLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_enroll));
        focusImage = ((ImageView) hasViews.findViewById(R.id.vp_focus));
        emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
        companyText = ((TextView) hasViews.findViewById(R.id.tv_bar_company));
        addressText = ((TextView) hasViews.findViewById(R.id.tv_bar_address));
        applyBarLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_bar_apply));
        timesText = ((TextView) hasViews.findViewById(R.id.tv_bar_times));
        picContainer = ((FrameLayout) hasViews.findViewById(R.id.fl_pic));
        signUpLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_sign_up));
        View view_send_text = hasViews.findViewById(R.id.btn_send_text);
        // Listeners are attached only to views that exist, so a layout without one of these ids
        // does not throw here.
        if (view_send_text!= null) {
            view_send_text.setOnClickListener(new SendTextClickListener(this));
        }
        if (applyLayout!= null) {
            applyLayout.setOnClickListener(new ApplyClickListener(this));
        }
        View iv_announce_review_back = hasViews.findViewById(R.id.iv_announce_review_back);
        if (iv_announce_review_back!= null) {
            iv_announce_review_back.setOnClickListener(new BarBackClickListener(this));
        }
        // initViews runs last, so every field above is already assigned and every listener
        // attached when it starts.
        initViews();
    }

}
