/*
 * Shows one user's videos in a two-column grid with pull-to-refresh. The user ID and module ID
 * come from the intent. Pages are keyed by the last loaded video's vid rather than by a count, and
 * a top pull reloads from 0. The title depends on whether that user ID matches the signed-in user.
 * Responses are handled by UserVideosCallback, which receives the start ID.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.RelatedVideoAdapter;
import com.ralsania.lib.beans.RecVideo;
import com.ralsania.lib.services.VideoService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "gridview_layout")
public class HomeVideoMoreActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;
    @ViewById(resName = "grid_view")
    GridView gridView;
    @ViewById(resName = "empty_view")
    EmptyView emptyView;
    RelatedVideoAdapter adapter;
    List<RecVideo> videos;
    private VideoService videoService;
    private String moduleId;
    /**
     * Set to 0 when the intent has no "uid" extra.
     */
    private int userId5;

    @AfterViews
    void init() {
        userId5 = getIntent().getIntExtra("uid", 0);
        moduleId = getIntent().getStringExtra("moduleId");
        if (moduleId != null) {
            setModuleId(moduleId);
        }

        videoService = StarApplication.newApiAdapter.create(VideoService.class);
        // Only top pulls are enabled here, so a swipe reaches the paging branch of onRefresh only
        // if the direction is changed elsewhere.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        gridView.setEmptyView(emptyView);
        emptyView.showLoading();

        refreshLayout.setOnRefreshListener(this);

        gridView.setNumColumns(2);
        videos = new ArrayList<RecVideo>();

        int itemWidth = (ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2 / 3 *
                2;
        // A missing moduleId makes this tag the string "null.1".
        adapter = new RelatedVideoAdapter(this, videos, itemWidth, moduleId + ".1", true);
        gridView.setAdapter(adapter);

        // Must run after userId5 is read, because the title depends on it.
        initActionBar();
        loadVideos(0);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadVideos(0);
        } else {
            int startVideoId = 0;
            if (videos.size() > 0) {
                // For example, if the last loaded video has vid 5012, the next request uses 5012
                // as its start ID.
                startVideoId = videos.get(videos.size() - 1).getVid();
            }
            loadVideos(startVideoId);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View customView = actionBar.getCustomView();
        TextView tvAnnounceTitle = (TextView) customView.findViewById(R.id.tv_announce_detail_title);
        String title = "";
        // A missing uid (0) is compared against the session user ID like any other value.
        if(userId5 == UserSession.getInstance(this).getUserId()){
            title = "\u6211\u7684\u5f71\u89c6";
        }else{
            title = "TA\u7684\u5f71\u89c6";
        }
        tvAnnounceTitle.setText(title);
        customView.findViewById(R.id.iv_back).setOnClickListener(new VideoMoreBackClickListener(this));
    }

    private void loadVideos(int startId) {
        videoService.getUserVideos(startId, userId5, new UserVideosCallback(this, this, startId));
    }

}
