package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.ui.MyListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnounceDetail2Fragment_ extends AnnounceDetail2Fragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int resId) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(resId);
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_announce_details2, container, false);
        }
        return contentView_;
    }

    @Override public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        turnText = ((TextView) hasViews.findViewById(R.id.tv_turn));
        emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
        turnIcon = ((ImageView) hasViews.findViewById(R.id.iv_turn));
        emojiPanel = ((EmojiPanel) hasViews.findViewById(R.id.emoji_pan));
        emojiIcon = ((ImageView) hasViews.findViewById(R.id.iv_conv_emoji));
        signUpLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_sign_up));
        companyText = ((TextView) hasViews.findViewById(R.id.tv_announce_company));
        timesText = ((TextView) hasViews.findViewById(R.id.tv_announce_times));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        commentLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_announce_comment));
        commentListView = ((MyListView) hasViews.findViewById(R.id.comment_list_view));
        contentText = ((TextView) hasViews.findViewById(R.id.tv_announce_content));
        giftPanel = ((GiftPanel) hasViews.findViewById(R.id.gift_pan));
        applyLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_apply));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scroll));
        sendButton = ((Button) hasViews.findViewById(R.id.btn_send_text));
        rankListView = ((MyListView) hasViews.findViewById(R.id.rank_list_View));
        allLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_all));
        commentEdit = ((EmoticonsEditText) hasViews.findViewById(R.id.edt_comment));
        applyText = ((TextView) hasViews.findViewById(R.id.tv_announce_apply));
        applyClickLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_announce_apply));
        applyIcon = ((ImageView) hasViews.findViewById(R.id.iv_announce_apply));
        enrollLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_enroll));
        commentTextAlt = ((TextView) hasViews.findViewById(R.id.tv_announce_comment));
        turnLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_turn));
        announceInputLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_announce_input));
        commentIcon = ((ImageView) hasViews.findViewById(R.id.iv_announce_comment));
        sendGiftText = ((TextView) hasViews.findViewById(R.id.tv_announce_send));
        inputLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_input));
        coverImage = ((ImageView) hasViews.findViewById(R.id.im_announce_cover));
        emptyCommentLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_empty_comment));
        commentText = ((TextView) commentTextAlt);
        keyboardLayout = ((KeyboardLayout) hasViews.findViewById(R.id.keyboardLayout));
        addressText = ((TextView) hasViews.findViewById(R.id.tv_announce_address));
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceDetail2Fragment_.this.onSendClick();
                }

            }
            );
        }
        if (emojiIcon!= null) {
            emojiIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceDetail2Fragment_.this.onEmojiClick();
                }

            }
            );
        }
        if (applyClickLayout!= null) {
            applyClickLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceDetail2Fragment_.this.onApplyClick();
                }

            }
            );
        }
        if (allLayout!= null) {
            allLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceDetail2Fragment_.this.onAllClick();
                }

            }
            );
        }
        if (commentLayout!= null) {
            commentLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceDetail2Fragment_.this.onCommentClick();
                }

            }
            );
        }
        this.initViews();
    }

}
