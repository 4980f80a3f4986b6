/*
 * Shows the activity_apply_show_star screen with the action bar hidden, and its back control
 * finishes the activity to return to the caller.
 */
package com.ralsania.lib.activities;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Apply star show activity
 */
@EActivity(resName = "activity_apply_show_star")
public class ApplyStarShowActivity extends BaseActivity {

    @AfterViews
    void hideActionBar() {
        getActionBar().hide();
    }

    @Click(resName = "iv_apply_back")
    void onBackClick() {
        finish();
    }
    
}
