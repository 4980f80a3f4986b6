/*
 * An about screen that shows the version and the agreement link and also checks for upgrades, logs
 * the user out and opens a feedback screen. showVersion runs after the views are bound and makes
 * this activity the click listener for the agreement and update rows. The log-out and feedback
 * rows are bound through @Click instead.
 */
package com.ralsania.lib.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.services.UpgradeService;
import com.ralsania.lib.utils.analytics.EventTracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(resName = "activity_about_xmq")
public class AboutXmqActivity extends BaseActivity implements View.OnClickListener {

    @AfterViews
    void showVersion() {
        setPageTag("28");
        TextView view = (TextView) findViewById(R.id.textview_version);
        try {
            // A null or empty versionName leaves the text blank. Any exception from the package
            // lookup is printed, and the listeners below are still attached.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                view.setText(getString(R.string.version, versionName));
            } else {
                view.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.view_agreement).setOnClickListener(this);
        findViewById(R.id.view_check_update).setOnClickListener(this);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_agreement) {
            Intent intent = new Intent(this, PolicyActivity_.class);
            startActivity(intent);
        } else if (id == R.id.view_check_update) {
            // The upgrade check is created from newApiAdapter, not apiAdapter. This activity is
            // passed as both UpgradeCallback constructor arguments.
            StarApplication.newApiAdapter.create(UpgradeService.class).checkUpgrade(new UpgradeCallback( this, this));
        }
    }

    @Click(resName = "rlly_log_out")
    void logOut(){
        // Log-out is handed to the application's session manager, with this activity as the
        // argument.
        StarApplication.getInstance().getSessionManager().logout(this);
    }
    
    @Click(resName = "rlly_feedback")
    void openFeedback(){
    	FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
        // The event is recorded after the feedback activity has been started.
        EventTracker.track("36");
    }
}
