/*
 * Shows a page with two banner sections, or an empty-state message in their place, filled from a
 * server request for coin activities. init runs once the views are bound. It creates the activity
 * service from the application's shared adapter, tags the page, builds the action bar and starts
 * the first load, and onResume starts another load on every resume. Each load shows a reused
 * loading dialog and hands an AllCoinCallback to the service, while showContent, showEmpty,
 * adjustBannerHeight and hideLoading toggle the sections, resize the banners and close the dialog.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.services.ActivityService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.LoadingDialog;
import com.ralsania.lib.utils.ScreenUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_allwelfare")
public class AllWelfareActivity extends BaseActivity {

    @ViewById(resName = "ll_allcoin")
    LinearLayout allCoinLayout;

    @ViewById(resName = "ll_verification")
    LinearLayout verificationLayout;

    @ViewById(resName = "iv_allcoin_banner")
    ImageView allCoinBanner;

    @ViewById(resName = "iv_verification_banner")
    ImageView verificationBanner;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    private ActivityService activityService;
    private LoadingDialog loadingDialog;

    @AfterViews
    void init() {
        // Must run before any loadData call, since loadData dereferences activityService; init
        // runs inside onCreate, so it comes before the first onResume.
        activityService = StarApplication.newApiAdapter.create(ActivityService.class);
        setPageTag("37");
        setupActionBar();
        loadData();
    }

    @Override
    protected void onResume() {
        // Also runs on the first resume, right after init has already issued a load during
        // onCreate.
        loadData();
        super.onResume();
    }

    void loadData() {
        // The dialog is shown before the request starts, and this method never dismisses it;
        // hideLoading closes it.
        showLoading();
        activityService.getAllCoinActivity(new AllCoinCallback(this, this));
    }

    private void setupActionBar() {
        // getActionBar returns null when the window has no action bar, so the theme must provide
        // one.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View v = actionBar.getCustomView();
        ((TextView) v.findViewById(R.id.tv_announce_detail_title)).setText("全民赚钱");
        v.findViewById(R.id.iv_back).setOnClickListener(new BackClickListener8(this));
    }

    /**
     * Integer arithmetic divides before multiplying: with a 1080 px wide screen and dpToPx(20)
     * giving 60, (1080 - 60) / 5 * 2 = 204 * 2 = 408 px. Both banners must already have layout
     * params, which means they sit in a parent.
     */
    final void adjustBannerHeight() {
        // 按宽高比5:2计算图片高度，宽度扣除20dp边距
        allCoinBanner.getLayoutParams().height = (ScreenUtils.getScreenWidth(this) - ScreenUtils
                .dpToPx(this, 20)) / 5 * 2;
        // The second banner copies the first one's computed height, so both share the same 5:2
        // box.
        verificationBanner.getLayoutParams().height = allCoinBanner.getLayoutParams().height;
    }

    final void showEmpty() {
        allCoinLayout.setVisibility(View.GONE);
        verificationLayout.setVisibility(View.GONE);
        emptyView.setText("一大波活动酝酿ing,敬请期待");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.show();
    }

    final void showContent() {
        emptyView.setVisibility(View.GONE);
        allCoinLayout.setVisibility(View.VISIBLE);
        verificationLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        // One dialog is created lazily and reused across loads, and reset and prepare are called
        // before every show, whether the dialog is new or reused.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.reset();
        loadingDialog.prepare();
        loadingDialog.show();
    }

    final void hideLoading() {
        // The guard keeps this harmless before the first showLoading and after the dialog is
        // already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
