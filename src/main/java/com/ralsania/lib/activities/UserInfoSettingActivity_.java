/*
 * Binds the views and click handlers declared on UserInfoSettingActivity. During onCreate, it
 * makes its own notifier the current one so that registerViewListener attaches this activity to
 * it. It restores the previous notifier and then sets the layout. Each setContentView overload
 * notifies, which runs onViewChanged: it looks up each view by id, wires the gender, region and
 * birthday clicks, and finally calls initViews.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.utils.RoundImageView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoSettingActivity_ extends UserInfoSettingActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. It is put back after
        // super.onCreate, so only registrations made in between go to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged and therefore initViews, after super.onCreate has
        // completed.
        setContentView(R.layout.activity_userinfo_settings);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, the back key on its first press (repeat count 0) is routed to
        // onBackPressed.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        genderView = ((TextView) hasViews.findViewById(R.id.edt_usersetting_gender));
        nameView = ((TextView) hasViews.findViewById(R.id.edt_usersetting_name));
        ageView = ((TextView) hasViews.findViewById(R.id.edt_usersetting_age));
        avatarView = ((RoundImageView) hasViews.findViewById(R.id.iv_usersettings_avatar));
        regionView = ((TextView) hasViews.findViewById(R.id.edt_usersetting_region));
        avatarContainer = hasViews.findViewById(R.id.rl_avatar);
        nameLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlly_user_name));
        // Each listener is attached only if its view exists in the layout. The avatar and name
        // clicks are bound later, in bindClickListeners.
        if (genderView != null) {
            genderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoSettingActivity_.this.showGenderPicker();
                }

            }
            );
        }
        if (regionView != null) {
            regionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoSettingActivity_.this.showRegionPicker();
                }

            }
            );
        }
        if (ageView != null) {
            ageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserInfoSettingActivity_.this.showBirthdayPicker();
                }

            }
            );
        }
        // Runs only after all fields have been assigned, since loadUserInfo reads them.
        initViews();
    }

}
