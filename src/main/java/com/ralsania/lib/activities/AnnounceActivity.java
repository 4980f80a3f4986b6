/*
 * Shows an announcement in a three-page tabbed pager with detail, rank and contribution pages. The
 * detail page gets the whole AnnounceBean plus the requested tab index, while the rank and
 * contribution pages get only its id. init reads the intent before building the fragments and the
 * action bar, both of which dereference the bean. Back presses are offered to currentFragment
 * first, the action bar's back icon finishes the activity, and setCurrentPage lets a PageNavigator
 * caller move the pager.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.fragments.AnnounceContributionFragment;
import com.ralsania.lib.fragments.AnnounceDetailFragment;
import com.ralsania.lib.fragments.AnnounceRankFragment;
import com.ralsania.lib.fragments.BaseFragment;
import com.ralsania.lib.fragments.PageNavigator;
import com.ralsania.lib.ui.PagerSlidingTabStrip;
import com.ralsania.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_announce")
public class AnnounceActivity extends BaseActivity implements View.OnClickListener, PageNavigator {

    /**
     * Bound from the activity layout; the title that setupActionBar fills is a separate view with
     * the same id inside the action bar's custom view.
     */
    @ViewById(resName = "tv_announce_detail_title")
    TextView titleView;

    @ViewById(resName = "psts")
    PagerSlidingTabStrip tabStrip;

    @ViewById(resName = "viewpager")
    ViewPager viewPager;

    List<BaseFragment> fragments;

    BaseFragment currentFragment;

    private AnnounceBean announceBean;
    private int tabIndex;

    @AfterViews
    void init() {
        setPageTag("7");//activity的统计tag
        readIntent();
        setupFragments();
        setupActionBar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 控制对fragment的系统按键事件
        if (null != currentFragment && currentFragment.onBackPressed()) {
            // 如果fragment需要自己处理back事件
        } else {
            super.onBackPressed();
            finish();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Required, because every later step calls methods on announceBean, so a missing extra
        // ends in a NullPointerException.
        announceBean = intent.getParcelableExtra("AnnounceBean");
        // 0 when absent; only the detail fragment receives it.
        tabIndex = intent.getIntExtra("tab", 0);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View v = actionBar.getCustomView();
        ((TextView) v.findViewById(R.id.tv_announce_detail_title)).setText(announceBean.getaTitle());
        v.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void setupFragments() {
        // init fragments
        LogUtils.d("AnnounceActivity", "init fragment");
        // The list is kept across calls, so running setupFragments again adds three more
        // fragments.
        if (null == fragments) {
            fragments = new ArrayList<BaseFragment>();
        }
        fragments.add(AnnounceDetailFragment.newInstance(announceBean, tabIndex));
        fragments.add(AnnounceRankFragment.newInstance(announceBean.getaId()));
        fragments.add(AnnounceContributionFragment.newInstance(announceBean.getaId()));
        // Built after the list is filled, and set on the pager before the tab strip is attached to
        // that pager.
        AnnouncePagerAdapter adapter = new AnnouncePagerAdapter(this, getSupportFragmentManager());
        // setup viewpager
        viewPager.setAdapter(adapter);
        // Always opens on the detail page, regardless of tabIndex.
        viewPager.setCurrentItem(0);
        // A limit of 3 keeps all three pages alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        // setup sliding tab strip
        tabStrip.setViewPager(viewPager);
        // colors
        tabStrip.setTextColorResource(R.color.tab_menu_title_normal_color);
        tabStrip.setSelectedTextColorResource(R.color.tab_menu_title_selected_color);
    }

    @Override
    public void setCurrentPage(int tab) {
        // Out-of-range indexes are clamped by ViewPager.
        viewPager.setCurrentItem(tab);
    }
}
