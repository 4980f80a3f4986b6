/*
 * Shows videos related to one video in a two-column grid. init reads the video id, shows a loading
 * state, sizes the thumbnails and starts one request; getVideo fills recVideoList on success or
 * switches the empty view to empty or error.
 */
package org.rj.stars.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.VideoGridViewAdapter;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.services.VideoService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_video_related)
public class VideoRelatedFragment extends BaseFragment {
    @ViewById(R.id.grid_view)
    GridView gridView;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    private List<RecVideo> recVideoList;
    private VideoGridViewAdapter videoGridViewAdapter;

    public static VideoRelatedFragment getInstance(int vid) {
        VideoRelatedFragment videoRelatedFragment = new VideoRelatedFragment_();
        // As in the comment fragment, the id goes both into the field and into the arguments, and
        // init prefers the arguments.
        videoRelatedFragment.vid = vid;
        Bundle args = new Bundle();
        args.putInt("vid", vid);
        videoRelatedFragment.setArguments(args);
        return videoRelatedFragment;
    }

    private int vid;

    @AfterViews
    void init() {
        if (getArguments() != null) {
            vid = getArguments().getInt("vid", vid);
        }
        gridView.setEmptyView(emptyView);
        emptyView.showLoading();
        gridView.setNumColumns(2);
        recVideoList = new ArrayList<>();
        // Half of the screen width less one column gap, then two thirds of that, all in integer
        // steps: a width of 1080 with a 20 px gap gives 1060 / 2 = 530, / 3 = 176, * 2 = 352 px.
        int imgHeight = (Utils.getDefaultWidth(mActivity) - getResources().getDimensionPixelSize(R.dimen.grid_view_horizontalSpacing)) / 2 / 3 * 2;
        videoGridViewAdapter = new VideoGridViewAdapter(mActivity, recVideoList, imgHeight, "34.3.1", mActivity);
        gridView.setAdapter(videoGridViewAdapter);
        getVideo();
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        hideSoftInputView();
        AnalyticsAgent.tabClick("34.3");
    }

    private void getVideo() {
        // A new service proxy is created on each call instead of being kept in a field.
        VideoService videoService = StarApplication.mRestAdapterNew.create(VideoService.class);
        videoService.getRelatedVideos(vid, new ServiceResult<List<RecVideo>>(mActivity) {
            @Override
            public void success(List<RecVideo> list) {
                // An empty or null list shows the empty state; otherwise the items are appended
                // and the grid redraws.
                if (list == null || list.size() == 0) {
                    emptyView.showEmpty();
                } else {
                    emptyView.setVisibility(View.GONE);
                    recVideoList.addAll(list);
                    videoGridViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error() {
                super.error();
                emptyView.showError();
            }
        });
    }
}
