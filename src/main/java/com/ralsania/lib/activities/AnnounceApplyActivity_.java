/*
 * Concrete subclass of AnnounceApplyActivity that inflates its layout, binds the fields marked
 * @ViewById, attaches the @Click handlers and then calls initViews. onCreate installs its own
 * OnViewChangedNotifier around super.onCreate, so that listener registration is tied to this
 * instance, and then restores the previous notifier. Each setContentView overload notifies this
 * notifier, which calls onViewChanged, where the binding happens.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnounceApplyActivity_ extends AnnounceApplyActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering while this notifier is installed ties this activity to
        // onViewChangedNotifier_; restoring the previous notifier afterwards keeps any outer
        // notifier unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so base setup has run before views are
        // bound and initViews runs.
        setContentView(R.layout.activity_announce_apply);
    }

    private void registerListener(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three overloads notify after setting content, so views are bound again whichever way the
     * content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Below SDK level 5, the first back-key press is routed to onBackPressed; otherwise the key
     * falls through to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fields are looked up by id and stay null if the layout lacks them; a click listener is
     * attached only when its view is found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        photoView1 = ((ImageView) hasViews.findViewById(R.id.iv_apply_photo1));
        shareCheckBox = ((CheckBox) hasViews.findViewById(R.id.cb_share));
        experienceEdit = ((EditText) hasViews.findViewById(R.id.edit_apply_experience));
        phoneEdit = ((EditText) hasViews.findViewById(R.id.edit_apply_phone));
        shareLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_share));
        uploadPic = ((ImageView) hasViews.findViewById(R.id.edit_apply_upload_pic));
        photoView2 = ((ImageView) hasViews.findViewById(R.id.iv_apply_photo2));
        photoView3 = ((ImageView) hasViews.findViewById(R.id.iv_apply_photo3));
        photoLayout = ((View) hasViews.findViewById(R.id.iv_apply_layout));
        phonePic = ((ImageView) hasViews.findViewById(R.id.edit_apply_phone_pic));
        submitButton = ((Button) hasViews.findViewById(R.id.btn_submit));
        realNameEdit = ((EditText) hasViews.findViewById(R.id.edit_apply_realname));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.iv_apply_scroll));
        realNamePic = ((ImageView) hasViews.findViewById(R.id.edit_apply_realname_pic));
        {
            View view = hasViews.findViewById(R.id.btn_submit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onSubmitClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_apply_photo1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPhoto1Click();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_apply_photo2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPhoto2Click();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_share);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onShareClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_apply_photo3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPhoto3Click();
                    }

                }
                );
            }
        }
        // Called last because initViews and the methods it calls use every bound field.
        initViews();
    }

}
