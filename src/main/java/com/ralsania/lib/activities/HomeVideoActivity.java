/*
 * Video home screen with a focus carousel fragment above two grids of recommended videos, each
 * sized to show exactly two rows. init sizes the views, fills the lists from the result cached
 * under "home_video", and 800 ms later posts DelayedLoadTask. requestLocation uses the last known
 * coordinates or asks LocationHelper to locate, and loadRecommend sends the coordinates to the
 * recommend service through RecommendCallback. The lists ysVideos and xmVideos back their
 * adapters, so changing them must be followed by notifyDataSetChanged.
 */
package com.ralsania.lib.activities;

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
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.RelatedVideoAdapter;
import com.ralsania.lib.beans.RecVideo;
import com.ralsania.lib.compents.LocationHelper;
import com.ralsania.lib.fragments.FocusFragment;
import com.ralsania.lib.services.RecommendService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="activity_home_video")
public class HomeVideoActivity extends BaseActivity {

    @ViewById(resName="empty_view")
    EmptyView emptyView;
    @ViewById(resName="gv_ys")
    GridView ysGrid;
    @ViewById(resName="gv_xm")
    GridView xmGrid;
    @ViewById(resName="layout_focus_ys")
    FrameLayout focusLayout;
    @ViewById(resName="refresh_layout")
    SwipyRefreshLayout refreshLayout;

    List<RecVideo> ysVideos;
    RelatedVideoAdapter ysAdapter;
    List<RecVideo> xmVideos;
    RelatedVideoAdapter xmAdapter;
    /**
     * Stays null until init runs. loadCachedHome calls it, so the cache must be loaded after the
     * fragment is created.
     */
    FocusFragment focusFragment = null;
    
    private Handler handler = new Handler();

    @AfterViews
    void init() {
        initActionBar();

        xmGrid.setFocusable(false);
        ysGrid.setFocusable(false);
        try {
            emptyView.showLoading();

            focusFragment = FocusFragment.newInstance("1.2.1");
            focusFragment.setRefreshLayout(refreshLayout);
            // Width times 10/16, using integer division, plus 41dp. For example, a width of 1080
            // gives 1080/16 = 67, then 670, then the 41dp is added in pixels.
            int focusHeight = ScreenUtils.getScreenWidth(this) / 16 * 10
                    + ScreenUtils.dpToPx(this, 41);
            focusLayout.getLayoutParams().height = focusHeight;
            getSupportFragmentManager().a().b(R.id.layout_focus_ys, focusFragment).a();

            // Integer division truncates at each step. For example, a width of 1080 and a spacing
            // of 20 give 1060/2 = 530, then /3 = 176, then *2 = 352.
            int itemWidth = (ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2 /
                    3 * 2;
            float itemHeight = itemWidth + getResources().getDimension(R.dimen.grid_view_content_height);
            // Two rows of item height plus 5dp twice, so each grid is tall enough for two rows.
            int height = (int)(itemHeight * 2) + ScreenUtils.dpToPx(this, 5) * 2;
            ((LinearLayout.LayoutParams)ysGrid.getLayoutParams()).height = height;
            ysVideos = new ArrayList<RecVideo>();
            ysAdapter = new RelatedVideoAdapter(this, ysVideos, itemWidth, "1.2.2");
            ysGrid.setAdapter(ysAdapter);
            
            ((LinearLayout.LayoutParams)xmGrid.getLayoutParams()).height = height;
            xmVideos = new ArrayList<RecVideo>();
            xmAdapter = new RelatedVideoAdapter(this, xmVideos, itemWidth, "1.2.4");
            xmGrid.setAdapter(xmAdapter);
            // The loading view is hidden once setup finishes, before any network data arrives.
            emptyView.setVisibility(View.GONE);
            loadCachedHome();

            handler.postDelayed(new DelayedLoadTask(this), 800);
        } catch (Exception e) {
            Log.e("getVideoRes", "error:", e);
        }
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setOnRefreshListener(new VideoRefreshListener(this));
    }

    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_title_back);
        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
        tvTitle.setText("\u5f71\u89c6");
        actionBar.getCustomView().findViewById(R.id.layout_back).setOnClickListener(new BackClickListener3(this));
        Analytics.trackPage("1.2");
    }

    private void loadCachedHome() {
        String json = loadCache("home_video");
        if (json != null) {
            RecommendService.Result result = new Gson().fromJson(json, new RecommendResultTypeToken(this).getType());

            // The carousel is updated only for a non-empty focus list, otherwise it is left
            // unchanged.
            if (result.focus != null && result.focus.video != null && result.focus.video.size() > 0) {
                focusFragment.setFocusList(result.focus.video);
            }
            if (result.recommend != null) {
                if (result.recommend.video != null && result.recommend.video.size() > 0) {
                    ysVideos.clear();
                    ysVideos.addAll(result.recommend.video);
                    ysAdapter.notifyDataSetChanged();
                }
                if (result.recommend.star != null && result.recommend.star.size() > 0) {
                    xmVideos.clear();
                    xmVideos.addAll(result.recommend.star);
                    xmAdapter.notifyDataSetChanged();
                }
            } else {
                // With no recommend section, the service is called at once with coordinates 0, 0.
                // A cache miss does nothing here.
                loadRecommend(0, 0);
            }
        }
    }

    private void saveHome(RecommendService.Result result) {
        saveCache("home_video", new Gson().toJson(result));
    }

    final void requestLocation() {
        LocationHelper locationHelper = LocationHelper.getInstance(this);
        double[] location = locationHelper.getLastLocation();
        // The array is read as latitude then longitude, matching the parameter order of
        // loadRecommend.
        if (location != null && location.length == 2) {
            loadRecommend(location[0], location[1]);
        } else {
            locationHelper.locate(new LocationCallback(this));
        }
    }

    private void loadRecommend(double latitude, double longitude) {
        StarApplication.newApiAdapter.create(RecommendService.class).getVideoRes2(latitude, longitude, new RecommendCallback(this, this));
    }

    @Click(resName="iv_video_star")
    void openStarMore() {
        openVideoMore(2, "32");
    }

    @Click(resName="iv_video_recomend")
    void openRecommendMore() {
        openVideoMore(1, "29");
    }

    /**
     * Starts VideoMoreActivity_ with the given type and module ID as the extras videoType and
     * moduleId.
     */
    private void openVideoMore(int type, String moduleId) {
        Intent intent = new Intent(this, VideoMoreActivity_.class);
        intent.putExtra("videoType", type);
        intent.putExtra("moduleId", moduleId);
        startActivity(intent);
    }

}
