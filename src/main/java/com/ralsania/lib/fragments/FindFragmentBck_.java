/*
 * Binds views for FindFragmentBck. During onCreate it registers itself with its own
 * OnViewChangedNotifier. onCreateView inflates fragment_find_bck unless the superclass already
 * returned a view. onViewCreated then fires onViewChanged, which fills recommendGrid and
 * refreshLayout, wires the three buttons to their click listeners and only then calls setupViews.
 * findViewById searches only inside rootView_.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindFragmentBck_
    extends FindFragmentBck
    implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in so registerListener records this fragment there,
        // and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged's lookups
        // yield null outside that window.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_find_bck, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass runs so later lookups cannot reach the destroyed view
        // tree.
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
        recommendGrid = ((RecyclerView) hasViews.findViewById(R.id.grid_recommend));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        View view_nearby = hasViews.findViewById(R.id.btn_nearby);
        // Each listener is attached only if the layout contains that id, so a layout without a
        // button is skipped instead of failing.
        if (view_nearby!= null) {
            view_nearby.setOnClickListener(new NearbyClickListener(this));
        }

        View view_tvswitchnew = hasViews.findViewById(R.id.tv_switch_new);
        if (view_tvswitchnew!= null) {
            view_tvswitchnew.setOnClickListener(new SwitchClickListener(this));
        }

        View view_find = hasViews.findViewById(R.id.btn_find);
        if (view_find!= null) {
            view_find.setOnClickListener(new SearchClickListener(this));
        }
        // Must come last because setupViews uses recommendGrid and refreshLayout, which are
        // assigned above.
        setupViews();
    }

}
