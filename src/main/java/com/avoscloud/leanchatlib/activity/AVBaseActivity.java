package com.avoscloud.leanchatlib.activity;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import org.rj.stars.activities.BaseActivity;

/**
 * 聊天页面的基类：在页面存在期间收 EventBus 消息（子类写 onEvent 方法）
 */
public class AVBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
