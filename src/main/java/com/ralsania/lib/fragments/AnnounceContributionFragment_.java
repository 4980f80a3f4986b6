/*
 * Fragment subclass that keeps its root view and answers findViewById from it. Once the view is
 * created, it binds the empty view, both swipe refresh layouts, the header layout and the list
 * view into inherited fields, then calls setupViews(). During onCreate its own notifier is made
 * current so registerListener attaches it there, and the previous notifier is restored afterwards.
 * onCreateView keeps the superclass's view when there is one and otherwise inflates
 * fragment_announce_contribution.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnounceContributionFragment_ extends AnnounceContributionFragment implements HasViews, OnViewChangedListener {

	private View rootView;
	private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
		registerListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, since rootView is only set
		// between them.
		return rootView == null ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_announce_contribution, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	private void registerListener(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated, so rootView is already set and every lookup in
		// onViewChanged can find its view.
		viewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
		refreshLayoutTop3 = (((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout_top3)));
		headerLayout = ((View) hasViews.findViewById(R.id.headerLayout));
		listView = ((ListView) hasViews.findViewById(R.id.list_view));
		refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
		setupViews();
	}

}
