/*
 * Lists the actors of one video and lets the user send a gift to the selected actor. The video id
 * travels in the "vid" argument. Once the views are bound, initViews reads it, creates the
 * VideoService, attaches the adapter with a loading empty view and requests the actors through
 * ActorsLoadCallback. The gift panel and its caption are shown and hidden together. The panel
 * listener routes a chosen gift to sendGift, which posts it for selectedActor with an amount of 1.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.GiftBean;
import com.ralsania.lib.services.VideoService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_video_actor")
public class VideoActorFragment extends BaseFragment {

    private int videoId;
    @ViewById(resName = "list_view")
    ListView listView;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;
    List<VideoService.VideoActor> actors;
    ActorAdapter actorAdapter;

    @ViewById(resName = "keyboardLayout")
    KeyboardLayout keyboardLayout;
    @ViewById(resName = "gift_pan")
    GiftPanel giftPan;
    @ViewById(resName = "tv_gift_send")
    TextView giftSendText;

    private VideoService videoService;

    VideoService.VideoActor selectedActor;

    /**
     * Returns the VideoActorFragment_ subclass, which binds the views and calls initViews. The id
     * goes only into the arguments, so it is restored with them when the fragment is recreated.
     */
    public static VideoActorFragment newInstance(int vid) {
        VideoActorFragment fragment = new VideoActorFragment_();
        Bundle args = new Bundle();
        args.putInt("vid", vid);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    void initViews() {
        videoId = getArguments().getInt("vid");
        videoService = StarApplication.newApiAdapter.create(VideoService.class);
        // Every call builds a fresh service, list and adapter, so a recreated view starts empty
        // and loads again.
        actors = new ArrayList<>();
        actorAdapter = new ActorAdapter(this);
        listView.setAdapter(actorAdapter);
        listView.setEmptyView(emptyView);
        // The list has no rows yet, so the empty view is what shows, in its loading state, while
        // the request runs.
        emptyView.startLoading();
        setGiftPanListener();
        loadActors();
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        hideKeyboard();
        Analytics.EventTracker.track("34.1");
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // Returns true only when an open gift panel was closed, so the host can treat the back
        // press as consumed. In every other case it returns false.
        if (giftPan != null && giftPan.getVisibility() == View.VISIBLE) {
            hideGiftPan();
            result = true;
        }
        return result;
    }

    private void loadActors() {
        videoService.getVideoActors(videoId, new ActorsLoadCallback(this, activity));
    }

    private void setGiftPanListener() {
        giftPan.setListener(new GiftPanel.GiftPanelListener() {
            @Override
            public void onPanelHide() {
                hideGiftSendText();
            }

            @Override
            public void onSendGift(GiftBean gift) {
                sendGift(gift);
            }
        });
    }

    /**
     * Also called from the panel's hide callback, so the caption disappears however the panel is
     * closed.
     */
    final void hideGiftSendText() {
        giftSendText.setVisibility(View.GONE);
    }

    private void showGiftSendText() {
        giftSendText.setVisibility(View.VISIBLE);
        SpannableString ss = new SpannableString(activity.getString(R.string.announce_send_gift, selectedActor.nickname));
        // Colors from index 2 to the end of the formatted caption. For a 12-character caption,
        // characters 2 through 11 get the send color and the first two keep the default.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.announce_text_send_color)), 2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftSendText.setText(ss);
    }

    private void sendGift(GiftBean gift) {
        Map<String, Object> params = new HashMap<>();
        params.put("toUserId", selectedActor.uid);
        params.put("giftId", gift.getId());
        params.put("amount", 1);
        params.put("vid", videoId);
        // The recipient is selectedActor.uid, so an actor must be selected before a gift can be
        // sent. The count is always 1.
        videoService.sendGift(videoId, selectedActor.uid, gift.getId(),
                1, new GiftSendCallback2(this, activity, gift));
    }

    /**
     * Needs selectedActor set, because the caption is built from its nickname.
     */
    final void showGiftPan() {
        giftPan.setVisibility(View.VISIBLE);
        showGiftSendText();
    }

    private void hideGiftPan() {
        giftPan.setVisibility(View.GONE);
        hideGiftSendText();
    }
}
