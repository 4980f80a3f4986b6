/*
 * Subclass that wires views for MineFragment. It inflates fragment_mine when the superclass
 * supplies no view, keeps the root for lookups and, once the view exists, fills the annotated
 * fields and click listeners and then calls init. onCreate installs this instance's notifier and
 * registers the fragment, so that onViewCreated can notify it. onDestroyView drops the root, so
 * lookups after that return null.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineFragment_ extends MineFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    /**
     * Owned by this instance; firing it from onViewCreated runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MineFragment_()
    {
    }

    /**
     * The fragment's own notifier is installed around the registration and super.onCreate, and the
     * previous one is restored afterwards. This makes the listener registration land on this
     * instance's notifier and not on another fragment's.
     */
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    /**
     * Lookups go through the stored root. Before onCreateView or after onDestroyView this returns
     * null, which is why onViewChanged checks each click target for null.
     */
    public View findViewById(int i)
    {
        if(rootView == null)
            return null;
        else
            return rootView.findViewById(i);
    }

    /**
     * A view returned by the superclass takes precedence. Otherwise the layout is inflated without
     * attaching it to the container, because the fragment manager attaches it.
     */
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(rootView == null)
            rootView = layoutinflater.inflate(R.layout.fragment_mine, viewgroup, false);
        return rootView;
    }

    /**
     * The root is cleared before the superclass teardown, so any lookup from then on returns null.
     */
    public void onDestroyView()
    {
        rootView = null;
        super.onDestroyView();
    }

    private void registerViewListener(Bundle bundle)
    {
        org.androidannotations.api.view.OnViewChangedListener onviewchangedlistener = this;
        OnViewChangedNotifier.registerOnViewChangedListener(onviewchangedlistener);
    }

    /**
     * The superclass runs first. The notification then calls onViewChanged and, through it, init.
     */
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Assigns each view field by id and attaches listeners that forward clicks to the handler
     * methods; views absent from the layout are skipped.
     */
    public void onViewChanged(HasViews hasviews)
    {
        newFanMsgView = (TextView)hasviews.findViewById(R.id.tv_new_fan_msg);
        userNameView = (UserNameView)hasviews.findViewById(R.id.tvMyHomeUserName);
        invitationCodeView = (TextView)hasviews.findViewById(R.id.tvInvitationCode);
        userAvatarView = (UserAvatarView)hasviews.findViewById(R.id.civMyHomeUserPhoto);
        applyStarButton = (Button)hasviews.findViewById(R.id.btn_apply_star);
        llUserInfo = (LinearLayout)hasviews.findViewById(R.id.llUserInfo);
        View view = hasviews.findViewById(R.id.rlMyHomeItemBlog);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    openBlog();
                }
            });
        view = hasviews.findViewById(R.id.rlMyHomeItemAccount);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    openAccount();
                }
            });
        view = hasviews.findViewById(R.id.rlMyHomeItemAttentions);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    openAttentions();
                }
            });
        view = hasviews.findViewById(R.id.rlMyHomeItemFans);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    openFans();
                }
            });
        if(llUserInfo != null)
            llUserInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    openUserInfo();
                }
            });
        view = hasviews.findViewById(R.id.rlMyHomeItemSetting);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    openSettings();
                }
            });
        view = hasviews.findViewById(R.id.rlMyHomeItemOthers);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    openOthers();
                }
            });
        // Must stay last, because init and refreshUser read the view fields assigned above.
        init();
    }
}
