/*
 * Subclass of AnnounceStarByPollFragment that AndroidAnnotations builds to bind its views and
 * clicks. onCreate installs this instance's OnViewChangedNotifier and registers itself with it,
 * then restores the previous notifier. onCreateView inflates fragment_announce_details2 unless the
 * superclass already returned a view, and keeps it as rootView, which backs findViewById.
 * onViewCreated fires the notifier, and onViewChanged then assigns every view field, wires the
 * click handlers and calls initViews last, so setup runs only after the fields are bound.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnounceStarByPollFragment_
    extends AnnounceStarByPollFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this instance's notifier
        // must be swapped in before init_ runs and the previous one restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps any view the superclass returns; otherwise the annotated layout is inflated
        // without attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_announce_details2, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing rootView makes findViewById return null once the view is destroyed, instead of
        // returning views from the old hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this fragment as the listener that notifyViewChanged in onViewCreated will call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only after the superclass has finished onViewCreated, and then calls
        // onViewChanged with this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id, so such a field stays null.
        emojiPanel = ((EmojiPanel) hasViews.findViewById(R.id.emoji_pan));
        sendGiftText = ((TextView) hasViews.findViewById(R.id.tv_announce_send));
        commentCountText = ((TextView) hasViews.findViewById(R.id.tv_announce_comment));
        applyText = ((TextView) hasViews.findViewById(R.id.tv_announce_apply));
        llSignUp = ((LinearLayout) hasViews.findViewById(R.id.lly_sign_up));
        emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
        applyIcon = ((ImageView) hasViews.findViewById(R.id.iv_announce_apply));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        llAll = ((LinearLayout) hasViews.findViewById(R.id.lly_all));
        llEnroll = ((LinearLayout) hasViews.findViewById(R.id.lly_enroll));
        companyText = ((TextView) hasViews.findViewById(R.id.tv_announce_company));
        inputLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_input));
        giftPanel = ((GiftPanel) hasViews.findViewById(R.id.gift_pan));
        commentLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_announce_comment));
        emojiToggle = ((ImageView) hasViews.findViewById(R.id.iv_conv_emoji));
        addressText = ((TextView) hasViews.findViewById(R.id.tv_announce_address));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scroll));
        coverImage = ((ImageView) hasViews.findViewById(R.id.im_announce_cover));
        inputContainer = ((LinearLayout) hasViews.findViewById(R.id.ll_announce_input));
        // commentText and commentCountText are both declared for tv_announce_comment, so they end
        // up as the same TextView.
        commentText = commentCountText;
        llEmptyComment = ((LinearLayout) hasViews.findViewById(R.id.lly_empty_comment));
        commentEdit = ((EmoticonsEditText) hasViews.findViewById(R.id.edt_comment));
        keyboardLayout = ((KeyboardLayout) hasViews.findViewById(R.id.keyboardLayout));
        llApply = ((LinearLayout) hasViews.findViewById(R.id.lly_apply));
        rankList = ((ListView) hasViews.findViewById(R.id.rank_list_View));
        applyLayout = ((LinearLayout) hasViews.findViewById(R.id.lly_announce_apply));
        commentListView = ((ListView) hasViews.findViewById(R.id.comment_list_view));
        ivTurn = ((ImageView) hasViews.findViewById(R.id.iv_turn));
        timesText = ((TextView) hasViews.findViewById(R.id.tv_announce_times));
        turnText = ((TextView) hasViews.findViewById(R.id.tv_turn));
        sendButton = ((Button) hasViews.findViewById(R.id.btn_send_text));
        contentText = ((TextView) hasViews.findViewById(R.id.tv_announce_content));
        commentIcon = ((ImageView) hasViews.findViewById(R.id.iv_announce_comment));
        {
            // Each click listener is attached only when its view exists, so a layout without that
            // id is skipped instead of throwing.
            View view = hasViews.findViewById(R.id.lly_all);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AnnounceStarByPollFragment_.this.onAllClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_send_text);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AnnounceStarByPollFragment_.this.onSendClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.lly_announce_comment);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AnnounceStarByPollFragment_.this.onCommentClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.lly_announce_apply);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AnnounceStarByPollFragment_.this.onApplyClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_conv_emoji);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AnnounceStarByPollFragment_.this.onCommentEmojiClick();
                    }

                }
                );
            }
        }
        // Runs last so that initViews sees every field above already assigned.
        initViews();
    }

}
