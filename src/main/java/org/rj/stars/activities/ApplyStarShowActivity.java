/*
 * Shows the star application statement screen opened from ApplyStarActivity, with the action bar
 * hidden and a back button that closes it.
 */
package org.rj.stars.activities;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.rj.stars.R;

@EActivity(R.layout.activity_apply_show_star)
public class ApplyStarShowActivity extends BaseActivity {

	@Click(R.id.ib_back)
	void onBackClicked() {
		finish();
	}

	@AfterViews
	void init() {
		getActionBar().hide();
	}
}
