/*
 * Hosts a FamousContainerFragment in fragment1 under a custom action bar that holds the title, a
 * back control and a city button. The action bar is rebuilt in onCreate and again in every
 * onResume. Because of that, the city button text re-reads the session user's city each time the
 * screen comes back to the front.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.fragments.FamousContainerFragment;
import com.ralsania.lib.utils.UserSession;

public class FamousActivity extends BaseActivity {
    FamousContainerFragment container;
    Button switchCityButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageTag("52");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous);
        container = new FamousContainerFragment();
        getSupportFragmentManager().a()
                .b(R.id.fragment1, container).a();
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar();
    }

    /**
     * Each call inflates the custom view again and attaches new listeners, so switchCityButton
     * always points at the button that is currently shown.
     */
    private void setupActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_activity_famous);
        View customView = actionBar.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.sendId);
        title.setText("土豪榜");
        switchCityButton = (Button) customView.findViewById(R.id.btn_switch);
        switchCityButton.setOnClickListener(new SwitchCityClickListener(this));
        customView.findViewById(R.id.layout_back).setOnClickListener(new BackClickListener3(this));
        updateCityText();
    }

    /**
     * Falls back to the all_country string when there is no session user or the user's local city
     * is empty. The label is the city followed by the switch_city string; for example, city "A"
     * gives "A" plus that suffix.
     */
    private void updateCityText() {
        UserBean u = UserSession.getInstance(this).getUser();
        String city;
        if (u == null || TextUtils.isEmpty(u.getLocal_city())) {
            city = getString(R.string.all_country);
        } else {
            city = u.getLocal_city();
        }
        switchCityButton.setText(city + getString(R.string.switch_city));
    }
}
