/*
 * Binds the views of RecentConvsFragment and runs its setup once its view exists. onCreate
 * registers this object with its own OnViewChangedNotifier. onCreateView keeps the root view,
 * inflating fragment_conversation when the parent returns none. onViewCreated fires the notifier,
 * whose callback looks up refreshLayout and convList by id and then calls setupViews.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecentConvsFragment_
  extends RecentConvsFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle paramBundle)
  {
    // The static register call adds the listener to whichever notifier is current. This fragment's
    // notifier is swapped in first, then the previous one is restored after super.onCreate so the
    // registration stays with this fragment.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    registerListener(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
  }
  
  public View findViewById(int paramInt)
  {
    // Null before onCreateView and after onDestroyView, so a lookup at those times yields null.
    if (this.contentView_ == null) {
      return null;
    }
    return this.contentView_.findViewById(paramInt);
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.contentView_ = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    if (this.contentView_ == null) {
      // attachToRoot is false because the host attaches the returned view itself.
      this.contentView_ = paramLayoutInflater.inflate(R.layout.fragment_conversation, paramViewGroup, false);
    }
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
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
    this.refreshLayout = ((SwipyRefreshLayout)paramHasViews.findViewById(R.id.refresh_layout));
    this.convList = ((ListView)paramHasViews.findViewById(R.id.list_conversation));
    // Runs only after both fields are assigned, so setupViews can use them.
    setupViews();
  }
  
  private void registerListener(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
}
