/*
 * Shows a two-column grid of recommended videos of one type, with pull-to-refresh at the top and
 * load-more at the bottom. init reads the module id and type from the intent, fills the list from
 * a per-type JSON cache so old items appear at once, then requests the first page. Requests pass a
 * sinceId cursor: 0 reloads from the start and replaces the list, while the last item's vid
 * appends the next page and writes the list back to the cache. The refresh direction is widened to
 * both ends once data arrives and narrowed to the top when no more pages come back.
 */
package org.rj.stars.activities;

import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import org.rj.stars.utils.Utils;

/**
 * 更多页面
 *
 */
@EActivity(R.layout.gridview_layout)
public class VideoMoreActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    @ViewById(R.id.grid_view)
    GridView gridView;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;

    private String moduleId;

    private List<RecVideo> recVideoList;

    private VideoService videoService;

    private VideoGridViewAdapter videoGridViewAdapter;

    public static final String MODULE_ID = "moduleId";

    /**
     * Video type values sent to VideoService.more; the type defaults to VIDEO_TYPE_XM when the
     * intent carries none.
     */
    public static final int VIDEO_TYPE_YS = 1;

    public static final int VIDEO_TYPE_XM = 2;

    public static final String VIDEO_TYPE = "videoType";

    /**
     * Also part of the cache key, so each type keeps its own cached list.
     */
    private int videoType = VIDEO_TYPE_XM;

    @AfterViews
    void init() {
        moduleId = getIntent().getStringExtra(MODULE_ID);
        setCurrentModuleId(moduleId);
        videoType = getIntent().getIntExtra(VIDEO_TYPE, VIDEO_TYPE_XM);
        videoService = StarApplication.mRestAdapterNew.create(VideoService.class);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        gridView.setEmptyView(emptyView);
        // The loading state stays until the first response or error changes it.
        emptyView.showLoading();
        refreshLayout.setOnRefreshListener(this);
        gridView.setNumColumns(2);
        recVideoList = new ArrayList<RecVideo>();
        // The cache is read before the adapter is created, so cached items are the adapter's
        // initial data.
        getCache();
        // Two columns share the width minus one spacing; the height divides before it multiplies,
        // e.g. (1080 - 20) / 2 = 530, 530 / 3 = 176, 176 * 2 = 352.
        int imgWidth = (Utils.getDefaultWidth(this) - getResources().getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2;
        int imgHeight = imgWidth / 3 * 2;
        videoGridViewAdapter = new VideoGridViewAdapter(this, recVideoList, imgHeight, moduleId + ".1", true);
        gridView.setAdapter(videoGridViewAdapter);
        getVideos(0);
    }

    private void getCache() {
        // For example, type 2 reads the key "video_more_2".
        String cache = loadCache("video_more_" + videoType);
        if (cache != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<RecVideo> generic type for Gson.
            List<RecVideo> cacheList = gson.fromJson(cache, new TypeToken<List<RecVideo>>() {
            }.getType());
            recVideoList.clear();
            recVideoList.addAll(cacheList);

        }
    }

    private void saveCache() {
        Gson gson = new Gson();
        String cache = gson.toJson(recVideoList);
        saveCache("video_more_" + videoType, cache);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
            getVideos(0);
        } else {
            // With an empty list the cursor stays 0, so a bottom pull behaves like a full reload.
            int sinceId = 0;
            if (recVideoList.size() > 0) {
                sinceId = recVideoList.get(recVideoList.size() - 1).getVid();
            }
            getVideos(sinceId);
        }
    }

    private void getVideos(final int sinceId) {
        videoService.more(videoType, sinceId, new ServiceResult<List<RecVideo>>(this) {
            @Override
            public void success(List<RecVideo> list) {
                if (list != null && list.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    // A cursor of 0 or less replaces the list; a positive cursor appends and saves
                    // the combined list to the cache.
                    if (sinceId <= 0) {
                        recVideoList.clear();
                        recVideoList.addAll(list);
                    } else {
                        recVideoList.addAll(list);
                        saveCache();
                    }
                    // Bottom pull is enabled only after some data has arrived.
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                } else {
                    // An empty top reload keeps the existing items and shows the empty state only
                    // when nothing is displayed; an empty bottom page limits pulling to the top
                    // again.
                    if (sinceId <= 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_update);
                        if (recVideoList.size() == 0) {
                            emptyView.showEmpty();
                        }
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                }
                // Stops the spinner and refreshes the grid on every success path, including empty
                // responses.
                refreshLayout.setRefreshing(false);
                videoGridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void error() {
                super.error();
                refreshLayout.setRefreshing(false);
                // On error, already shown items stay and the error state appears only when the
                // list is empty.
                if (recVideoList.size() == 0) {
                    gridView.setEmptyView(emptyView);
                    emptyView.showError();
                }
            }
        });
    }
}
