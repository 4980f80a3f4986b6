/*
 * Shows a video home screen made of a focus banner fragment and two video grids of two rows each.
 * The content comes first from a cached JSON copy of the last recommendation reply and then from
 * the network. init sizes the banner and grids from the screen width, binds each grid to its own
 * list through an adapter, restores the cache, and schedules a fetch 800 ms later; a pull-down
 * refresh runs the same fetch. getVideoRes chooses coordinates, doGetVideoRes calls the
 * recommendation service, and a successful reply is saved back to the cache before the views are
 * updated.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.VideoGridViewAdapter;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.fragments.FocusFragment;
import org.rj.stars.services.RecommendService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EActivity(R.layout.activity_home_video)
public class HomeVideoActivity extends BaseActivity {
    /**
     * Banner fragment created in init and used by the cache, success and error paths, so it has to
     * exist before getCache or any reply runs.
     */
    FocusFragment focusFragmentYS = null;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.layout_focus_ys)
    FrameLayout layoutFocusYS;
    @ViewById(R.id.gv_ys)
    GridView gridViewYS;
    @ViewById(R.id.gv_xm)
    GridView gridViewXM;
    /**
     * Backing lists handed to the two adapters; they are cleared and refilled in place, so each
     * adapter keeps working on the same list object.
     */
    private List<RecVideo> recVideoListYS, recVideoListXM;
    private VideoGridViewAdapter gridViewYSAdapter, gridViewXMAdapter;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;
    /**
     * Handler used only to delay the first network fetch.
     */
    private Handler handler = new Handler();

    @AfterViews
    void init() {
        initActionBar();
        gridViewXM.setFocusable(false);
        gridViewYS.setFocusable(false);
        try {
            emptyView.showLoading();
            focusFragmentYS = FocusFragment.getInstance("1.2.1");
            focusFragmentYS.setRefreshLayout(mRefreshLayout);
            int mFocusHeight = Utils.getDefaultWidth(this);
            // The banner is a 16:10 area over the screen width plus 41 dp; with a 1080 px width,
            // 1080 / 16 = 67 (integer division drops the fraction), and times 10 gives 670 px
            // before the dp part is added.
            mFocusHeight = mFocusHeight / 16 * 10 + Utils.dpToPx(this, 41);
            // The height is set on the existing layout params before the fragment is attached to
            // this container.
            layoutFocusYS.getLayoutParams().height = mFocusHeight;
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_focus_ys, focusFragmentYS).commit();

            // Each cell image is two thirds of one column, a column being half of the screen width
            // minus the horizontal spacing; for 1080 px and a 20 px spacing, 1060 / 2 = 530, 530 /
            // 3 = 176, and times 2 gives 352 px.
            int mVInfoImgHeight = (Utils.getDefaultWidth(this) -
                    (int) getResources().getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2 / 3 * 2;
            // The grid height covers exactly two rows: content height plus image height, doubled,
            // plus 5 dp counted twice.
            int mVInfoHeight = (int) ((getResources().getDimension(R.dimen.grid_view_content_height) + mVInfoImgHeight) * 2.0f) +
                    Utils.dpToPx(this, 5) * 2;
            LinearLayout.LayoutParams gridViewYSParams = (LinearLayout.LayoutParams) gridViewYS.getLayoutParams();
            gridViewYSParams.height = mVInfoHeight;
            recVideoListYS = new ArrayList<>();
            // Both adapters get the same image height and differ only in their list and in the
            // module code passed last.
            gridViewYSAdapter = new VideoGridViewAdapter(this, recVideoListYS, mVInfoImgHeight, "1.2.2");
            gridViewYS.setAdapter(gridViewYSAdapter);

            LinearLayout.LayoutParams gridViewXMParams = (LinearLayout.LayoutParams) gridViewXM.getLayoutParams();
            gridViewXMParams.height = mVInfoHeight;
            recVideoListXM = new ArrayList<>();
            gridViewXMAdapter = new VideoGridViewAdapter(this, recVideoListXM, mVInfoImgHeight, "1.2.4");
            gridViewXM.setAdapter(gridViewXMAdapter);

            emptyView.setVisibility(View.GONE);
            // The cached reply is shown first, so the screen has content before the delayed fetch
            // replaces it.
            getCache();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getVideoRes();
                }
            }, 800);
        } catch (Exception e) {
            Log.e("getVideoRes", "error:", e);
        }
        // Only a pull from the top starts a refresh.
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                getVideoRes();
            }
        });
    }

    protected void initActionBar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_title_back);
        TextView t = (TextView) (actionBar.getCustomView().findViewById(R.id.tv_title));
        t.setText("影视");
        actionBar.getCustomView().findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AnalyticsAgent.tabClick("1.2");
    }

    /**
     * Restores the last saved reply under the "home_video" key by parsing it with the same result
     * type that saveCache writes. Lists that are null or empty leave the current banner or grid as
     * it is.
     */
    private void getCache() {
        String result = loadCache("home_video");
        if (result != null) {
            Gson gson = new Gson();
            RecommendService.Result recommendResult = gson.fromJson(result, new TypeToken<RecommendService.Result>() {
            }.getType());
            if (recommendResult.focus != null && recommendResult.focus.video != null
                    && recommendResult.focus.video.size() > 0) {
                focusFragmentYS.showData(recommendResult.focus.video);
            }
            if (recommendResult.recommend != null) {
                if (recommendResult.recommend.video != null && recommendResult.recommend.video.size() > 0) {
                    recVideoListYS.clear();
                    recVideoListYS.addAll(recommendResult.recommend.video);
                    gridViewYSAdapter.notifyDataSetChanged();
                }
                if (recommendResult.recommend.star != null && recommendResult.recommend.star.size() > 0) {
                    recVideoListXM.clear();
                    recVideoListXM.addAll(recommendResult.recommend.star);
                    gridViewXMAdapter.notifyDataSetChanged();
                }
            } else {
                // A cached reply without a recommend section starts an immediate fetch with zero
                // coordinates, in addition to the delayed fetch scheduled in init.
                doGetVideoRes(0, 0);
            }
        }
    }

    /**
     * Serialises the whole reply to JSON under the same key that getCache reads.
     */
    private void saveCache(RecommendService.Result resul) {
        Gson gson = new Gson();
        String result = gson.toJson(resul);
        saveCache("home_video", result);
    }

    /**
     * Uses the last stored location when it is a two-element array. Otherwise it asks for a new
     * fix and fetches once the fix arrives, or fetches with zero coordinates if locating fails.
     */
    private void getVideoRes() {
        LocationManager locationManager = LocationManager.getInstance(HomeVideoActivity.this);
        final double[] rel = locationManager.getLastLocation();
        if (rel != null && rel.length == 2) {
            // The first element goes to the lon parameter and the second to lat.
            doGetVideoRes(rel[0], rel[1]);
        } else {
            locationManager.reLocation(new LocationManager.onLocationListener() {
                @Override
                public void onLocation(double[] res) {
                    doGetVideoRes(res[0], res[1]);
                }

                @Override
                public void onLocationFailed() {
                    doGetVideoRes(0, 0);
                }
            });
        }
    }

    /**
     * Sends one recommendation request. On success it stops the spinner, hides the empty view and
     * caches the reply; on error it shows the error state and clears the banner.
     */
    private void doGetVideoRes(double lon, double lat) {
        RecommendService service = StarApplication.mRestAdapterNew.create(RecommendService.class);
        service.getVideoRes2(lon, lat, new ServiceResult<RecommendService.Result>(HomeVideoActivity.this) {
            @Override
            public void success(RecommendService.Result result) {
                emptyView.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
                // Unlike the cache path, a null reply or a missing or empty focus list clears the
                // banner through showData(null).
                if (result == null) {
                    focusFragmentYS.showData(null);
                } else {
                    saveCache(result);
                    if (result.focus == null) {
                        focusFragmentYS.showData(null);
                    } else {
                        if (result.focus.video != null && result.focus.video.size() != 0) {
                            focusFragmentYS.showData(result.focus.video);
                        } else {
                            focusFragmentYS.showData(null);
                        }
                    }
                    // A grid is replaced only when its new list is non-empty, so an empty list
                    // keeps whatever the cache had shown.
                    if (result.recommend != null) {
                        if (result.recommend.video != null && result.recommend.video.size() > 0) {
                            recVideoListYS.clear();
                            recVideoListYS.addAll(result.recommend.video);
                            gridViewYSAdapter.notifyDataSetChanged();
                        }
                        if (result.recommend.star != null && result.recommend.star.size() > 0) {
                            recVideoListXM.clear();
                            recVideoListXM.addAll(result.recommend.star);
                            gridViewXMAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void error() {
                // The parent's error handling runs first, then the local views are reset.
                super.error();
                mRefreshLayout.setRefreshing(false);
                emptyView.showError();
                focusFragmentYS.showData(null);
            }
        });
    }

    @Click(R.id.btn_more_ys)
    void moreYS() {
        // Type 1 with module id "29"; moreXM below uses type 2 with "32".
        moreVideo(1, "29");
    }

    @Click(R.id.btn_more_xm)
    void moreXM() {
        moreVideo(2, "32");
    }

    /**
     * Opens VideoMoreActivity_ with the two values as the "videoType" and "moduleId" extras.
     */
    private void moreVideo(int videoType, String moduleId) {
        Intent intent = new Intent(this, VideoMoreActivity_.class);
        intent.putExtra("videoType", videoType);
        intent.putExtra("moduleId", moduleId);
        startActivity(intent);
    }
}
