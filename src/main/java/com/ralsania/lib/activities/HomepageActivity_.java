/*
 * Subclass of HomepageActivity that sets the profile layout, assigns the seven view fields from
 * it, attaches the click listeners for the message, follow and gift areas, and then runs
 * initViews. During onCreate the activity registers with its own notifier. Each setContentView
 * overload notifies it, so onViewChanged runs once a layout is set, and the fields are assigned
 * before initViews uses them.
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

public final class HomepageActivity_
    extends HomepageActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier around init_ and super.onCreate lets the
        // registration land on onViewChangedNotifier_. The previous notifier is restored before
        // the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_user_homepage);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform level 5, a first Back press goes to onBackPressed, and the event then
        // still reaches the parent handler.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == 4) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        actionMenu = ((RelativeLayout) hasViews.findViewById(R.id.action_menu));
        homepageList = ((ListView) hasViews.findViewById(R.id.list_homepage));
        attentionLayout = ((View) hasViews.findViewById(R.id.layout_attention));
        attentionIcon = ((ImageView) hasViews.findViewById(R.id.iv_attention_icon));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        attentionText = ((TextView) hasViews.findViewById(R.id.tv_attention_text));
        menuLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_menu));
        View view_layout_send_message = hasViews.findViewById(R.id.layout_send_message);
        // Each listener is attached only when its view exists in the layout, so a layout without
        // one of these areas does not fail here.
        if (view_layout_send_message!= null) {
            view_layout_send_message.setOnClickListener(new SendMessageClickListener(this));
        }
        if (attentionLayout!= null) {
            attentionLayout.setOnClickListener(new AttentionClickListener(this));
        }
        View view_layout_send_gif = hasViews.findViewById(R.id.layout_send_gif);
        if (view_layout_send_gif!= null) {
            view_layout_send_gif.setOnClickListener(new SendGifClickListener(this));
        }
        // This must come last, because initViews and the methods it calls read actionMenu,
        // homepageList, refreshLayout and menuLayout.
        initViews();
    }

}
