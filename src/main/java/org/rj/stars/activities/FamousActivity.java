/*
 * Hosts a container fragment under a custom action bar whose switch button opens a city picker.
 * The chosen city relabels the button and is passed to the fragment through onCityClick. The
 * action bar is built in onCreate and again in every onResume. Each build sets the button label
 * from the session user's local city, or from the all-country string when there is none.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.fragments.FamousContainerFragment;
import org.rj.stars.ui.CityPicker;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class FamousActivity extends BaseActivity {
    private Button btnSwitch;
    private FamousContainerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the module id is already in place while the base class's
        // onCreate runs.
        setCurrentModuleId("52");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous);
        fragment = new FamousContainerFragment();
        // The fragment is kept in a field because the city picker callback calls onCityClick on
        // this same instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment1, fragment).commit();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * Each call installs a fresh custom view, so btnSwitch is looked up again and both click
     * listeners are attached to the new view.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_activity_famous);
        final View customView = actionBar.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.sendId);
        title.setText("土豪榜");

        btnSwitch = (Button) customView.findViewById(R.id.btn_switch);

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAgent.singleClick("52.1");
                final CityPicker picker = new CityPicker(FamousActivity.this, 2);
                picker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {
                    @Override
                    public void onCitySelected(String city) {
                        // Uses the same label format as initCity: the city name followed by the
                        // switch_city suffix.
                        btnSwitch.setText(city + getString(R.string.switch_city));
                        fragment.onCityClick(city);
                    }
                });
                picker.show();
            }
        });

        customView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initCity();
    }

    private void initCity() {
        UserBean userBean = SessionManager.getmInstance(this).getUser();
        String city;
        // Falls back when there is no session user or the user's local city is null or empty.
        if (userBean != null && !TextUtils.isEmpty(userBean.getLocal_city())) {
            city = userBean.getLocal_city();
        } else {
            city = getString(R.string.all_country);
        }
        btnSwitch.setText(city + getString(R.string.switch_city));
    }
}
