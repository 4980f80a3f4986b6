/*
 * Shows one announcement in three swipeable pages (a detail page, a rank page and a contribution
 * page), each built from the AnnounceBean passed in the launching Intent. init reads the Intent
 * first, because both the pager fragments and the custom action bar title need that bean. The
 * pager adapter records which page is current, so a back press goes to that fragment before the
 * activity handles it. The detail fragment can switch pages through changeItem.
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
import org.rj.stars.fragments.AnnounceDetailFragment;
import org.rj.stars.fragments.AnnounceRankFragment;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.utils.LogUtil;

@EActivity(R.layout.activity_announce)
public class AnnounceActivity extends BaseActivity implements View.OnClickListener, AnnounceDetailFragment.ChangeItemListener{

    /**
     * Intent extra key under which callers put the Parcelable AnnounceBean; initData reads it with
     * getParcelableExtra.
     */
    public static final String ANNOUNCEBEAN = "AnnounceBean";

    @ViewById(R.id.tv_announce_detail_title)
    TextView title;
    @ViewById(R.id.psts)
    PagerSlidingTabStrip tabs;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    private AnnounceBean announceBean;
    private List<BaseFragment> mFragments;
    /**
     * Tab index from the optional "tab" extra, defaulting to 0; it is handed to the detail
     * fragment and is not applied to the pager, which always opens on page 0.
     */
    private int currentTab;

    /**
     * Page the pager last made primary, set in MyPagerAdapter.setPrimaryItem; it stays null until
     * the pager first lays out a page.
     */
    private BaseFragment currentFragment;

    @AfterViews
    void init() {
        setCurrentModuleId("7");
        initData();
        initFragments();
        initActionbar();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from its own onBackPressed has consumed the press, and the
        // activity stays open; with no current fragment yet, the press falls through to the
        // default handling.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            super.onBackPressed();
            finish();
        }
    }


    private void initData() {
        Intent intent = getIntent();
        announceBean = intent.getParcelableExtra(ANNOUNCEBEAN);
        currentTab = intent.getIntExtra("tab", 0);
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View view = actionBar.getCustomView();
        TextView tv = (TextView) view.findViewById(R.id.tv_announce_detail_title);
        tv.setText(announceBean.getaTitle());
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void initFragments() {
        LogUtil.d("AnnounceActivity", "init fragment");
        if (mFragments == null) {
            mFragments = new ArrayList<BaseFragment>();
        }
        // The add order fixes the page order and must match titles in MyPagerAdapter: 0 is detail,
        // 1 is rank and 2 is contribution.
        mFragments.add(AnnounceDetailFragment.newInstance(announceBean, currentTab));
        mFragments.add(AnnounceRankFragment.newInstance(announceBean.getaId().intValue()));
        mFragments.add(AnnounceContributionFragment.newInstance(announceBean.getaId().intValue()));

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With a limit equal to the page count, every page stays attached while swiping instead of
        // being destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(mFragments.size());
        tabs.setViewPager(viewPager);
        tabs.setTextColorResource(R.color.tab_menu_title_normal_color);
        tabs.setSelectedTextColorResource(R.color.tab_menu_title_selected_color);
    }

    @Override
    public void changeItem(int item) {
        // Called by the detail fragment through ChangeItemListener; item is a page index in the 0
        // to 2 order built in initFragments.
        viewPager.setCurrentItem(item);
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles = {"通告内容", "投票", "贡献榜"};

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

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this whenever the visible page changes, which keeps currentFragment
            // in step for onBackPressed.
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
}
