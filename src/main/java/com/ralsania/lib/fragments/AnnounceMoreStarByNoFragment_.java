/*
 * Binds the enrollment ranking fragment's views and starts its setup. onCreate briefly installs
 * this instance's notifier so the fragment registers as a view-changed listener, then restores the
 * previous notifier. onCreateView inflates fragment_announce_more_star_rank when the parent
 * supplies no view. onViewCreated fires the notifier, and onViewChanged assigns the list, refresh
 * layout, empty view, gift panel, keyboard layout and send text, then calls initData.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnounceMoreStarByNoFragment_ extends AnnounceMoreStarByNoFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap super.onCreate so that registration goes into this instance's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No root view exists before onCreateView or after onDestroyView, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_announce_more_star_rank, container, false);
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
        // Runs onViewChanged, so initData, and with it setupList and loadEnrolls(0), runs again
        // each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        sendText = ((TextView) hasViews.findViewById(R.id.tv_announce_send));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.rank_refresh_layout));
        emptyView = ((EmptyView) hasViews.findViewById(R.id.rank_empty_view));
        rankList = ((ListView) hasViews.findViewById(R.id.rank_list_view));
        giftPanel = ((GiftPanel) hasViews.findViewById(R.id.gift_pan));
        keyboardLayout = ((KeyboardLayout) hasViews.findViewById(R.id.keyboardLayout));
        // initData is called last because it uses the fields assigned just above.
        initData();
    }

}
