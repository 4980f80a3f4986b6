package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;

import org.rj.stars.R;
import org.rj.stars.activities.HomepageActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.TimeUtil;

/**
 * 聊天消息项的基类：时间、头像和放内容的 conventLayout；isLeft 为收到的消息（在左边）
 */
public class ChatItemHolder extends CommonViewHolder {

    protected boolean isLeft;
    protected AVIMMessage message;
    protected TextView timeView;
    protected UserAvatarView avatarView;
    protected LinearLayout conventLayout;

    public ChatItemHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft ? R.layout.chat_item_left_layout : R.layout.chat_item_right_layout);
        this.isLeft = isLeft;
        initView();
    }

    public void initView() {
        timeView = (TextView) itemView.findViewById(R.id.chat_left_tv_time);
        avatarView = (UserAvatarView) itemView.findViewById(R.id.chat_left_iv_avatar);
        conventLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_layout_content);
    }

    @Override
    public void bindData(Object o) {
        message = (AVIMMessage) o;
        timeView.setText(TimeUtil.getPmIntervalTime(message.getTimestamp()));
        final UserBean user = isLeft ? AVUserCacheUtils.getCachedUser(message.getFrom())
                : SessionManager.getmInstance(getContext()).getUser();
        avatarView.setUserBean(user);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && user.getType() != UserType.K) {
                    Intent intent = new Intent(getContext(), HomepageActivity_.class);
                    intent.putExtra("user_id", user.getId());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void showTimeView(boolean isShow) {
        timeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 内容的气泡背景：收到的在左，发出的在右
     */
    protected void setContentBackgroud(View view) {
        view.setBackgroundResource(isLeft ? R.drawable.chat_left_qp : R.drawable.chat_right_qp);
    }
}
