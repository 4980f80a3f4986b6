/*
 * Binds the views of AnnounceDetail2Fragment and wires its click handlers. onCreate registers this
 * object with a private notifier that is made current only for that call. onCreateView keeps the
 * parent's view or inflates a layout, and onViewCreated then fires the notifier. That calls
 * onViewChanged, which finds each view by id in the content view, stores it in the parent's
 * fields, attaches click listeners to the views that exist, and finally runs the parent's init().
 * A nested builder creates configured instances of this subclass.
 */
package org.rj.stars.fragments;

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
import org.rj.stars.ui.MyListView;

public final class AnnounceDetail2Fragment_ extends AnnounceDetail2Fragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance, so registrations from one fragment never trigger another fragment's
     * view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated hierarchy, kept only between onCreateView and onDestroyView; every view
     * lookup depends on it.
     */
    private View contentView_;

    public AnnounceDetail2Fragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Makes this instance's notifier the current one so the registration in init_ lands on it,
        // then restores the previous notifier after super.onCreate so no other object registers on
        // it later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id)
    {
        // Before onCreateView or after onDestroyView this returns null, so any binding run outside
        // that window would leave every field null.
        View view = (contentView_ != null) ? contentView_.findViewById(id) : null;
        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view from the parent class takes priority; the layout is inflated only when the parent
        // returns null, with attachToRoot false so that the fragment manager adds it to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
            contentView_ = inflater.inflate(R.layout.fragment_announce_details2, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        // Cleared before super.onDestroyView so that lookups during and after teardown return null
        // and the dead hierarchy is not held.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, when contentView_ is set, so the lookups in
        // onViewChanged resolve against the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews)
    {
        rankListView = (MyListView)hasViews.findViewById(R.id.rank_list_View);
        emptyView = (EmptyView)hasViews.findViewById(R.id.empty_view);
        tvAddress = (TextView)hasViews.findViewById(R.id.tv_announce_address);
        tvAnnounceComment = (TextView)hasViews.findViewById(R.id.tv_announce_comment);
        llyEnroll = (LinearLayout)hasViews.findViewById(R.id.lly_enroll);
        // tvComment and tvAnnounceComment end up pointing at the same TextView.
        tvComment = tvAnnounceComment;
        commentListView = (MyListView)hasViews.findViewById(R.id.comment_list_view);
        contentLayout = (KeyboardLayout)hasViews.findViewById(R.id.keyboardLayout);
        layoutInput = (LinearLayout)hasViews.findViewById(R.id.layout_input);
        llInput = (LinearLayout)hasViews.findViewById(R.id.ll_announce_input);
        llyAnnounceComment = (LinearLayout)hasViews.findViewById(R.id.lly_announce_comment);
        tvCompany = (TextView)hasViews.findViewById(R.id.tv_announce_company);
        ivAComment = (ImageView)hasViews.findViewById(R.id.iv_announce_comment);
        llyEmptyComment = (LinearLayout)hasViews.findViewById(R.id.lly_empty_comment);
        igCover = (ImageView)hasViews.findViewById(R.id.im_announce_cover);
        txSendTip = (TextView)hasViews.findViewById(R.id.tv_announce_send);
        mGiftPan = (GiftPan)hasViews.findViewById(R.id.gift_pan);
        llyAnnounceApply = (LinearLayout)hasViews.findViewById(R.id.lly_announce_apply);
        mSwipyRefresh = (SwipyRefreshLayout)hasViews.findViewById(R.id.refresh_layout);
        tvTimes = (TextView)hasViews.findViewById(R.id.tv_announce_times);
        scrollView = (ScrollView)hasViews.findViewById(R.id.scroll);
        mEmojiPan = (EmojiPan)hasViews.findViewById(R.id.emoji_pan);
        mEmojiView = (ImageView)hasViews.findViewById(R.id.iv_conv_emoji);
        llyTurn = (LinearLayout)hasViews.findViewById(R.id.lly_turn);
        mSendBtn = (Button)hasViews.findViewById(R.id.btn_send_text);
        llySignUp = (LinearLayout)hasViews.findViewById(R.id.lly_sign_up);
        llyAll = (LinearLayout)hasViews.findViewById(R.id.lly_all);
        tvContent = (TextView)hasViews.findViewById(R.id.tv_announce_content);
        tvApply = (TextView)hasViews.findViewById(R.id.tv_announce_apply);
        tvTurn = (TextView)hasViews.findViewById(R.id.tv_turn);
        ivApply = (ImageView)hasViews.findViewById(R.id.iv_announce_apply);
        ivTurn = (ImageView)hasViews.findViewById(R.id.iv_turn);
        llyApply = (LinearLayout)hasViews.findViewById(R.id.lly_apply);
        commentEdit = (EmoticonsEditText)hasViews.findViewById(R.id.edt_comment);
        // Each listener is attached only if its view was found, because an id missing from the
        // layout yields null; a view of the wrong type would still fail earlier at its cast.
        if (llyAll != null) {
            llyAll.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    llyAllClick();
                }

            }
            );
        }
        if (mEmojiView != null) {
            mEmojiView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    emojiClicked();
                }

            }
            );
        }
        if (llyAnnounceApply != null) {
            llyAnnounceApply.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    applyClick();
                }

            }
            );
        }
        if (mSendBtn != null) {
            mSendBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    send();
                }

            }
            );
        }
        if (llyAnnounceComment != null) {
            llyAnnounceComment.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    commentClick();
                }

            }
            );
        }
        // init() runs last, so it can rely on every field and listener above being set.
        init();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AnnounceDetail2Fragment>
    {


        /**
         * Creates this subclass, so the fragment gets its view binding, and passes it the
         * arguments collected by the builder.
         */
        public AnnounceDetail2Fragment build() {
            AnnounceDetail2Fragment_ fragment_ = new AnnounceDetail2Fragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
