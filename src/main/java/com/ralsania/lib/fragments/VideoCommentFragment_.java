/*
 * Connects VideoCommentFragment to its layout: it binds the views, attaches the send and emoji
 * click listeners and then runs initViews. onCreate registers this object with its own
 * OnViewChangedNotifier. onCreateView keeps the root view, inflating fragment_video_comment when
 * the parent returns none. onViewCreated fires the notifier, and onViewChanged performs the
 * lookups. Binding must finish before initViews, because setupViews uses the refresh layout, list,
 * keyboard layout and emoji panel straight away.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.ui.KeyboardLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoCommentFragment_
  extends VideoCommentFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle paramBundle)
  {
    // The static register call attaches to the current notifier. Ours is current only for the
    // length of super.onCreate, and the previous one is then restored.
    OnViewChangedNotifier localOnViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    registerListener(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localOnViewChangedNotifier);
  }
  
  public View findViewById(int paramInt)
  {
    // Null before onCreateView and after onDestroyView, so lookups at those times return null.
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
      this.contentView_ = paramLayoutInflater.inflate(R.layout.fragment_video_comment, paramViewGroup, false);
    }
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
    // Clearing the root stops lookups from reaching a discarded view hierarchy.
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
    this.keyboardLayout = ((KeyboardLayout)paramHasViews.findViewById(R.id.keyboardLayout));
    this.refreshLayout = ((SwipyRefreshLayout)paramHasViews.findViewById(R.id.refresh_layout));
    this.sendButton = ((Button)paramHasViews.findViewById(R.id.btn_send_text));
    this.emojiIcon = ((ImageView)paramHasViews.findViewById(R.id.iv_conv_emoji));
    this.editComment = ((EmoticonsEditText)paramHasViews.findViewById(R.id.edt_comment));
    this.inputTotalView = ((ViewGroup)paramHasViews.findViewById(R.id.layout_input_total_view));
    this.emojiPan = ((EmojiPanel)paramHasViews.findViewById(R.id.emoji_pan));
    this.commentList = ((ListView)paramHasViews.findViewById(R.id.list_comments));
    // Each listener is attached only when its view exists in the layout, so a layout lacking
    // either view gets no click handling for it.
    if (this.sendButton != null) {
      this.sendButton.setOnClickListener(new SendClickListener(this));
    }
    if (this.emojiIcon != null) {
      this.emojiIcon.setOnClickListener(new EmojiClickListener(this));
    }
    // Called after every lookup, so initViews sees all eight fields assigned.
    initViews();
  }
  
  private void registerListener(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
}
