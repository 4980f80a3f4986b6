/*
 * Binds views for FindFragment in the same way: onCreate registers this fragment with its own
 * notifier, onCreateView inflates fragment_find unless the superclass supplies a view, and
 * onViewCreated triggers onViewChanged. That method looks up redReplyView, allCoinLayout and
 * rankIcon, attaches a click listener to each of the five tappable layouts it finds, and calls
 * registerEventBus last. findViewById answers from rootView_ and returns null when no view exists.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindFragment_
    extends FindFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes the registration inside registerListener go to
        // onViewChangedNotifier_, and the previous notifier is put back after super.onCreate.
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
            rootView_ = inflater.inflate(R.layout.fragment_find, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Nulling the root first makes findViewById return null once the view is torn down.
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
        // These casts run even when an id is missing, which leaves the field null; only the click
        // wiring below checks for null.
        redReplyView = ((TextView) hasViews.findViewById(R.id.tv_red_reply));
        allCoinLayout = ((RelativeLayout) hasViews.findViewById(R.id.layout_allcoin));
        rankIcon = ((ImageView) hasViews.findViewById(R.id.iv_icon_rank));
        View view_layoutnearby = hasViews.findViewById(R.id.layout_nearby);
        if (view_layoutnearby!= null) {
            view_layoutnearby.setOnClickListener(new NearbyLayoutClickListener(this));
        }
        View view_recstar = hasViews.findViewById(R.id.layout_recstar);
        if (view_recstar!= null) {
            view_recstar.setOnClickListener(new RecStarClickListener(this));
        }
        View view_xingmoquan = hasViews.findViewById(R.id.layout_xingmoquan);
        if (view_xingmoquan!= null) {
            view_xingmoquan.setOnClickListener(new XingMoQuanClickListener(this));
        }
        View view_famous = hasViews.findViewById(R.id.layout_famous);
        if (view_famous!= null) {
            view_famous.setOnClickListener(new FamousClickListener(this));
        }
        // Uses the field found above rather than a second lookup, with the same null check as the
        // other layouts.
        if (allCoinLayout!= null) {
            allCoinLayout.setOnClickListener(new AllCoinClickListener(this));
        }
        // Runs only after every field and listener is set.
        registerEventBus();
    }

}
