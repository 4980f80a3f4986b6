package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.PagerSlidingTabStrip;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Rebinds the tab strip and pager once the view exists. The rest of the setup stays in
 * onActivityCreated.
 */
public final class FamousContainerFragment_ extends FamousContainerFragment implements HasViews, OnViewChangedListener {

    private View mContentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier during onCreate so registration lands on it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the view's lifetime.
        if (mContentView_ == null) {
            return null;
        }
        return mContentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (mContentView_ == null) {
            mContentView_ = inflater.inflate(R.layout.fragment_famous_container, container, false);
        }
        return mContentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so lookups during teardown return null.
        mContentView_ = null;
        super.onDestroyView();
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reassigns the same two views already found in onCreateView.
        tabStrip = (PagerSlidingTabStrip) hasViews.findViewById(R.id.psts);
        viewPager = (ViewPager) hasViews.findViewById(R.id.viewpager);
    }

}
