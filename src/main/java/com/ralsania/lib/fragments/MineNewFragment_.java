package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineNewFragment_
        extends MineNewFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mine_new, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fouceText = ((TextView) hasViews.findViewById(R.id.tv_fouce));
        redFansText = ((TextView) hasViews.findViewById(R.id.tv_red_fans));
        rankIcon = ((ImageView) hasViews.findViewById(R.id.iv_rank));
        userNameView = ((UserNameView) hasViews.findViewById(R.id.tvMyHomeUserName));
        fansText = ((TextView) hasViews.findViewById(R.id.tv_fans));
        popularityView2 = ((UserAvatarView) hasViews.findViewById(R.id.uav_popularity2));
        invitationCodeText = ((TextView) hasViews.findViewById(R.id.tv_invitation_code));
        flyBg = ((FrameLayout) hasViews.findViewById(R.id.fly_bg));
        myHomeAvatar = ((UserAvatarView) hasViews.findViewById(R.id.civMyHomeUserPhoto));
        editLayout = ((RelativeLayout) hasViews.findViewById(R.id.rly_edit));
        contributionLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlly_contribution));
        popularityView3 = ((UserAvatarView) hasViews.findViewById(R.id.uav_popularity3));
        beStarButton = ((Button) hasViews.findViewById(R.id.btn_beStar));
        beStarView = beStarButton;
        bgImage = ((ImageView) hasViews.findViewById(R.id.iv_bg));
        coinText = ((TextView) hasViews.findViewById(R.id.tv_coin));
        popularityView1 = ((UserAvatarView) hasViews.findViewById(R.id.uav_popularity1));
        {
            View view = hasViews.findViewById(R.id.lly_fans);
            if (view!= null) {
                view.setOnClickListener(new MineFansClickListener(this));
            }
        }
        {
            View view = hasViews.findViewById(R.id.rlly_xmq);
            if (view!= null) {
                view.setOnClickListener(new MineXmqClickListener(this));
            }
        }
        if (editLayout!= null) {
            editLayout.setOnClickListener(new MineEditClickListener(this));
        }
        {
            View view = hasViews.findViewById(R.id.rlly_news);
            if (view!= null) {
                view.setOnClickListener(new MineNewsClickListener(this));
            }
        }
        if (myHomeAvatar!= null) {
            myHomeAvatar.setOnClickListener(new MineAvatarClickListener(this));
        }
        {
            View view = hasViews.findViewById(R.id.lly_fouce);
            if (view!= null) {
                view.setOnClickListener(new MineFouceClickListener(this));
            }
        }
        if (contributionLayout!= null) {
            contributionLayout.setOnClickListener(new MineContributionClickListener(this));
        }
        if (bgImage!= null) {
            bgImage.setOnClickListener(new MineBgClickListener(this));
        }
        {
            View view = hasViews.findViewById(R.id.rlly_coin);
            if (view!= null) {
                view.setOnClickListener(new MineCoinClickListener(this));
            }
        }
        init();
    }

}
