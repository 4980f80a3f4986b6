package org.rj.stars.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.activity.ChatRoomActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.activities.MyCommentsActivity_;
import org.rj.stars.activities.MyGiftsActivity_;
import org.rj.stars.activities.MyNoticeActivity_;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.NetworkManager;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.Utils;

/**
 * Row of four entries (comments, gifts, notices, the xingxiaomi chat) whose badges are reread on
 * resume and on local broadcasts.
 */
@EFragment(R.layout.fragment_conversation_head)
public class ConversationHeadFragment extends BaseFragment {

    @ViewById(R.id.layout_main)
    LinearLayout layoutMain;
    private TextView tvNewGifts;
    private ImageView ivNewComment;
    private TextView tvNewESQ;
    private ImageView ivAnnounce;
    private boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    @AfterViews
    void init() {
        // Clearing first means each run of init starts from an empty row rather than appending a
        // second set of entries.
        layoutMain.removeAllViews();

        View headerComments = View.inflate(mActivity, R.layout.item_conversation_head, null);
        ((ImageView) headerComments.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_my_interaction);
        ((TextView) headerComments.findViewById(R.id.tv_header)).setText(R.string.comments_notice);
        // The comment and notice entries use an image dot (setView), while gifts and the chat
        // entry show a numeric count (setViewCount) from tv_new_msg_count.
        ivNewComment = ((ImageView) headerComments.findViewById(R.id.iv_new_msg));
        addViewToLayout(headerComments);

        headerComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyCommentsActivity_.class);
                startActivity(intent);
            }
        });

        View headerGifts = View.inflate(mActivity, R.layout.item_conversation_head, null);
        ((ImageView) headerGifts.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_my_gift);
        ((TextView) headerGifts.findViewById(R.id.tv_header)).setText(R.string.gifts_notice);
        tvNewGifts = (TextView) headerGifts.findViewById(R.id.tv_new_msg_count);
        addViewToLayout(headerGifts);

        headerGifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyGiftsActivity_.class);
                startActivity(intent);
            }
        });

        View noticeView = View.inflate(mActivity, R.layout.item_conversation_head, null);
        ((ImageView) noticeView.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_my_circular);
        ((TextView) noticeView.findViewById(R.id.tv_header)).setText(R.string.activity_notice);
        ivAnnounce = (ImageView) noticeView.findViewById(R.id.iv_new_msg);
        addViewToLayout(noticeView);

        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyNoticeActivity_.class);
                startActivity(intent);
            }
        });

        View headerServer = View.inflate(mActivity, R.layout.item_conversation_head, null);
        ((ImageView) headerServer.findViewById(R.id.iv_header)).setImageResource(R.drawable.icon_my_service);
        ((TextView) headerServer.findViewById(R.id.tv_header)).setText(R.string.xingxiaomi);
        tvNewESQ = (TextView) headerServer.findViewById(R.id.tv_new_msg_count);
        addViewToLayout(headerServer);

        headerServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat count is cleared before the chat opens, so the badge shows zero when
                // onResume rereads it on return.
                RedDotUtil.clearCount(mActivity, "new_esq");

                Intent intent = new Intent(mActivity, ChatRoomActivity.class);
                intent.putExtra(Constant.MEMBER_ID, NetworkManager.ESQ_CLIENTID);
                startActivity(intent);
            }
        });

        IntentFilter filter = new IntentFilter();
        // The two "org.rj.star." actions are registered but fall through the receiver with only a
        // log line; the action strings must match the receiver's comparisons exactly.
        filter.addAction("org.rj.star.new_conversation");
        filter.addAction("org.rj.star.new_unread_message");
        filter.addAction("org.rj.stars.new_reply");
        filter.addAction("org.rj.stars.new_gift");
        filter.addAction("org.rj.stars.new_announce_notice");
        filter.addAction("org.rj.stars.new_esq_notice");

        // Registered once per view creation and unregistered in onDestroyView, so the receiver
        // lives as long as the view.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastReceiver, filter);
    }

    private void addViewToLayout(View view) {
        FrameLayout frameLayout = new FrameLayout(mActivity);
        layoutMain.addView(frameLayout);
        // Layout params exist only after addView, hence the order. Each entry takes a quarter of
        // the default width, e.g. 1080 gives 270 per entry, so the four entries fill the row.
        frameLayout.getLayoutParams().width = (Utils.getDefaultWidth(mActivity) / 4);
        frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        frameLayout.addView(view);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("recent", "new conversation/message:" + intent.getAction());
            if ("org.rj.stars.new_reply".equals(intent.getAction())) {
                updateReplyMsg();
            } else if ("org.rj.stars.new_gift".equals(intent.getAction())) {
                updateGiftMsg();
            } else if ("org.rj.stars.new_announce_notice".equals(intent.getAction())) {
                updateAnnounceNotice();
            } else if ("org.rj.stars.new_esq_notice".equals(intent.getAction())) {
                updateESQNotice();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rereads every count, since counts can change while no broadcast reaches this view, e.g.
        // cleared by another screen.
        updateGiftMsg();
        updateReplyMsg();
        updateESQNotice();
        updateAnnounceNotice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void showActionMenu() {
        if (mActivity != null) {
            mActivity.getActionBar().setCustomView(R.layout.actionbar_conv_customview);
        }
    }

    private void updateReplyMsg() {
        RedDotUtil.setView(ivNewComment, RedDotUtil.getCount(mActivity, "new_reply"));
    }

    private void updateGiftMsg() {
        RedDotUtil.setViewCount(tvNewGifts, RedDotUtil.getCount(mActivity, "new_gift"));
    }

    private void updateAnnounceNotice() {
        RedDotUtil.setView(ivAnnounce, RedDotUtil.getCount(mActivity, "new_announce"));
    }

    private void updateESQNotice() {
        RedDotUtil.setViewCount(tvNewESQ, RedDotUtil.getCount(mActivity, "new_esq"));
    }
}
