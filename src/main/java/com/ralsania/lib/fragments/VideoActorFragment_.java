/*
 * Wires the views of VideoActorFragment to its fields and then starts its setup. The fragment's
 * own OnViewChangedNotifier is made current while onCreate registers this object. onCreateView
 * keeps the root, inflating fragment_video_actor when the parent supplies none. onViewCreated
 * fires the notifier, and onViewChanged looks up the caption text, empty view, list, keyboard
 * layout and gift panel by id. It then calls initViews, which relies on those fields.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoActorFragment_
  extends VideoActorFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle paramBundle)
  {
    // Registration goes to whichever notifier is current. Ours replaces it for the length of
    // super.onCreate, and the previous one is put back afterwards.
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
      // attachToRoot is false because the host attaches the returned view itself.
      this.contentView_ = paramLayoutInflater.inflate(R.layout.fragment_video_actor, paramViewGroup, false);
    }
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
    // Dropping the root makes later findViewById calls return null instead of searching a
    // discarded hierarchy.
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
    this.giftSendText = ((TextView)paramHasViews.findViewById(R.id.tv_gift_send));
    this.emptyView = ((EmptyView)paramHasViews.findViewById(R.id.empty_view));
    this.listView = ((ListView)paramHasViews.findViewById(R.id.list_view));
    this.keyboardLayout = ((KeyboardLayout)paramHasViews.findViewById(R.id.keyboardLayout));
    this.giftPan = ((GiftPanel)paramHasViews.findViewById(R.id.gift_pan));
    // Called last, so every field above is assigned before initViews sets up the list and gift
    // panel.
    initViews();
  }
  
  private void registerListener(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
}
