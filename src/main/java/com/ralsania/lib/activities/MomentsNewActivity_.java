/*
 * Subclass that binds the layout's views and click handlers onto MomentsNewActivity's fields.
 * onCreate makes viewNotifier current, registers this instance with it, and runs the parent
 * onCreate, which builds the services and registers on EventBus. It then restores the previous
 * notifier and only after that sets the content view. Each setContentView overload fires
 * onViewChanged, which looks up the views, wires three clicks and calls initViews, so initViews
 * always runs after the services exist.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MomentsNewActivity_ extends com.ralsania.lib.activities.MomentsNewActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, so viewNotifier is swapped in for
        // it. The previous notifier is restored afterwards so outside code sees it unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_moment_new);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change runs onViewChanged again, which binds the fields again and calls
        // initViews again.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is Back. Below SDK 5 the first press (repeat count 0) calls onBackPressed
        // directly, and the key still passes to super, where the panel handling runs.
        if ((SdkVersionHelper.getSdkInt()< 5)
                && (keyCode == 4)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        giftButton = ((ImageView) hasViews.findViewById(R.id.iv_send_gift));
        commentEdit = ((EmoticonsEditText) hasViews.findViewById(R.id.edt_comment));
        keyboardLayout = ((KeyboardLayout) hasViews.findViewById(R.id.keyboardLayout));
        listView = ((ListView) hasViews.findViewById(R.id.list_view));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        inputLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_input));
        giftPanel = ((GiftPanel) hasViews.findViewById(R.id.gift_pan));
        emojiPanel = ((EmojiPanel) hasViews.findViewById(R.id.emoji_pan));
        emojiButton = ((ImageView) hasViews.findViewById(R.id.iv_conv_emoji));
        sendTextButton = ((Button) hasViews.findViewById(R.id.btn_send_text));
        // The null checks skip wiring any of these views that the layout lacks.
        if (emojiButton != null) {
            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MomentsNewActivity_.this.onEmojiClick();
                }
            });
        }
        if (sendTextButton != null) {
            sendTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MomentsNewActivity_.this.onSendClick();
                }
            });
        }
        if (giftButton != null) {
            giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MomentsNewActivity_.this.onGiftClick();
                }
            });
        }
        // initViews is called last, so every field it uses is already bound.
        initViews();
    }

}
