/*
 * Shows two tab pages of candidates for one announcement: one from AnnounceMoreStarByPollFragment
 * and one from AnnounceMoreStarByNoFragment. Each fragment is given the announcement id and
 * TimeVar string read from the intent. initViews reads the intent before building the tabs because
 * the fragment factories need those values. Back presses go to currentFragment first, and
 * setCurrentPage lets fragments switch the visible page.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.fragments.AnnounceMoreStarByNoFragment;
import com.ralsania.lib.fragments.AnnounceMoreStarByPollFragment;
import com.ralsania.lib.fragments.BaseFragment;
import com.ralsania.lib.fragments.FragmentCallback;
import com.ralsania.lib.ui.PagerSlidingTabStrip;
import com.ralsania.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_announce_more_star")
public class AnnounceMoreStarActivity extends BaseActivity implements View.OnClickListener, FragmentCallback{
	
	@ViewById(resName = "viewpager")
	ViewPager viewPager;
	
	@ViewById(resName = "psts")
	PagerSlidingTabStrip tabStrip;
	
	@ViewById(resName = "tv_announce_detail_title")
	TextView titleView;
	
	/**
	 * List order is tab order: index 0 is the poll page and index 1 the other page.
	 */
	List<BaseFragment> fragments;
	
	BaseFragment currentFragment;
	
	private int announceId;
	private String timeVar;
	
	@AfterViews
	void initViews(){
		readIntent();
		initTabs();
		initActionBar();
	}
	
	
	@Override
	public void onClick(View v){
		 if (v.getId() == R.id.iv_back) {
			finish();
		 }
	}
	 
		@Override
		 public void onBackPressed() {
		 // A fragment returning true consumes the back press; with no current fragment, the
		 // default back handling runs and the activity finishes.
		 if (currentFragment == null || !currentFragment.onBackPressed()) {
			 super.onBackPressed();
			 finish();
		 }
	 }
		
		private void readIntent(){
			Intent intent = getIntent();
			// The id defaults to 0 when the extra is missing, and timeVar is null when "TimeVar"
			// is absent.
			announceId = intent.getIntExtra("Aid", 0);
			timeVar = intent.getStringExtra("TimeVar");
		}
		
		private void initActionBar(){
			 ActionBar actionBar = getActionBar();
			 actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			 actionBar.setCustomView(R.layout.actionbar_announce_detail);
			 View v = actionBar.getCustomView();
			 ((TextView)v.findViewById(R.id.tv_announce_detail_title)).setText("候选星模");
			 v.findViewById(R.id.iv_back).setOnClickListener(this);
		}
	    
	    private void initTabs() {
	        LogUtils.d("AnnounceActivity", "init fragment");
	        if (fragments == null) {
				fragments = new ArrayList<BaseFragment>();
			}
			fragments.add(AnnounceMoreStarByPollFragment.newInstance(announceId, timeVar));
			fragments.add(AnnounceMoreStarByNoFragment.newInstance(announceId, timeVar));
	        
	        PagerAdapter pagerAdapter = new StarPagerAdapter(this,
	        		getSupportFragmentManager());
	        viewPager.setAdapter(pagerAdapter);
	        viewPager.setCurrentItem(0);
	        // Setting the limit to the page count (2) keeps both pages alive while swiping between
	        // them.
	        viewPager.setOffscreenPageLimit(fragments.size());

	        tabStrip.setViewPager(viewPager);
	        tabStrip.setTextColorResource(R.color.tab_menu_title_normal_color);
	        tabStrip.setSelectedTextColorResource(R.color.tab_menu_title_selected_color);
	    }
	    

	    @Override
	    public void setCurrentPage(int index) {
	        viewPager.setCurrentItem(index);
	    }
	    
}
