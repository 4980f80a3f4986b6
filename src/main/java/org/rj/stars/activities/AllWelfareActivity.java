/*
 * Shows two promotion entries, all-coin and verification, or an empty message, depending on the
 * activity state the server returns. initView creates the service and action bar and calls
 * initActivity, and onResume calls initActivity again each time the screen returns. Each call
 * shows a loading dialog until the response arrives. When the state is nonzero, both entries are
 * shown with their banners sized and their tap targets bound to the latest response.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.ActivityService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.LoadingDialog;
import org.rj.stars.utils.Utils;

@EActivity(R.layout.activity_allwelfare)
public class AllWelfareActivity extends BaseActivity {

    @ViewById(R.id.ll_allcoin)
    LinearLayout llAllCoin;

    @ViewById(R.id.iv_allcoin_banner)
    ImageView ivAllCoinBanner;

    @ViewById(R.id.ll_verification)
    LinearLayout llVerification;

    @ViewById(R.id.iv_verification_banner)
    ImageView ivVerificationBanner;

    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Service built from mRestAdapterNew in initView; onResume relies on it already existing.
     */
    private ActivityService service;

    /**
     * Created on first use by showDialog and reused after that.
     */
    private LoadingDialog loadingDialog;

    @AfterViews
    void initView() {
        service = StarApplication.mRestAdapterNew.create(ActivityService.class);
        setCurrentModuleId("37");
        initActionbar();
        initActivity();
    }

    @Override
    protected void onResume() {
        initActivity();
        super.onResume();
    }

    /**
     * A state of 0 or a failed request shows the empty view. Otherwise the listeners are bound
     * again on every success, so the verification screen always gets isActivated from the latest
     * response.
     */
    void initActivity() {
        showDialog();
        service.getAllCoinActivity(new ServiceResult<ActivityService.AllCoinHolder>(this) {
            @Override
            public void success(final ActivityService.AllCoinHolder activityInfo) {
                dismissDialog();
                if (activityInfo.getActivityState() == 0) {
                    showEmptyView();
                } else {
                    showActivity();
                    initBannber();
                    llAllCoin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AllWelfareActivity.this, AllCoinActivity_.class);
                            startActivity(intent);
                        }
                    });
                    llVerification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AllWelfareActivity.this, VerificationActivity_.class);
                            // The verification screen receives the activation flag under the key
                            // "isActivated".
                            intent.putExtra("isActivated", activityInfo.getIsActivated());
                            startActivity(intent);
                        }
                    });
                }
            }

            // On failure the dialog is closed and the empty message is shown in place of both
            // entries.
            @Override
            public void error() {
                dismissDialog();
                showEmptyView();
            }
        });
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View customNav = actionBar.getCustomView();

        TextView title = (TextView) customNav.findViewById(R.id.tv_announce_detail_title);
        title.setText("全民赚钱");

        customNav.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AllWelfareActivity.this.finish();
            }
        });
    }

    private void initBannber() {
        // Banner height is (screen width − 20dp) / 5 * 2 in integer steps, e.g. 1080px wide with
        // 20dp = 60px gives 1020 / 5 = 204, then ×2 = 408; the second banner copies this height.
        ivAllCoinBanner.getLayoutParams().height = (Utils.getDefaultWidth(this) - Utils.dpToPx(this,20)) / 5 * 2;
        ivVerificationBanner.getLayoutParams().height = ivAllCoinBanner.getLayoutParams().height;
    }

    /**
     * Hides both entries and shows the fixed "coming soon" message in the empty view.
     */
    private void showEmptyView() {
        llAllCoin.setVisibility(View.GONE);
        llVerification.setVisibility(View.GONE);
        emptyView.setEmptyString("一大波活动酝酿ing,敬请期待");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmpty();
    }

    private void showActivity() {
        emptyView.setVisibility(View.GONE);
        llAllCoin.setVisibility(View.VISIBLE);
        llVerification.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is created once and then put in its "creating" state and shown on every call.
     */
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        loadingDialog.showCreating();
        loadingDialog.updateLabelSize();
        loadingDialog.show();
    }

    /**
     * Safe to call when the dialog was never created or is already closed.
     */
    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
