/*
 * Subclass of MainActivity that binds three views by resource id each time a content view is set.
 * onCreate makes its own notifier current and registers itself as a listener before the superclass
 * onCreate runs, then puts the previous notifier back. Each setContentView overload calls the
 * superclass first and then fires the notifier, which calls onViewChanged to fill the view fields.
 * On SDK levels below 5, a first back-key press is routed to onBackPressed.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsania.lib.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in the next line goes to whichever notifier is current, so the swap has to
        // wrap super.onCreate. Restoring the previous notifier afterwards keeps other instances
        // from being affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts here, because repeats have a non-zero
        // repeat count. The superclass handler runs afterwards either way.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks one of these ids, that field stays null.
        flyStarContainer = ((FrameLayout) hasViews.findViewById(R.id.fly_star));
        starAvatar = ((ImageView) hasViews.findViewById(R.id.iv_star_avatar));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
    }

}
