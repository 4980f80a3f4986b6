package com.ralsania.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.activities.AllWelfareActivity_;
import com.ralsania.lib.activities.FamousActivity;
import com.ralsania.lib.activities.MomentsNewActivity_;
import com.ralsania.lib.activities.NearByActivity_;
import com.ralsania.lib.activities.RecStarActivity_;
import com.ralsania.lib.beans.EventBean;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_find")
public class FindFragment extends BaseFragment {

    @ViewById(resName = "layout_allcoin")
    RelativeLayout allCoinLayout;

    @ViewById(resName = "iv_icon_rank")
    ImageView rankIcon;

    @ViewById(resName = "tv_red_reply")
    TextView redReplyView;

    public static FindFragment newInstance() {
        return new FindFragment_();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onVisibleToUser() {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRedDot();
    }

    @AfterViews
    void registerEventBus() {
        EventBus.getDefault().register(this);
    }


    // EVENT CLICKS

    //接收动态界面
    @Click(resName = "layout_xingmoquan")
    void openMoments() {
        startActivity(new Intent(activity, MomentsNewActivity_
                .class));

    }
    //接收附近活动界面
    @Click(resName = "layout_nearby")
    void openNearby() {
        startActivity(new Intent(activity, NearByActivity_.class));
    }
    //接收全部皆可得界面
    @Click(resName = "layout_allcoin")
    void openAllWelfare() {
        startActivity(new Intent(activity, AllWelfareActivity_.class));
    }
    //接收明星推荐界面
    @Click(resName = "layout_recstar")
    void openRecStar() {
        startActivity(new Intent(activity, RecStarActivity_.class));
    }

    //打开星界面
    @Click(resName = "layout_famous")
    void openFamous() {
        startActivity(new Intent(activity, FamousActivity.class));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EventTracker.trackPageView("2");
        }
    }

    /**刷新小红点的
     *
     */
    private void refreshRedDot() {
        if (redReplyView != null) {
            UserSession us = UserSession.getInstance(activity);
            SharedPreferences sp = activity.getSharedPreferences("com.ralsania.lib.msg_" + us.getUserId(), Context.MODE_PRIVATE);
            int newReply = sp.getInt("new_reply", 0);
            if (newReply == 0) {
                redReplyView.setVisibility(View.GONE);
            } else {
                redReplyView.setVisibility(View.VISIBLE);
                if (newReply > 99) {
                    redReplyView.setText("99+");
                } else {
                    redReplyView.setText(newReply + "");
                }
            }
        }
    }

    public void onEvent(EventBean bean) {
        refreshRedDot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
