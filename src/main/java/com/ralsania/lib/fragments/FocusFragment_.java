/*
 * Binds views for FocusFragment. onCreate registers this fragment with its own notifier,
 * onCreateView inflates fragment_focus unless the superclass returns a view, and onViewCreated
 * fires onViewChanged. That method assigns contentLayout, viewPager, emptyView and dotLayout and
 * then calls setupViews. findViewById searches only rootView_ and returns null when there is none.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FocusFragment_
    extends FocusFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in registerListener goes to this instance's notifier, and the earlier
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_focus, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass so later findViewById calls return null.
        rootView_ = null;
        super.onDestroyView();
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contentLayout = ((ViewGroup) hasViews.findViewById(R.id.layout_content));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.vp_focus));
        emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
        dotLayout = ((ViewGroup) hasViews.findViewById(R.id.layout_dot));
        // Has to come after the four assignments because setupViews and refreshPages use all of
        // those views.
        setupViews();
    }

}
