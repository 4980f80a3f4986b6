/*
 * Binds the detail fragment's views and starts its setup. onCreate briefly installs this
 * instance's own notifier so the fragment registers as a view-changed listener, then restores the
 * previous notifier. onCreateView inflates fragment_announce_details when the parent returns no
 * view. onViewCreated fires the notifier, and onViewChanged looks up each view, wires the apply
 * click and calls initData. findViewById searches the kept root view, which onDestroyView clears.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsania.lib.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnounceDetailFragment_ extends AnnounceDetailFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap super.onCreate so that registration lands in this instance's notifier
        // and is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no root view, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class wins. The layout is inflated only as a fallback,
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_announce_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, so initData and bindViews run again each time the view is
        // recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        addressText = ((TextView) hasViews.findViewById(R.id.tv_announce_address));
        coverImage = ((ImageView) hasViews.findViewById(R.id.im_announce_cover));
        applyText = ((TextView) hasViews.findViewById(R.id.tv_announce_apply));
        timesText = ((TextView) hasViews.findViewById(R.id.tv_announce_times));
        companyText = ((TextView) hasViews.findViewById(R.id.tv_announce_company));
        contentText = ((TextView) hasViews.findViewById(R.id.tv_announce_content));
        // The click handler is wired only when the layout contains the apply view.
        if (applyText!= null) {
            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnnounceDetailFragment_.this.onApplyClick();
                }
            });
        }
        initData();
    }

}
