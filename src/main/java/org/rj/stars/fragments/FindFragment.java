/*
 * Entry screen linking to several feature screens; each click handler on a layout starts one
 * activity with no extras. Becoming visible records the tab analytics event "2". initAllCoin reads
 * a flag from the default shared preferences. Once that flag is false, it swaps the welfare
 * entry's text and red point for a go arrow.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.activities.AllWelfareActivity_;
import org.rj.stars.activities.FamousActivity;
import org.rj.stars.activities.MomentsNewActivity_;
import org.rj.stars.activities.NearByActivity_;
import org.rj.stars.activities.RecStarActivity_;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_find)
public class FindFragment extends BaseFragment {

    @ViewById(R.id.layout_allcoin)
    RelativeLayout rlAllCoin;
    @ViewById(R.id.iv_icon_rank)
    ImageView ivIconRank;

    public static FindFragment newInstance() {
        FindFragment fragment = new FindFragment_();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void showActionMenu() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The flag defaults to true when absent, so the first-run text and red point stay visible
     * until the flag is stored as false.
     */
    private void initAllCoin() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        boolean isFirst = preferences.getBoolean("isFirstAllCoin", true);
        if (!isFirst) {
            rlAllCoin.findViewById(R.id.tv_allcoin).setVisibility(View.GONE);
            rlAllCoin.findViewById(R.id.iv_allcoin_redpoint).setVisibility(View.GONE);
            rlAllCoin.findViewById(R.id.iv_allcoin_go).setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.layout_xingmoquan)
    void xingmoquan() {
        Intent intent = new Intent(mActivity, MomentsNewActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.layout_nearby)
    void nearbyStar() {
        Intent intent = new Intent(mActivity, NearByActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.layout_allcoin)
    void allCoin() {
        Intent intent = new Intent(mActivity, AllWelfareActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.layout_recstar)
    void recStar() {
        Intent intent = new Intent(mActivity, RecStarActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.layout_famous)
    void famousRank() {
        // Unlike the other entries, this one targets FamousActivity directly rather than a
        // generated subclass.
        Intent intent = new Intent(mActivity, FamousActivity.class);
        startActivity(intent);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible records the tab event; hiding records nothing.
        if (isVisibleToUser) {
            AnalyticsAgent.tabClick("2");
        }
    }
}
