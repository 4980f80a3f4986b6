/*
 * Gift panel view that inflates support_live_gift_layout into itself the first time inflation
 * finishes, then binds its inherited view fields and click listeners. The constructors register
 * this view with its own OnViewChangedNotifier. onFinishInflate inflates the layout and fires that
 * notifier, which calls onViewChanged. onViewChanged looks up each child by id, attaches the
 * listeners and finally calls initViews.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveGiftPan_ extends GiftPanBase
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean mInflated = false;
    private final OnViewChangedNotifier mNotifier = new OnViewChangedNotifier();

    public LiveGiftPan_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LiveGiftPan_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!mInflated) {
            mInflated = true;
            inflate(getContext(), R.layout.support_live_gift_layout, this);
            mNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration call goes to whichever notifier is current, so this view's
        // notifier is swapped in for that call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(mNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttomBar = (RelativeLayout) hasViews.findViewById(R.id.rl_buttom_bar);
        countDownView = (TextView) hasViews.findViewById(R.id.tv_count_down);
        doubleHit = (RelativeLayout) hasViews.findViewById(R.id.double_hit);
        sendGiftButton = (Button) hasViews.findViewById(R.id.btn_send_gift);
        indicator = (CirclePageIndicator) hasViews.findViewById(R.id.indicator);
        leftCoinView = (TextView) hasViews.findViewById(R.id.tv_left_coin);
        emoPager = (ViewPager) hasViews.findViewById(R.id.pager_emo);
        // A lookup returns null when the inflated layout lacks that id, so each listener is
        // attached only to a view that was found.
        if (sendGiftButton!= null) {
            sendGiftButton.setOnClickListener(new SendGiftClickListener(this));
        }
        View view = hasViews.findViewById(R.id.tv_prepaid);
        if (view!= null) {
            view.setOnClickListener(new PrepaidClickListener(this));
        }
        if (doubleHit!= null) {
            doubleHit.setOnClickListener(new DoubleHitClickListener(this));
        }
        // Runs after every field is bound, so initViews can use them.
        initViews();
    }

}
