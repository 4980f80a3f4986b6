package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds seven views once the view exists and then runs initViews, so initViews repeats on every
 * view creation.
 */
public final class FamousRankFragment_ extends FamousRankFragment implements HasViews,
		OnViewChangedListener {

	private View mContentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier during onCreate so registration lands on it, then
		// restores the previous one.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		registerViewListener(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return (mContentView_ == null) ? null : mContentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (mContentView_ == null) {
			// Inflates the ranking layout itself when the superclass supplies no view.
			mContentView_ = inflater.inflate(R.layout.fragment_famous_ranking,
					container, false);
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
		// Fires onViewChanged only after the view hierarchy exists, so every lookup below can find
		// its view.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mineRankView = (TextView) hasViews.findViewById(R.id.tv_rank_mine);
		timeSpinner = (Spinner) hasViews
				.findViewById(R.id.sp_famous_rank_time);
		emptyView = (EmptyView) hasViews.findViewById(R.id.empty_view);
		refreshLayout = (SwipyRefreshLayout) hasViews
				.findViewById(R.id.refresh_layout);
		rankSummaryView = (TextView) hasViews
				.findViewById(R.id.tv_rank_summary);
		mineSummaryView = (TextView) hasViews
				.findViewById(R.id.tv_rank_mine_summary);
		listView = (ListView) hasViews.findViewById(R.id.list_view);
		// Must come after all fields are assigned, since initViews uses every one of them.
		initViews();
	}

}
