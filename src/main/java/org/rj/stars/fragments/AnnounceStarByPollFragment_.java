/*
 * Subclass of AnnounceStarByPollFragment that finds its views and wires its click handlers. During
 * onCreate it swaps in its own notifier so init_ registers this fragment as the listener.
 * onCreateView keeps the root view, inflating fragment_announce_details2 if the parent returns
 * none, so findViewById can search it. onViewCreated then notifies, and onViewChanged binds every
 * view field, attaches the click listeners and finally calls init(). FragmentBuilder_ creates
 * instances with an argument bundle.
 */
package org.rj.stars.fragments;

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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.rj.stars.R;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.GiftPan;
import org.rj.stars.ui.KeyboardLayout;

public final class AnnounceStarByPollFragment_
    extends AnnounceStarByPollFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance, and its only listener is this fragment, registered through init_
     * while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so registerOnViewChangedListener in init_ adds
        // the fragment to it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups only find views
        // while the root view is held.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView wins; the layout is inflated here only if it returned null.
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_announce_details2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes findViewById return null once the view is torn down and
        // stops the old view hierarchy from being held.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only after super.onViewCreated, so the parent's own setup of the view
        // is done first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AnnounceStarByPollFragment_.FragmentBuilder_ builder() {
        return new AnnounceStarByPollFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null if the layout has no such id; the fields are reassigned each time a
        // new view is created.
        mGiftPan = ((GiftPan) hasViews.findViewById(R.id.gift_pan));
        mEmojiPan = ((EmojiPan) hasViews.findViewById(R.id.emoji_pan));
        ivTurn = ((ImageView) hasViews.findViewById(R.id.iv_turn));
        tvCompany = ((TextView) hasViews.findViewById(R.id.tv_announce_company));
        igCover = ((ImageView) hasViews.findViewById(R.id.im_announce_cover));
        llyAnnounceComment = ((LinearLayout) hasViews.findViewById(R.id.lly_announce_comment));
        txSendTip = ((TextView) hasViews.findViewById(R.id.tv_announce_send));
        ivAComment = ((ImageView) hasViews.findViewById(R.id.iv_announce_comment));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scroll));
        llySignUp = ((LinearLayout) hasViews.findViewById(R.id.lly_sign_up));
        tvComment = ((TextView) hasViews.findViewById(R.id.tv_announce_comment));
        llyApply = ((LinearLayout) hasViews.findViewById(R.id.lly_apply));
        commentListView = ((ListView) hasViews.findViewById(R.id.comment_list_view));
        rankListView = ((ListView) hasViews.findViewById(R.id.rank_list_View));
        tvTurn = ((TextView) hasViews.findViewById(R.id.tv_turn));
        emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
        llInput = ((LinearLayout) hasViews.findViewById(R.id.ll_announce_input));
        llyEmptyComment = ((LinearLayout) hasViews.findViewById(R.id.lly_empty_comment));
        mEmojiView = ((ImageView) hasViews.findViewById(R.id.iv_conv_emoji));
        layoutInput = ((LinearLayout) hasViews.findViewById(R.id.layout_input));
        commentEdit = ((EmoticonsEditText) hasViews.findViewById(R.id.edt_comment));
        tvTimes = ((TextView) hasViews.findViewById(R.id.tv_announce_times));
        llyAnnounceApply = ((LinearLayout) hasViews.findViewById(R.id.lly_announce_apply));
        contentLayout = ((KeyboardLayout) hasViews.findViewById(R.id.keyboardLayout));
        tvAddress = ((TextView) hasViews.findViewById(R.id.tv_announce_address));
        ivApply = ((ImageView) hasViews.findViewById(R.id.iv_announce_apply));
        llyEnroll = ((LinearLayout) hasViews.findViewById(R.id.lly_enroll));
        tvApply = ((TextView) hasViews.findViewById(R.id.tv_announce_apply));
        tvContent = ((TextView) hasViews.findViewById(R.id.tv_announce_content));
        llyAll = ((LinearLayout) hasViews.findViewById(R.id.lly_all));
        mSwipyRefresh = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        // tvAnnounceComment is not looked up separately: it points to the same TextView as
        // tvComment.
        tvAnnounceComment = tvComment;
        mSendBtn = ((Button) hasViews.findViewById(R.id.btn_send_text));
        // Each listener is attached only if its view was found, and it simply forwards the click
        // to a parent method.
        if (mEmojiView!= null) {
            mEmojiView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceStarByPollFragment_.this.emojiClicked();
                }

            }
            );
        }
        if (mSendBtn!= null) {
            mSendBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceStarByPollFragment_.this.send();
                }

            }
            );
        }
        if (llyAnnounceApply!= null) {
            llyAnnounceApply.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceStarByPollFragment_.this.applyClick();
                }

            }
            );
        }
        if (llyAnnounceComment!= null) {
            llyAnnounceComment.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceStarByPollFragment_.this.commentClick();
                }

            }
            );
        }
        if (llyAll!= null) {
            llyAll.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnnounceStarByPollFragment_.this.llyAllClick();
                }

            }
            );
        }
        // init() runs last, so it can rely on every field and listener above being set.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AnnounceStarByPollFragment_.FragmentBuilder_, AnnounceStarByPollFragment>
    {


        @Override
        public AnnounceStarByPollFragment build() {
            AnnounceStarByPollFragment_ fragment_ = new AnnounceStarByPollFragment_();
            // args holds the values collected through the FragmentBuilder base, and setArguments
            // keeps them with the fragment when Android recreates it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
