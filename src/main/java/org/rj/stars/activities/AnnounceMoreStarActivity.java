/*
 * Shows two fragments in a swipeable pager with a tab strip above it, and puts a custom bar with a
 * title and back button on the action bar. The "Aid" and "TimeVar" intent extras are read first
 * and passed to both fragment factories, so initData has to run before initFragments. The adapter
 * records the page the pager treats as primary in currentFragment, and onBackPressed offers the
 * key to that fragment first. A fragment can switch pages through changeItem.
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
import org.rj.stars.fragments.AnnounceDetail2Fragment;
import org.rj.stars.fragments.AnnounceMoreStarByNoFragment;
import org.rj.stars.fragments.AnnounceMoreStarByPollFragment;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.utils.LogUtil;

@EActivity(R.layout.activity_announce_more_star)
public class AnnounceMoreStarActivity extends BaseActivity implements View.OnClickListener,AnnounceDetail2Fragment.ChangeItemListener{
	public static final String ANNOUNCEBEAN = "AnnounceBean";

	@ViewById(R.id.viewpager)
	ViewPager viewPager;
	@ViewById(R.id.tv_announce_detail_title)
	TextView title;
	@ViewById(R.id.psts)
	PagerSlidingTabStrip tabs;
	
	private List<BaseFragment> mFragments;
	private AnnounceBean announceBean;

   private int aId;

   private String timeVar;

   private int currentTab;
   
	/**
	 * Set only by MyPagerAdapter.setPrimaryItem, so it stays null until the pager picks its first
	 * primary page; onBackPressed checks for that null.
	 */
	private BaseFragment currentFragment;
	
	@AfterViews
	void init(){
		// Must come before initFragments, which hands aId and timeVar to the fragment factories.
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

		default:
			break;
		}
	}


   @Override
   public void onBackPressed() {
       // The visible fragment gets the key first, and the activity closes only when there is no
       // such fragment or it returns false.
       if (currentFragment == null || !currentFragment.onBackPressed()) {
           super.onBackPressed();
           finish();
       }
   }
   
   private void initData(){
   	 Intent intent = getIntent();
   	 // A missing "Aid" extra gives 0, and a missing "TimeVar" extra gives null.
   	 aId = intent.getIntExtra("Aid", 0);
   	 timeVar = intent.getStringExtra("TimeVar");
     }


	private void initActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_announce_detail);
		View customView = actionBar.getCustomView();
		TextView mtitle = (TextView) customView.findViewById(R.id.tv_announce_detail_title);
		mtitle.setText("候选星模");
		customView.findViewById(R.id.iv_back).setOnClickListener(this);
	}
	
	private void initFragments() {
		LogUtil.d("AnnounceActivity", "init fragment");
		
		if (mFragments == null) {
			mFragments = new ArrayList<BaseFragment>();
		}
		
		// The order of these adds fixes the page indices: the ByPoll fragment is page 0 and the
		// ByNo fragment is page 1, matching the order of MyPagerAdapter.titles and the indices
		// that changeItem receives.
		mFragments.add(AnnounceMoreStarByPollFragment.newInstance(aId, timeVar));
			mFragments.add(AnnounceMoreStarByNoFragment.newInstance(aId, timeVar));
		
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// The limit equals the page count (2), so neither page is destroyed and rebuilt while
		// swiping between them.
		viewPager.setOffscreenPageLimit(mFragments.size());
		tabs.setViewPager(viewPager);
		tabs.setTextColorResource(R.color.tab_menu_title_normal_color);
		tabs.setSelectedTextColorResource(R.color.tab_menu_title_selected_color);
	}

	@Override
	public void changeItem(int item) {
		// item is a page index into mFragments, so 0 or 1 here.
		viewPager.setCurrentItem(item);
	}
	
	/**
	 * getItem returns the prebuilt instances from mFragments rather than new ones, so the
	 * fragments holding aId/timeVar are the ones shown.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter{
		private String[] titles = { "按票数","按编号"}; 
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// titles has exactly two entries, one for each fragment added in initFragments.
			return titles[position];
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this with the page it currently shows, which keeps currentFragment
			// in step with swipes and changeItem.
			currentFragment = (BaseFragment) object;
			super.setPrimaryItem(container, position, object);
		}
	}

}
