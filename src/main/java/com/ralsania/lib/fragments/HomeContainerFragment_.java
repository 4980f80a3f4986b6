/*
 * Binds the container fragment's views. It inflates fragment_home_container when the parent
 * creates no view and keeps the root for findViewById. After each onViewCreated it looks up the
 * toolbar, tab strip, search views, more icon and pager by id. It calls no setup method;
 * HomeContainerFragment does its wiring in onActivityCreated, which runs after onViewCreated, so
 * the fields are set by then.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.ui.PagerSlidingTabStrip;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeContainerFragment_
    extends HomeContainerFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in registerNotifier targets the notifier installed here, which is current
        // only during super.onCreate; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins when it returns one. Otherwise the layout is inflated without
        // attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R$layout.fragment_home_container, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root first makes findViewById return null once the view is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabStrip = ((PagerSlidingTabStrip) hasViews.findViewById(R$id.psts_title));
        searchLayout = ((LinearLayout) hasViews.findViewById(R$id.lly_search));
        searchIcon = ((ImageView) hasViews.findViewById(R$id.iv_search));
        viewPager = ((ViewPager) hasViews.findViewById(R$id.viewpager));
        moreIcon = ((ImageView) hasViews.findViewById(R$id.iv_more));
        toolbar = ((Toolbar) hasViews.findViewById(R$id.my_awesome_toolbar));
    }

}
