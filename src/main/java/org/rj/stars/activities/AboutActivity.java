/*
 * Shows the installed app's version name and handles two rows: one opens the policy screen, the
 * other starts a forced update check whose results are reported as toasts. initViews runs after
 * the layout is bound, reads the version from the package manager and registers this activity as
 * the click listener, so onClick only handles the two rows wired there. Pressing the home button
 * in the action bar closes the screen.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.rj.stars.R;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @AfterViews
    void initViews() {
        setCurrentModuleId("28");
        TextView version = (TextView) this.findViewById(R.id.textview_version);
        try {
            PackageManager pm = getPackageManager();
            // Flags 0 fetch only basic package data; a lookup failure is caught below and leaves
            // the version view with its layout text.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            if (null != versionName && versionName.length() > 0) {
                version.setText(getString(R.string.version, versionName));
            } else {
                // A null or empty version name blanks the view instead of showing the formatted
                // string with nothing in it.
                version.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final View agreement = findViewById(R.id.view_agreement);
        agreement.setOnClickListener(this);
        final View check = findViewById(R.id.view_check_update);
        check.setOnClickListener(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // The superclass still gets the event after finish, so its own menu handling runs for
        // every item.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.view_agreement: {
                Intent intent = new Intent(this, PolicyActivity_.class);
                startActivity(intent);
            }
            break;
            case R.id.view_check_update: {
                // The listener is registered before forceUpdate so the answer to this check
                // reaches it; any status other than no update or timeout is left to the update
                // library.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(
                            final int updateStatus,
                            final UpdateResponse updateResponse) {
                        switch (updateStatus) {
                            case 1: // has no update
                                Utils.showToast(getApplicationContext(), R.string.no_update);
                                break;
                            case 3: // time out
                                Utils.showToast(getApplicationContext(), R.string.time_out);
                                break;
                            default:
                                break;
                        }
                    }
                });

                UmengUpdateAgent.forceUpdate(getApplicationContext());

                AnalyticsAgent.singleClick("28.1");
            }
            break;
            default:
                break;
        }
    }
}
