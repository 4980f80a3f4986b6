/*
 * Shows videos related to one video in a two-column grid. initViews takes the id from the
 * "video_id" argument when present, puts the empty view in its loading state, sizes thumbnails
 * from the screen width and requests the list through RelatedVideosCallback. Becoming visible
 * hides the keyboard and records an analytics event.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.widget.GridView;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.RelatedVideoAdapter;
import com.ralsania.lib.beans.RecVideo;
import com.ralsania.lib.services.VideoService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_video_related")
public class VideoRelatedFragment extends BaseFragment {
    @ViewById(resName = "grid_view")
    GridView gridView;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    List<RecVideo> videos;
    RelatedVideoAdapter adapter;

    private static final String ARG_VIDEO_ID = "video_id";

    private int videoId;

    public static VideoRelatedFragment newInstance(int vid) {
        VideoRelatedFragment fragment = new VideoRelatedFragment_();
        fragment.videoId = vid;
        Bundle args = new Bundle();
        args.putInt(ARG_VIDEO_ID, vid);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    void initViews() {
        Bundle args = getArguments();
        // containsKey guards the read, so a bundle without the key keeps the id newInstance set on
        // the field instead of turning it into 0.
        if (args != null && args.containsKey(ARG_VIDEO_ID)) {
            videoId = args.getInt(ARG_VIDEO_ID);
        }
        gridView.setEmptyView(emptyView);
        emptyView.showLoading();

        gridView.setNumColumns(2);
        videos = new ArrayList<>();
        // Each step is integer division and truncates. Screen width minus the horizontal spacing
        // is halved per column, then two thirds of that is taken. For a 1080 px width and 20 px
        // spacing: 1060 / 2 = 530, 530 / 3 = 176, and 176 × 2 = 352.
        int thumbWidth =
                (ScreenUtils.getScreenWidth(activity)
                        - getResources().getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2 / 3 * 2;
        adapter = new RelatedVideoAdapter(activity, videos,
                thumbWidth, "34.3.1", activity);
        gridView.setAdapter(adapter);
        loadRelatedVideos();
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        hideKeyboard();
        Analytics.EventTracker.track("34.3");
    }

    private void loadRelatedVideos() {
        // A new service instance is created on each load.
        VideoService videoService = StarApplication.newApiAdapter.create(VideoService.class);
        videoService.getRelatedVideos(videoId, new RelatedVideosCallback(this, activity));
    }
}
