/*
 * Lists review entries in a ListView with pull to refresh at both ends. There is no local cache,
 * so the screen starts on the loading view until the first reply. Each request sends a JSON string
 * carrying the start offset. A reply for offset 0 replaces announcesList, and any other reply is
 * appended. Rows show an image with a placeholder, a title, a click count and a picture count.
 * Tapping a row opens AnnounceReviewDetailActivity_ with the row's bean as an extra.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.AnnounceReviewBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

@EActivity(R.layout.activity_announce_review)
public class AnnounceReviewActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private static final String ANNOUNCEREVIEWBEAN = "AnnounceReviewBean";

    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;

    private AnnounceReviewAdapter mAdapter;
    private List<AnnounceReviewBean> announcesList;
    private AnnounceService service;

    @AfterViews
    void init() {
        setCurrentModuleId("8");
        initActionbar();
        // initParam creates both service and announcesList, so it must run before the first
        // getAnnounceReview.
        initParam();
        getAnnounceReview(0);
    }

    private void initParam() {
        // The list has to be created before the adapter is attached, because the adapter's
        // getCount reads it.
        announcesList = new ArrayList<AnnounceReviewBean>();
        mAdapter = new AnnounceReviewAdapter();
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        emptyView.setEmptyString(getString(R.string.announce_empty));
        mListView.setEmptyView(emptyView);
        // With false, true, Universal Image Loader pauses loading only while the list flings, not
        // during normal scrolls.
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
        mListView.setOnItemClickListener(this);
        service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        emptyView.showLoading();
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_review);
        actionBar.getCustomView().findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted so the position indexes announcesList.
        int pos = position - mListView.getHeaderViewsCount();
        if (announcesList.size() >= pos) {
            AnnounceReviewBean announceBean = announcesList.get(pos);
            LogUtil.d("HomeAnnounceFragment", "announceBean:" + announceBean);
            Intent intent = new Intent(this, AnnounceReviewDetailActivity_.class);
            intent.putExtra(ANNOUNCEREVIEWBEAN, announceBean);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull always reloads from 0. A bottom pull uses the loaded count as the offset. For
        // example, 15 rows gives start 15, and an empty list gives 0, which reloads.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getAnnounceReview(0);
        } else {
            int start = 0;
            if (announcesList.size() > 0) {
                start = announcesList.size();
            }
            getAnnounceReview(start);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void getAnnounceReview(final int start) {
        // Gson serialises this map into the request body. For a start of 15 the string is
        // {"start":15}.
        Map<String, Object> announce = new HashMap<String, Object>();
        announce.put("start", start);
        service.announceReview(new Gson().toJson(announce), new ServiceResult<List<AnnounceReviewBean>>(this) {
            @Override
            public void success(List<AnnounceReviewBean> announces) {
                // An empty reply to a later page keeps the current rows and just toasts. An empty
                // first page clears the list and shows the empty state.
                if (announces == null || announces.size() == 0) {
                    if (start != 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    } else {
                        announcesList.clear();
                        emptyView.showEmpty();
                        mAdapter.notifyDataSetChanged();
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    }
                }

                // Offset 0 replaces the list so a top refresh does not duplicate rows. Other
                // offsets append after the rows already loaded.
                if (start == 0) {
                    announcesList.clear();
                    announcesList.addAll(announces);
                } else {
                    announcesList.addAll(announces);
                }
                mAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
                LogUtil.d("AnnounceReviewActivity", "get announceReview:" + announces.size() + "  start id:" + start);
            }

            @Override
            public void error() {
                // On failure the spinner stops and the empty view switches to its empty state,
                // while the rows in announcesList are kept.
                mSwipyRefresh.setRefreshing(false);
                emptyView.showEmpty();
            }
        });
    }


    private class AnnounceReviewAdapter extends BaseAdapter {

        /**
         * Shared holder field, reassigned on every getView from a new holder or the recycled
         * view's tag.
         */
        private AnnounceReViewHolder mHolder;

        @Override
        public int getCount() {
            return announcesList.size();
        }

        @Override
        public Object getItem(int position) {
            return announcesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.announce_review_item, null);
                mHolder = new AnnounceReViewHolder();
                mHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_announce_imgs);
                mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_announce_review_title);
                mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_announce_time);
                mHolder.tvPicCount = (TextView) convertView.findViewById(R.id.tv_announce_pic_count);
                convertView.setTag(mHolder);
            } else {
                mHolder = (AnnounceReViewHolder) convertView.getTag();
            }

            AnnounceReviewBean announceBean = announcesList.get(position);
            // default_image is passed as the fallback image for rows whose picture is missing or
            // not yet loaded.
            ImageLoader.loadImage(mHolder.ivImg, announceBean.getaPic(), R.drawable.default_image);
            mHolder.tvTitle.setText(announceBean.getaTitle());
            // The click count and the picture count are each formatted into their own string
            // resource.
            mHolder.tvTime.setText(getString(R.string.announce_review_times, announceBean.getClickNum()));
            mHolder.tvPicCount.setText(getString(R.string.announce_review_pic_count, announceBean.getPicNum()));
            return convertView;
        }

        class AnnounceReViewHolder {
            ImageView ivImg;
            TextView tvTitle;
            TextView tvTime;
            TextView tvPicCount;
        }

    }
}
