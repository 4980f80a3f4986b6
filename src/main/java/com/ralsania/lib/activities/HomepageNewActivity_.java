/*
 * Binds HomepageNewActivity's views and click listeners once its layout is set. onCreate makes
 * this activity's own notifier current while it registers itself and runs the parent's onCreate,
 * then restores the previous notifier and sets activity_user_homepage_new. Each setContentView
 * overload then notifies that notifier, which calls onViewChanged. onViewChanged looks up the
 * fields by id, attaches the three click listeners, and finally calls init().
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomepageNewActivity_
  extends HomepageNewActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier it displaced, so that notifier can be put back after
    // super.onCreate. The registration in init_ goes to viewChangedNotifier_ while it is current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after super.onCreate, so the view fields are still unbound while the
    // parent's onCreate runs.
    setContentView(R.layout.activity_user_homepage_new);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after super.setContentView lets onViewChanged find views in the new hierarchy.
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Before Eclair the framework did not route the back key to onBackPressed. A first,
    // non-repeated press calls it here, and the event still goes on to super.
    if (SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
        && event.getRepeatCount() == 0) {
      this.onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    layoutMenu = ((LinearLayout) hasViews.findViewById(R.id.layout_menu));
    refreshLayout  = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
    attentionIcon = ((ImageView) hasViews.findViewById(R.id.iv_attention_icon));
    attentionText = ((TextView) hasViews.findViewById(R.id.tv_attention_text));
    listView = ((ListView) hasViews.findViewById(R.id.list_homepage));
    actionMenu = ((RelativeLayout) hasViews.findViewById(R.id.action_menu));
    attentionLayout = hasViews.findViewById(R.id.layout_attention);
    // Listeners are attached only to views the layout actually contains. The plain fields above
    // are assigned even when null.
    if (attentionLayout != null) {
      attentionLayout.setOnClickListener(new AttentionClickListener2(this));
    }
    View view_sendGif = hasViews.findViewById(R.id.layout_send_gif);
    if (view_sendGif != null) {
      view_sendGif.setOnClickListener(new SendGifClickListener2(this));
    }

    View sendMessageLayout = hasViews.findViewById(R.id.layout_send_message);
    if (sendMessageLayout != null) {
      sendMessageLayout.setOnClickListener(new SendMessageClickListener2(this));
    }
    // init() runs last, so it sees every bound field and attached listener.
    init();
  }

}
