package com.avoscloud.leanchatlib.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.daimajia.swipe.SwipeLayout;

import de.greenrobot.event.EventBus;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.event.ConversationItemClickEvent;
import org.rj.stars.listener.ConversationDeleteListener;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.TimeUtil;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class ConversationItemHolder extends CommonViewHolder {
  UserAvatarView recentAvatarView;
  TextView recentUnreadView;
  UserNameView recentNameView;
  EmoticonsTextView recentMsgView;
  TextView recentTimeView;
  SwipeLayout swipeLayout;
  LinearLayout bottomWrapper;

  ConversationDeleteListener conversationDeleteListener;

  public ConversationItemHolder(ViewGroup root, ConversationDeleteListener listener) {
    super(root.getContext(), root, R.layout.conversation_recent_item);
    this.conversationDeleteListener = listener;
    initView();
  }

  public void initView() {
    recentAvatarView = (UserAvatarView) itemView.findViewById(R.id.iv_recent_avatar);
    recentNameView = (UserNameView) itemView.findViewById(R.id.recent_user_name);
    recentMsgView = (EmoticonsTextView) itemView.findViewById(R.id.recent_msg_text);
    recentTimeView = (TextView) itemView.findViewById(R.id.recent_time_text);
    recentUnreadView = (TextView) itemView.findViewById(R.id.recent_unread);
    swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
    bottomWrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
  }

  @Override
  public void bindData(Object o) {
    final Room room = (Room) o;
    final AVIMConversation conversation = room.getConversation();
    if (conversation == null || ConversationHelper.isESQ(conversation)) {
      return;
    }
    UserBean userBean = AVUserCacheUtils.getCachedUser(ConversationHelper.otherIdOfConversation(conversation));
    if (userBean == null) {
      return;
    }

    if(swipeLayout.getSurfaceView() != null) {
      swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AnalyticsAgent.singleClick("4.1");
          ConversationItemClickEvent itemClickEvent = new ConversationItemClickEvent();
          itemClickEvent.conversationId = room.getConversationId();
          EventBus.getDefault().post(itemClickEvent);
        }
      });
    }

    swipeLayout.setClickToClose(true);
    bottomWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        View parent = (View) v.getParent();

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.swipe_left_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            conversationDeleteListener.onConversationDelete(conversation);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });

        parent.startAnimation(animation);

      }
    });

    recentNameView.setUserBean(userBean);
    recentAvatarView.setUserBean(userBean);

    int num = room.getUnreadCount();
    if (num > 0) {
      recentUnreadView.setVisibility(View.VISIBLE);
      recentUnreadView.setText("" + num);
    } else {
      recentUnreadView.setVisibility(View.GONE);
    }

    if (room.getLastMessage() != null) {
      recentTimeView.setText(TimeUtil.getMsgIntervalTime(getContext(), room.getLastMessage().getTimestamp()));
      if (room.getLastMessage() instanceof AVIMTypedMessage) {
        recentMsgView.setText(MessageHelper.outlineOfMsg((AVIMTypedMessage) room.getLastMessage()));
      }
    }
  }
}
