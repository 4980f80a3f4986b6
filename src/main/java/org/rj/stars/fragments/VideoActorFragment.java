/*
 * Shows the cast of one video as a list and lets the user send a gift to a chosen cast member.
 * After the views are bound, init reads the video id, sets up the list and gift panel, and loads
 * the cast once from VideoService into videoActors. Tapping a row's gift button stores that actor
 * in curSelectedActor and opens the gift panel with a coloured tip. Picking a gift in the panel
 * calls sendGift, which sends it to curSelectedActor and hides the tip on every outcome. The
 * hosting activity must be a VideoDetailActivity, because a successful send casts mActivity to it.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.VideoService;
import org.rj.stars.services.result.SendGiftResult;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.GiftPan;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_video_actor)
public class VideoActorFragment extends BaseFragment {
    /**
     * Bundle key for the video id; getInstance writes it and init reads it back, so the id
     * survives the fragment being re-created.
     */
    private static final String VID = "vid";
    @ViewById(R.id.list_view)
    ListView listView;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.gift_pan)
    GiftPan mGiftPan;
    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;
    @ViewById(R.id.tv_gift_send)
    TextView tvGiftSendUser;

    /**
     * Backing list for MyAdapter; it is created empty in init and only ever grows by the single
     * load in getVideoActors.
     */
    private List<VideoService.VideoActor> videoActors;
    /**
     * Set only by a row's gift button just before the gift panel opens; showSendTip and sendGift
     * dereference it, so they rely on that order.
     */
    private VideoService.VideoActor curSelectedActor;
    private MyAdapter myAdapter;
    private VideoService service;


    public static VideoActorFragment getInstance(int vid) {
        // Builds the generated subclass, which is what binds the annotated views and calls init.
        VideoActorFragment videoActorFragment = new VideoActorFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt(VID, vid);
        videoActorFragment.setArguments(bundle);
        return videoActorFragment;
    }

    private int vid;

    @AfterViews
    void init() {
        // The id is read only from the arguments, so a fragment made without getInstance gets 0
        // here.
        vid = getArguments().getInt(VID);
        service = StarApplication.mRestAdapterNew.create(VideoService.class);
        videoActors = new ArrayList<>();
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // While the list has no rows the ListView shows emptyView in its place.
        listView.setEmptyView(emptyView);
        emptyView.showEmpty();

        initGiftPan();
        getVideoActors();
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        hideSoftInputView();
        AnalyticsAgent.tabClick("34.1");
    }

    /**
     * Consumes the back press only while the gift panel is open, closing it; otherwise it returns
     * false so the caller goes on with its own back handling.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (mGiftPan != null && mGiftPan.getVisibility() == View.VISIBLE) {
            hideGiftPan();
            handled = true;
        }
        return handled;
    }

    private void getVideoActors() {
        // ServiceResult is given the activity so its base callbacks can use it, for example in
        // super.error() below.
        service.getVideoActors(vid, new ServiceResult<List<VideoService.VideoActor>>(mActivity) {
            @Override
            public void success(List<VideoService.VideoActor> result) {
                // A null or empty reply leaves the empty view showing; otherwise the rows are
                // appended to videoActors and the adapter redraws.
                if (result == null || result.size() == 0) {
                    emptyView.showEmpty();
                } else {
                    emptyView.setVisibility(View.GONE);
                    videoActors.addAll(result);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error() {
                super.error();
                emptyView.showError();
            }
        });
    }

    private void initGiftPan() {
        mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(GiftBean gift) {
                sendGift(gift);
            }
        });
    }

    private void hideSendTip() {
        tvGiftSendUser.setVisibility(View.GONE);
    }

    private void showSendTip() {
        tvGiftSendUser.setVisibility(View.VISIBLE);
        SpannableString spanText = new SpannableString(mActivity.getString(R.string.announce_send_gift, curSelectedActor.nickname));
        // Colours the text from the third character to the end; the first two characters keep the
        // view's default colour.
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.announce_text_send_color)), 2, spanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvGiftSendUser.setText(spanText);
    }

    private void sendGift(final GiftBean gift) {
        Map<String, Object> announce = new HashMap<>();
        announce.put("toUserId", curSelectedActor.uid);
        announce.put("giftId", gift.getId());
        announce.put("amount", 1);
        announce.put("vid", vid);
        // Always sends an amount of 1 of the chosen gift to the selected actor for this video.
        service.sendGift(vid, curSelectedActor.uid, gift.getId(), 1, new SendGiftResult<Object>(mActivity) {
            @Override
            public void success(Object object) {
                // The base handler runs first, then the tip is hidden and the host activity is
                // told through afterSendGift; the cast requires a VideoDetailActivity host.
                super.success(object);
                hideSendTip();
                ((VideoDetailActivity) mActivity).afterSendGift();
                AnalyticsAgent.singleClick("34.5");
                // Reports the spend with the same amount of 1 and the gift's price as sent.
                AnalyticsAgent.consumption(curSelectedActor.uid, UserType.E.name(), gift.getId(),
                        gift.getName(), 1, gift.getPrice());
            }

            @Override
            public void fail() {
                hideSendTip();
            }

            // Shown when the service reports the id as unknown; the tip is hidden as in the other
            // outcomes.
            @Override
            public void noThisId() {
                Utils.showToast(mActivity, R.string.video_not_exist);
                hideSendTip();
            }
        });
    }

    /**
     * Opening the panel always shows the tip as well, and hideGiftPan hides both, so the two stay
     * in step.
     */
    private void showGiftPan() {
        mGiftPan.setVisibility(View.VISIBLE);
        showSendTip();
    }

    private void hideGiftPan() {
        mGiftPan.setVisibility(View.GONE);
        hideSendTip();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videoActors.size();
        }

        @Override
        public Object getItem(int position) {
            return videoActors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, which holds because rows are only appended and never
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VideoService.VideoActor videoActor = videoActors.get(position);
            ViewHolder holder;
            // A recycled view without a ViewHolder tag is inflated again, so every view that
            // reaches the else branch carries a holder.
            if (null == convertView || convertView.getTag() == null) {
                convertView = View.inflate(mActivity, R.layout.item_video_actor, null);
                holder = new ViewHolder();
                holder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvRole = (TextView) convertView.findViewById(R.id.tv_role);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // rebound on every call so recycled rows select the actor they currently show
            convertView.findViewById(R.id.ib_send_gift).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curSelectedActor = videoActor;
                    showGiftPan();
                }
            });

            holder.ivAvatar.setPic(videoActor.avatar, UserType.E.toString());
            holder.tvName.setText(videoActor.nickname);
            holder.tvRole.setText(videoActor.role);

            // A tap on the row outside the gift button opens the actor's home page, passing the
            // actor's uid under "user_id"; like the gift button, it is set again on each call.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mActivity, HomepageNewActivity_.class);
                    i.putExtra("user_id", videoActor.uid);
                    startActivity(i);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            UserAvatarView ivAvatar;
            TextView tvName;
            TextView tvRole;
        }
    }
}
