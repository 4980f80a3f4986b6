/*
 * Shows a home tab with two video sections, each made of a focus carousel hosted in a child
 * fragment and a two-column grid of recommended videos. When the views are ready, init sizes these
 * areas from the screen width and fills the grids from a cached JSON copy of the last response. It
 * then requests fresh data with the device's last known location, falling back to a new location
 * lookup or to zero coordinates. A successful response is cached again and pushed into both
 * carousels and both grids, and pulling down from the top repeats the request.
 */
package org.rj.stars.fragments;

import android.app.ActionBar;
import android.content.Intent;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.VideoMoreActivity_;
import org.rj.stars.adapters.VideoGridViewAdapter;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.services.RecommendService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_home_video)
public class HomeVideoFragment extends BaseFragment {

    /**
     * Returns the generated subclass so the annotation-bound views and click handlers are wired
     * in; an instance of the base class would have none of them.
     */
    public static HomeVideoFragment getInstance() {
        HomeVideoFragment homeVideoFragment =new HomeVideoFragment_();
        return homeVideoFragment;
    }

    /**
     * Child carousels created in init and filled by the request callbacks; requests start only
     * from init, so both are set before any callback runs.
     */
    FocusFragment focusFragmentXM= null;
    FocusFragment focusFragmentYS = null;

    @ViewById(R.id.gv_xm)
    GridView gridViewXM;
    @ViewById(R.id.gv_ys)
    GridView gridViewYS;
    /**
     * Backing lists shared with the grid adapters; they are cleared and refilled in place so the
     * adapters keep rendering the same list objects.
     */
    private List<RecVideo> recVideoListXM;
    private List<RecVideo> recVideoListYS;

    private VideoGridViewAdapter gridViewXMAdapter;
    private VideoGridViewAdapter gridViewYSAdapter;

    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    @ViewById(R.id.layout_focus_ys)
    FrameLayout layoutFocusYS;
    @ViewById(R.id.layout_focus_xm)
    FrameLayout layoutFocusXM;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;

