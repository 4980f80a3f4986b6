package com.ralsania.lib.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralsania.lib.R;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.ui.CityPickerDialog;
import com.ralsania.lib.ui.PagerSlidingTabStrip;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts FamousRankFragment pages in a ViewPager with a tab strip, plus an action-bar button that
 * switches city.
 */
@EFragment(resName = "fragment_famous_container")
public class FamousContainerFragment extends BaseFragment implements View.OnClickListener {

    @ViewById(resName = "viewpager") ViewPager viewPager;

    @ViewById(resName = "psts") PagerSlidingTabStrip tabStrip;

    private View actionBarView;
    Button switchCityButton;
    List<FamousRankFragment> rankFragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds its views directly here, so they are set before onActivityCreated uses them.
        View rootView = inflater.inflate(R.layout.fragment_famous_container, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.psts);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the existing list if onActivityCreated runs again on the same instance.
        if (null == rankFragments) {
            rankFragments = new ArrayList<FamousRankFragment>();
        }

        // 获得添加的FamousRankFragment，避免重复添加
        if (null != savedInstanceState) {
            // After a restore, the child fragment manager already holds the restored rank
            // fragments. Rebuilding the list from it points the list at those live instances
            // instead of adding duplicates.
            rankFragments.clear();
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (null != fragments) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof FamousRankFragment) {
                        rankFragments.add((FamousRankFragment) fragment);
                    }
                }
            }
        }
        // With nothing restored, there is a single type-1 page.
        if (rankFragments.isEmpty()) {
            rankFragments.add(FamousRankFragment.newInstance(1));
        }

        // switch city button
        actionBarView = View.inflate(activity , R.layout.actionbar_customview_famous, null);
        switchCityButton = (Button) actionBarView.findViewById(R.id.btn_switch);
        switchCityButton.setOnClickListener(this);
        // Must run after rankFragments is filled so every page receives the city.
        updateCityLabel();

        // viewpager
        viewPager.setAdapter(new FamousPagerAdapter(this, getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(1);
        tabStrip.a(viewPager);
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();

        ActionBar actionBar = activity.getActionBar();
        if (null != actionBar) {
            actionBar.setCustomView(actionBarView);
        }

        EventTracker.trackPageView("2");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_switch) {
            // Action Bar的"切换城市"
            CityPickerDialog cityPickerDialog = new CityPickerDialog(activity, 2);
            // The chosen city comes back through CitySwitchListener.
            cityPickerDialog.setOnCitySwitchListener(new CitySwitchListener(this));
            cityPickerDialog.show();
        }
    }

    //重新获取排行榜
    public void applyCity(String city) {
        // Sets the city and reloads every page, reporting each result to CityLoadCallback.
        for (FamousRankFragment fragment : rankFragments) {
            fragment.setCityAndLoad(city, new CityLoadCallback(this));
        }
    }

    /**获取设置切换的城市
     *
     */
    private void updateCityLabel() {
        String city;
        UserBean userBean = UserSession.getInstance(activity).getUser();
        // Falls back to the all-country label when there is no user or no local city.
        // FamousRankFragment treats that label as "no city filter".
        if (userBean != null && !TextUtils.isEmpty(userBean.getLocal_city())) {
            city = userBean.getLocal_city();
        } else {
            city = getString(R.string.all_country);
        }
        switchCityButton.setText(city + getString(R.string.switch_city));
        for (FamousRankFragment fragment1 : rankFragments) {
            fragment1.setCity(city);
        }
    }

}
