package com.avoscloud.leanchatlib.activity;

import android.app.ActionBar;
import android.os.Bundle;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.controller.ConversationHelper;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;

/**
 * 私聊页面（与某用户或与客服星小秘），标题为对方昵称
 */
public class ChatRoomActivity extends AVChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void updateConversation(AVIMConversation conversation) {
        super.updateConversation(conversation);
        if (ConversationHelper.isESQ(conversation)) {
            setTitle(R.string.xingxiaomi);
        }
    }

    @Override
    protected void onConversationUserLoaded(UserBean user) {
        if (user != null && !ConversationHelper.isESQ(imConversation)) {
            setTitle(user.getNickname());
        }
    }
}