    @AfterViews
    void init() {

        gridViewXM.setFocusable(false);
        gridViewYS.setFocusable(false);

        // Any failure during setup is logged and ends the rest of this block, including the cache
        // load and the first request; the pull-to-refresh listener below is still installed.
        try {
            emptyView.showLoading();

            focusFragmentXM= FocusFragment.getInstance("1.2.3");
            focusFragmentYS = FocusFragment.getInstance("1.2.1");
            focusFragmentYS.setRefreshLayout(mRefreshLayout);

            // 16：10
            final int focusHeight = Utils.getDefaultWidth(mActivity)/16*10 + Utils.dpToPx(mActivity, 41);
            // Carousel height is the width scaled to 16:10 plus 41 dp converted to pixels; integer
            // division drops the remainder, so a 1080 px width gives 1080/16 = 67, times 10 = 670
            // px before the dp part is added.
            layoutFocusYS.getLayoutParams().height = focusHeight;
            layoutFocusXM.getLayoutParams().height = focusHeight;

            // Replace swaps out whatever each frame already holds, so running init again does not
            // stack a second carousel in the same frame.
            getFragmentManager().beginTransaction().replace(R.id.layout_focus_ys,focusFragmentYS).commit();
            getFragmentManager().beginTransaction().replace(R.id.layout_focus_xm,focusFragmentXM).commit();

            // 两列，图片宽高比 3:2
            int h = (((Utils.getDefaultWidth(mActivity) - getResources()
                    .getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2) / 3) * 2;

            // Each image is two-thirds of a column width, and the grid is tall enough for two rows
            // of image plus caption; e.g. width 1080 and spacing 20 give a column of 530, h =
            // 530/3*2 = 352, and with a 60 px caption area the grid is (352+60)*2 = 824 px.
            int homeGridHeight = (int)((h + getResources().getDimension(R.dimen.grid_view_content_height)) * 2);

            // The cast requires the grid's parent to be a LinearLayout; any other parent throws
            // here and the catch above ends setup.
            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams)
                    gridViewYS.getLayoutParams();
            vlp.height = homeGridHeight;

            recVideoListYS = new ArrayList<RecVideo>();
            gridViewYSAdapter = new VideoGridViewAdapter(mActivity, recVideoListYS, h, "1.2.2");
            gridViewYS.setAdapter(gridViewYSAdapter);

            LinearLayout.LayoutParams vlx = (LinearLayout.LayoutParams)
                    gridViewXM.getLayoutParams();
            vlx.height = homeGridHeight;

            recVideoListXM = new ArrayList<RecVideo>();
            gridViewXMAdapter = new VideoGridViewAdapter(mActivity, recVideoListXM, h, "1.2.4");
            gridViewXM.setAdapter(gridViewXMAdapter);

            // The empty view is hidden before any data arrives; the grids stay empty unless the
            // cache fills them.
            emptyView.setVisibility(View.GONE);

            // The cache is read first so the last saved recommendations show while the request is
            // pending; it fills only the grids, never the carousels.
            getCache();

            getVideoRes();
        } catch (Exception e) {
            Log.e("getVideoRes", "error:", e);
        }

        //下拉刷新
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // A refresh reruns the whole location-then-request path; the spinner is stopped in both
        // the success and the error callback.
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                getVideoRes();
            }
        });
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        if (mActivity!=null) {
            final ActionBar actionBar=mActivity.getActionBar();
            if (null != actionBar) {
                actionBar.setCustomView(R.layout.actionbar_customview_title_back);
                ((TextView) (actionBar.getCustomView().findViewById(R.id.tv_title)))
                        .setText(getString(R.string.tab_menu_home));

                actionBar.getCustomView().findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });

                AnalyticsAgent.tabClick("1.2");
            }
        }
    }

    /**
     * Reads the JSON that saveCache wrote under the same key; with no entry nothing changes, and a
     * category whose list is absent or empty keeps what its grid already shows.
     */
    private void getCache() {
        String json = loadCache("home_video");
        if (json != null) {
            Gson gson = new Gson();
            TypeToken<RecommendService.Result> toke = new TypeToken<RecommendService.Result>() {
            };

            RecommendService.Result result = gson.fromJson(json,toke.getType());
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

    /**
     * Serialises the whole response, focus lists included, although getCache restores only the
     * recommend lists.
     */
    private void saveCache(RecommendService.Result result) {
        Gson gson = new Gson();
        String json = gson.toJson(result);
        saveCache("home_video", json);
    }

    /**
     * Uses the stored location only when it holds exactly two values, passing them in array order;
     * otherwise it asks for a new fix, and if that fails it still requests with 0.0, 0.0 so the
     * page loads without a position.
     */
    private void getVideoRes() {
        final LocationManager locationMgr = LocationManager.getInstance(mActivity);
        double[] ll = locationMgr.getLastLocation();
        if (ll != null && ll.length == 2) {
            doGetVideoRes(ll[0], ll[1]);
        } else {
            locationMgr.reLocation(new LocationManager.onLocationListener() {
                @Override
                public void onLocation(double[] latLng) {
                    doGetVideoRes(latLng[0], latLng[1]);
                }

                @Override
                public void onLocationFailed() {
                    doGetVideoRes(0.0d, 0.0d);
                }
            });
        }
    }

    private void doGetVideoRes(double longitude, double latitude) {
        RecommendService service = StarApplication.mRestAdapterNew.create(RecommendService.class);
        service.getVideoRes2(longitude, latitude, new ServiceResult<RecommendService.Result>((BaseActivity) mActivity) {

            @Override
            public void success(RecommendService.Result result) {
                emptyView.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
                // A null body clears both carousels and leaves the grids and the cache as they
                // were.
                if(result == null) {
                    focusFragmentYS.showData(null);
                    focusFragmentXM.showData(null);
                } else {
                    saveCache(result);

                    if(result.focus == null) {
                        focusFragmentYS.showData(null);
                        focusFragmentXM.showData(null);
                    } else {
                        // An empty list is treated like null, so each carousel receives either a
                        // non-empty list or null.
                        if(result.focus.video == null || result.focus.video.size() == 0) {
                            focusFragmentYS.showData(null);
                        } else {
                            focusFragmentYS.showData(result.focus.video);
                        }

                        if(result.focus.star == null || result.focus.star.size() == 0) {
                            focusFragmentXM.showData(null);
                        } else {
                            focusFragmentXM.showData(result.focus.star);
                        }
                    }

                    // Same rule as getCache: a missing or empty category leaves its grid's
                    // previous items in place.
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
                // Shows the error view and clears both carousels, while the grids keep any cached
                // items.
                super.error();
                mRefreshLayout.setRefreshing(false);
                emptyView.showError();
                focusFragmentYS.showData(null);
                focusFragmentXM.showData(null);
            }
        });
    }

    @Click(R.id.more_xm)
    void moreXM() {
        moreVideo(2, "32");
    }

    @Click(R.id.more_ys)
    void moreYS() {
        moreVideo(1, "29");
    }

    /**
     * Opens the list screen with the section's type and module id as extras; the values are fixed
     * per button in moreXM and moreYS.
     */
    private void moreVideo(int videoType, String moduleId) {
        Intent intent = new Intent(mActivity, VideoMoreActivity_.class);
        intent.putExtra("videoType",videoType);
        intent.putExtra("moduleId",moduleId);
        mActivity.startActivity(intent);
    }
}
