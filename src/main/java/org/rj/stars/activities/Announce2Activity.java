/*
 * Shows one announcement as two swipeable tabs, its detail and its contribution ranking, in a
 * ViewPager linked to a tab strip. initData reads the announcement id, title and starting tab from
 * the intent, and those values are then passed to the fragments and the action bar. The pager
 * adapter records the page in front as currentFragment, which gets the first chance to handle a
 * back press. The detail fragment can switch pages through changeItem.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.fragments.AnnounceContributionFragment;
import org.rj.stars.fragments.AnnounceDetail2Fragment;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.utils.LogUtil;

@EActivity(R.layout.activity_announce)
public class Announce2Activity extends BaseActivity implements View.OnClickListener,
        AnnounceDetail2Fragment.ChangeItemListener {
    /**
     * Intent extra key for the Parcelable announcement; the activity needs it to be present.
     */
    public static final String ANNOUNCEBEAN = "AnnounceBean";
    private String title = "";

    // 通告模型
    private AnnounceBean announceBean;
    /**
     * Announcement id passed to both fragments.
     */
    private int aId;

    @ViewById(R.id.psts)
    PagerSlidingTabStrip tabs;

    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Set by MyPagerAdapter.setPrimaryItem; null until the pager shows its first page.
     */
    private BaseFragment currentFragment;
    private List<BaseFragment> mFragments;

    /**
     * Read from the "tab" extra (default 0) and handed to the detail fragment; the pager itself
     * always opens on page 0.
     */
    private int currentTab;

    @AfterViews
    void init() {
        setCurrentModuleId("7");
        // initData must run first because initFragments needs aId and initActionbar needs the
        // title.
        initData();
        initFragments();
        initActionbar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed consumes the press; otherwise the
        // default back handling runs and the activity finishes.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            super.onBackPressed();
            finish();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        announceBean = (AnnounceBean) intent.getParcelableExtra(ANNOUNCEBEAN);
        // Dereferences the extra directly, so starting without ANNOUNCEBEAN throws here.
        aId = announceBean.getaId();
        title = announceBean.getaTitle();
        currentTab = intent.getIntExtra("tab", 0);
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View customNav = actionBar.getCustomView();

        TextView title = (TextView) customNav.findViewById(R.id.tv_announce_detail_title);
        title.setText(this.title);

        customNav.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void initFragments() {
        LogUtil.d("AnnounceActivity", "init fragment");
        // The list is created only if absent; fragments are then appended, detail first and
        // contribution second.
        if (mFragments == null) {
            mFragments = new ArrayList<BaseFragment>();
        }
        mFragments.add(AnnounceDetail2Fragment.newInstance(aId, currentTab));
        mFragments.add(AnnounceContributionFragment.newInstance(aId));
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The offscreen limit equals the page count, so neither fragment is destroyed when the
        // user swipes away from it.
        viewPager.setOffscreenPageLimit(mFragments.size());
        tabs.setViewPager(viewPager);
        tabs.setTextColorResource(R.color.tab_menu_title_normal_color);
        tabs.setSelectedTextColorResource(R.color.tab_menu_title_selected_color);
    }

    /**
     * Returns the pre-built instances from mFragments rather than creating fragments on demand.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * Indexed by pager position, so its order and length must match mFragments.
         */
        private String[] titles = {"通告详情", "贡献榜"};

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Records the page in front so onBackPressed can delegate to it.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void changeItem(int item) {
        viewPager.setCurrentItem(item);
    }

}
