package com.ralsania.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.utils.BadgeUtils;
import com.ralsania.lib.utils.ScreenUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Header row of four fixed cells: comments, gifts, announcements and service. Each cell takes a
 * quarter of the screen width. Badges refresh on resume and when a local broadcast arrives.
 */
@EFragment(resName = "fragment_conversation_head")
public class ConversationHeadFragment extends BaseFragment {

    @ViewById(resName = "layout_main")
    LinearLayout mainLayout;

    private TextView serviceCountView, giftCountView;
    private ImageView replyBadge, announceBadge;
    private boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    /**
     * This receiver holds this fragment. It is registered in initItems and unregistered in
     * onDestroyView, so each view lifetime adds exactly one registration and removes it.
     */
    private BroadcastReceiver unreadReceiver = new ConversationUnreadReceiver(this);

    @AfterViews
    void initItems() {
        // initItems runs every time the view is created, so clearing first stops a re-run from
        // adding a second set of four cells.
        mainLayout.removeAllViews();
        // comments

        View view;
        ImageView imageView;
        TextView textView;

        view = View.inflate(activity, R.layout.item_conversation_head, null);
        //添加评论提醒
        imageView = (ImageView) view.findViewById(R.id.iv_header);
        imageView.setImageResource(R.drawable.icon_my_interaction);
        textView = (TextView) view.findViewById(R.id.tv_header);
        textView.setText(R.string.comments_notice);
        // Comments and announcements show a dot (iv_new_msg), while gifts and service show a count
        // (tv_new_msg_count). Each refresh method must pass the matching view.
        replyBadge = (ImageView) view.findViewById(R.id.iv_new_msg);
        addItem(view);
        view.setOnClickListener(new CommentsNoticeClickListener(this));

        // gift
        view = View.inflate(activity, R.layout.item_conversation_head, null);
        //添加礼物提醒
        imageView = (ImageView) view.findViewById(R.id.iv_header);
        imageView.setImageResource(R.drawable.icon_my_gift);
        textView = (TextView) view.findViewById(R.id.tv_header);
        textView.setText(R.string.gifts_notice);
        giftCountView = (TextView) view.findViewById(R.id.tv_new_msg_count);
        addItem(view);
        view.setOnClickListener(new GiftsNoticeClickListener(this));

        // activity
        view = View.inflate(activity, R.layout.item_conversation_head, null);
        //添加公告或活动提醒
        imageView = (ImageView) view.findViewById(R.id.iv_header);
        imageView.setImageResource(R.drawable.icon_my_circular);
        textView = (TextView) view.findViewById(R.id.tv_header);
        textView.setText(R.string.activity_notice);
        announceBadge = (ImageView) view.findViewById(R.id.iv_new_msg);
        addItem(view);
        view.setOnClickListener(new ActivityNoticeClickListener(this));

        // xingxiaomi
        view = View.inflate(activity, R.layout.item_conversation_head, null);
        //添加星小秘提醒
        imageView = (ImageView) view.findViewById(R.id.iv_header);
        imageView.setImageResource(R.drawable.icon_my_service);
        textView = (TextView) view.findViewById(R.id.tv_header);
        textView.setText(R.string.xingxiaomi);
        serviceCountView = (TextView) view.findViewById(R.id.tv_new_msg_count);
        addItem(view);
        view.setOnClickListener(new ServiceNoticeClickListener(this));


        // register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.rj.star.new_conversation");
        intentFilter.addAction("org.rj.star.new_unread_message");
        intentFilter.addAction("com.ralsania.lib.new_reply");
        intentFilter.addAction("com.ralsania.lib.new_gift");
        intentFilter.addAction("com.ralsania.lib.new_announce_notice");
        intentFilter.addAction("com.ralsania.lib.new_esq_notice");

        // Only broadcasts sent through LocalBroadcastManager in this process arrive here. Every
        // action added above has to be listed for the badges to update.
        LocalBroadcastManager.getInstance(activity).registerReceiver(unreadReceiver, intentFilter);
    }

    // 添加item到布局中
    private void addItem(View view) {
        // Wrapping each item in a FrameLayout lets the cell width be fixed whatever the item
        // layout declares.
        FrameLayout layout = new FrameLayout(activity);
        mainLayout.addView(layout);
        // Layout params exist only after addView into mainLayout, so this must follow it. The
        // width is a quarter of the screen, e.g. 1080px gives 270px per cell.
        layout.getLayoutParams().width = ScreenUtils.getScreenWidth(activity) / 4;
        layout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        layout.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored unread counts each time the fragment resumes, so the badges match
        // the stored values.
        refreshGiftBadge();
        refreshReplyBadge();
        refreshServiceBadge();
        refreshAnnounceBadge();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver must be removed here to pair with the registration in initItems, or it
        // would outlive the view it updates.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(unreadReceiver);
    }

    @Override
    protected void onVisibleToUser() {

        // Guards against running before an activity is attached.
        if (activity != null) {
            activity.getActionBar().setCustomView(R.layout.actionbar_conv_customview);
        }
    }

    //刷新小红点提醒
    final void refreshReplyBadge() {
        // The key strings must match the keys under which BadgeUtils stores unread counts.
        BadgeUtils.showBadge(replyBadge, BadgeUtils.getUnreadCount(activity, "new_reply"));
    }
    final void refreshGiftBadge() {
        BadgeUtils.showBadge(giftCountView, BadgeUtils.getUnreadCount(activity, "new_gift"));
    }
    final void refreshAnnounceBadge() {
        BadgeUtils.showBadge(announceBadge, BadgeUtils.getUnreadCount(activity, "new_announce"));
    }
    final void refreshServiceBadge() { BadgeUtils.showBadge(serviceCountView, BadgeUtils.getUnreadCount(activity, "new_esq")); }
}
