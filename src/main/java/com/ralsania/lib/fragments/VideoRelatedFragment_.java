/*
 * Binds the grid and empty view of VideoRelatedFragment and then runs its initViews. onCreate
 * registers this object with its own OnViewChangedNotifier. onCreateView keeps the root, inflating
 * fragment_video_related when the parent returns none, and onViewCreated fires the notifier to
 * perform the lookups.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoRelatedFragment_
  extends VideoRelatedFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle paramBundle)
  {
    // Registration goes to the current notifier. Ours is swapped in for super.onCreate and the
    // previous one is restored afterwards.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    registerListener(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
  }
  
  public View findViewById(int paramInt)
  {
    // Null outside the window from onCreateView to onDestroyView, so lookups then return null.
    if (this.contentView_ == null) {
      return null;
    }
    return this.contentView_.findViewById(paramInt);
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.contentView_ = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    if (this.contentView_ == null) {
      this.contentView_ = paramLayoutInflater.inflate(R.layout.fragment_video_related, paramViewGroup, false);
    }
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
    // Clearing the root makes findViewById return null once the view is gone.
    this.contentView_ = null;
    super.onDestroyView();
  }
  
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public void onViewChanged(HasViews paramHasViews)
  {
    this.gridView = ((GridView)paramHasViews.findViewById(R.id.grid_view));
    this.emptyView = ((EmptyView)paramHasViews.findViewById(R.id.empty_view));
    // Runs after both fields are bound, since initViews sets the empty view on the grid straight
    // away.
    initViews();
  }
  
  private void registerListener(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
}
