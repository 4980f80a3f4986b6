/*
 * Lists one user's videos in a two-column grid with pull-to-refresh. Pulling from the top reloads
 * the first page, and pulling from the bottom loads the page after the last shown video. The user
 * id and module id come from intent extras: the user id picks the action bar title and goes into
 * every request, and the module id with ".1" appended goes to the adapter. getVideos is the single
 * request path, and its callback decides whether to replace or append, whether bottom loading
 * stays allowed, and when to show the empty or error state.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.VideoGridViewAdapter;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.services.VideoService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

@EActivity(R.layout.gridview_layout)
public class HomeVideoMoreActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Intent extra keys read in init.
     */
    public static final String UID = "uid";
    public static final String MODULE_ID = "moduleId";
    @ViewById(R.id.grid_view)
    GridView gridView;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    private VideoGridViewAdapter videoGridViewAdapter;
    private VideoService videoService;
    /**
     * Defaults to 0 when the extra is absent.
     */
    private int uid;
    private List<RecVideo> recVideoList;
    private String moduleId;

    @AfterViews
    void init() {
        uid = getIntent().getIntExtra(UID, 0);
        moduleId = getIntent().getStringExtra(MODULE_ID);
        // The current module id is recorded only when the extra was passed.
        if (moduleId != null) {
            setCurrentModuleId(moduleId);
        }
        videoService = StarApplication.mRestAdapterNew.create(VideoService.class);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // The grid shows emptyView whenever the adapter has no items; the view stays in its
        // loading state until the first reply.
        gridView.setEmptyView(emptyView);
        emptyView.showLoading();
        refreshLayout.setOnRefreshListener(this);
        gridView.setNumColumns(2);
        recVideoList = new ArrayList<>();
        // Same image height formula as the home screen: two thirds of half the width left after
        // the spacing.
        int imgHeight = (Utils.getDefaultWidth(this)
                - (int) getResources().getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2 / 3 * 2;
        videoGridViewAdapter = new VideoGridViewAdapter(this, recVideoList, imgHeight, moduleId + ".1", true);
        gridView.setAdapter(videoGridViewAdapter);
        initActionbar();
        // The first page is requested with a sinceId of 0.
        getVideos(0);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Any direction other than TOP is treated as a bottom pull that loads the next page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getVideos(0);
        } else {
            int sinceId = 0;
            if (recVideoList.size() > 0) {
                // The cursor is the vid of the last item shown; with an empty list it stays 0,
                // which reloads the first page instead.
                sinceId = recVideoList.get(recVideoList.size() - 1).getVid();
            }
            getVideos(sinceId);
        }
    }

    private void initActionbar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View customView = actionBar.getCustomView();
        String title = "";
        // The title depends on whether the uid matches the id of the logged-in session.
        if (uid == SessionManager.getmInstance(this).getID()) {
            title = "我的影视";
        } else {
            title = "TA的影视";
        }
        ((TextView) customView.findViewById(R.id.tv_announce_detail_title)).setText(title);
        customView.findViewById(R.id.iv_back).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void getVideos(final int sinceId) {
        videoService.getUserVideos(sinceId, uid, new ServiceResult<List<RecVideo>>(this) {
            @Override
            public void success(List<RecVideo> videos) {
                // An empty first page only reports no update, showing the empty state if nothing
                // is listed yet. An empty later page reports no more and limits refresh to TOP,
                // which stops bottom loading until a non-empty page sets BOTH again.
                if (videos == null || videos.size() == 0) {
                    if (sinceId <= 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_update);
                        if (recVideoList.size() == 0) {
                            emptyView.showEmpty();
                        }
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    // A sinceId of 0 or less replaces the list; any other value appends the page
                    // after the existing items.
                    if (sinceId <= 0) {
                        recVideoList.clear();
                        recVideoList.addAll(videos);
                    } else {
                        recVideoList.addAll(videos);
                    }
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // The spinner stops and the adapter is notified on every success, including empty
                // pages.
                refreshLayout.setRefreshing(false);
                videoGridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void error() {
                super.error();
                refreshLayout.setRefreshing(false);
                // The error view appears only when nothing is listed, so a failed page load keeps
                // the existing items on screen.
                if (recVideoList.size() == 0) {
                    gridView.setEmptyView(emptyView);
                    emptyView.showError();
                }
            }
        });
    }

}
