/*
 * Shows the signed-in user's comment notifications in a list that can be swiped from either edge,
 * first from a local JSON cache and then from the server. getComment fetches a page by offset and
 * keeps every raw item in commentOldList, which drives paging. Only items with resType of 2 or
 * less go into commentList, which backs the adapter. A successful first page replaces both lists
 * and rewrites the cache. Tapping a row opens an announcement, a video or a blog post, chosen by
 * resType, and the three header icons open other sections.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import org.rj.stars.adapters.MyCommentsAdapter;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.HomePageService;
import org.rj.stars.services.MyCommentsService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.AnnounceEntryByAnnounceBeanUtils;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的评论通知
 */
@EActivity(R.layout.listview_with_divide_layout_mycomments)
public class MyCommentsActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        MyCommentsAdapter.OnDataChangeListener {
    /**
     * commentList holds only the filtered rows the adapter shows; commentOldList holds every item
     * received, so its size is the server offset for the next page.
     */
    private List<MyCommentsService.MyCommentBean> commentList, commentOldList;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    private MyCommentsService service;
    private MyCommentsAdapter mAdapter;
    private BlogService mBlogService;
    private int mMyId;
    @ViewById(R.id.iv_notice)
    ImageView iv_notice;
    @ViewById(R.id.iv_video)
    ImageView iv_video;
    @ViewById(R.id.iv_xingmoquan)
    ImageView iv_xingmoquan;
    @ViewById(R.id.chat_phone_contact_rlly)
    RelativeLayout chatPhoneContactRlly;
    private AnnounceBean announceBean;
    private AnnounceService announcService;
    private MyCommentsService.MyCommentBean myCommentBean;//我的评论通知的bean
    /**
     * Rebuilt for each non-empty response and wraps only that response's items.
     */
    private FilterByType filterByType;
    private HomePageService mService;
    private static final String MYCOMMENTSBEAN = "MyCommentsBean", ANNOUNCEBEAN = "AnnounceBean";

    @AfterViews
    public void init() {
        // Module id "43" matches the prefix of every analytics click id sent from this screen.
        setCurrentModuleId("43");
        mMyId = SessionManager.getmInstance(this).getID();
        commentOldList = new ArrayList<>();
        commentList = new ArrayList<>();
        // Cached rows go into commentList before the adapter exists, so old data shows while the
        // first request runs; commentOldList stays empty, so paging still starts at offset 0.
        loadCommentCache();
        mAdapter = new MyCommentsAdapter(this, commentList);
        // BOTH lets a pull from the top refresh and a pull from the bottom load more; onRefresh
        // tells the two apart.
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        emptyView.setEmptyString("没有互动动态");
        mListView.setEmptyView(emptyView);
        // Image loading pauses while the list flings but not during a normal touch scroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
        mListView.setOnItemClickListener(this);
        iv_video.setOnClickListener(this);
        iv_notice.setOnClickListener(this);
        iv_xingmoquan.setOnClickListener(this);
        service = StarApplication.mRestAdapterNew.create(MyCommentsService.class);
        announcService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        mBlogService = StarApplication.mRestAdapter.create(BlogService.class);
        // Offset 0 asks for the first page, which replaces the cached rows on success.
        getComment(0);
        RedDotUtil.clearCount(this, "new_reply");
    }

    /*
    获取行星圈的blog
     */
    private void getBlog(int resId) {
        // Opens the moment detail screen only when a blog comes back; a null body does nothing and
        // a failure only shows a toast.
        mBlogService.getBlog(resId, new retrofit.Callback<BlogBean>() {
            @Override
            public void success(BlogBean blogBean, Response response) {
                if (blogBean != null) {
                    Intent i = new Intent(MyCommentsActivity.this, MomentDetailActivity_.class);
                    i.putExtra("moment", blogBean);
                    startActivity(i);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(getApplicationContext(), "加载失败");
            }
        });
    }

    /**
     * 获取最新评论
     *
     * @param start 起始位置，为0时表示刷新列表
     */
    private void getComment(final int start) {
        emptyView.showLoading();
        service = StarApplication.mRestAdapterNew.create(MyCommentsService.class);
        // A non-zero start appends after the rows already loaded; zero replaces them.
        service.more(start, new ServiceResult<List<MyCommentsService.MyCommentBean>>(this) {
            @Override
            public void success(List<MyCommentsService.MyCommentBean> comments) {
                mAdapter.setOnDataChangeListener(MyCommentsActivity.this);
                if (comments == null || comments.size() == 0) {
                    // An empty page past offset 0 means the end was reached: the spinner stops and
                    // the rows and adapter are left untouched.
                    if (start != 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    }
                    // An empty first page clears both lists, so cached rows disappear as well.
                    emptyView.showEmpty();
                    commentList.clear();
                    commentOldList.clear();
                } else {
                    // Example: a page whose items have resType 1, 3, 2, 5 shows only the first and
                    // third rows, while all four go into commentOldList, so the next offset grows
                    // by 4.
                    filterByType = new FilterByType(comments);
                    // 如果是刷新 清空列表
                    if (start == 0) {
                        commentList.clear();
                        commentOldList.clear();
                        // Only the filtered first page is cached; later pages are never written.
                        saveCommentCache(filterByType.getNewList());
                    }
                    commentOldList.addAll(comments);
                    commentList.addAll(filterByType.getNewList());
                }

                mAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
                LogUtil.d("MyNoticeActivity", "get comments:" + (comments == null ? 0 : comments.size()) + "  start id:" + start);
            }

            @Override
            public void error() {
                mAdapter.setOnDataChangeListener(MyCommentsActivity.this);
                mSwipyRefresh.setRefreshing(false);
                // Rows already shown, cached ones included, stay in place; only the empty view
                // switches to its error state.
                emptyView.showError();
            }
        });
    }

    //	获取官方的通知
    private void getAnnounceByAid(String aid) {
        // aid is a JSON object string built in onItemClick, not a bare id.
        announcService.getAnnounceByAid(aid, new ServiceResult<AnnounceBean>(this) {
            @Override
            public void success(AnnounceBean announceBeans) {
                announceBean = announceBeans;
                AnnounceEntryByAnnounceBeanUtils announceEntryByAnnounceBeanUtils = new AnnounceEntryByAnnounceBeanUtils(MyCommentsActivity.this, announceBean, "");
                // Opening is delegated to AnnounceEntryByAnnounceBeanUtils; an error response is
                // ignored without any message.
                announceEntryByAnnounceBeanUtils.enterAnnounceByAnnounceBean();
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * 筛选出需要显示评论通知
     */
    public class FilterByType {
        private List<MyCommentsService.MyCommentBean> oldList;
        /**
         * Reused result buffer returned by getNewList.
         */
        private List<MyCommentsService.MyCommentBean> list = new ArrayList<MyCommentsService.MyCommentBean>();

        public FilterByType(List<MyCommentsService.MyCommentBean> oldList) {
            this.oldList = oldList;
        }

        /**
         * Clears and refills the same list on each call, so calling it twice returns one object
         * with identical content rather than duplicates.
         */
        public List<MyCommentsService.MyCommentBean> getNewList() {
            list.clear();
            for (int i = 0; i < oldList.size(); i++) {
                if (oldList.get(i).resType <= 2) {
                    list.add(oldList.get(i));
                }
            }
            return list;
        }

    }

    private void saveCommentCache(List<MyCommentsService.MyCommentBean> comments) {
        // A null or empty list is not written, so the previous cache survives an empty first page.
        if (comments != null && !comments.isEmpty()) {
            saveCache("my_comment", new Gson().toJson(comments));
        }
    }

    private void loadCommentCache() {
        String cache = loadCache("my_comment");
        // With no cache the list simply starts empty.
        if (cache != null) {
            Gson gson = new Gson();
            List<MyCommentsService.MyCommentBean> cacheList = gson.fromJson(cache,
                    new TypeToken<List<MyCommentsService.MyCommentBean>>() {
                    }.getType());
            commentList.addAll(cacheList);
        }
    }

    /**
     * 刷新或加载更多
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Any direction other than TOP is treated as load more.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getComment(0);
        } else {
            int start = 0;
            // Example: 20 raw items received, 15 shown, gives start 20; with nothing received
            // start stays 0 and acts as a refresh.
            if (commentOldList.size() > 0) {
                start = commentOldList.size();
            }
            getComment(start);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_notice:
                AnalyticsAgent.singleClick("43.6");
                Intent mainiIntent = new Intent(getApplicationContext(), HomeAnnounce2Activity_.class);
                startActivity(mainiIntent);
                break;
            case R.id.iv_video:
                AnalyticsAgent.singleClick("43.5");
                Intent intent = new Intent(getApplicationContext(), HomeVideoActivity_.class);
                startActivity(intent);
                break;
            case R.id.iv_xingmoquan:
                AnalyticsAgent.singleClick("43.7");
                Intent momentNewIntent = new Intent(getApplicationContext(), MomentsNewActivity_.class);
                startActivity(momentNewIntent);

                break;
        }
    }

    /**
     * 评论通知ListView列表的OnItemClick监听接口的方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes commentList directly, which matches the adapter because no header views
        // are added.
        int resType = commentList.get(position).resType;//评论类型
        int resSubType = commentList.get(position).resSubType;//评论子类型

        if (resType == 1) {//官方资讯：
            AnalyticsAgent.singleClick("43.2");
            Map<String, Object> announce = new HashMap<>();
            announce.put("aId", commentList.get(position).resId);
            // Example: resId 123 is sent as the string {"aId":123}.
            getAnnounceByAid(new Gson().toJson(announce));
        } else if (resType == 2) {//官方视频：
            AnalyticsAgent.singleClick("43.3");
            Intent intent = new Intent(this, VideoDetailActivity.class);
            intent.putExtra("vid", commentList.get(position).resId);
            intent.putExtra("tab", 1);
            startActivity(intent);
        } else {
            AnalyticsAgent.singleClick("43.1");
            // Every sub type opens the blog by resId in the same way.
            switch (resSubType) {
                case 1:
                case 2:
                    getBlog(commentList.get(position).resId);
                    break;
                case 3:
                default:
                    getBlog(commentList.get(position).resId);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on each resume, before super.onResume, so the custom title and back button are
        // applied again whenever the screen returns.
        initActionBar();
        super.onResume();
    }

    /**
     * 初始化 ActionBar 视图
     */
    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_message);
        View customView = actionBar.getCustomView();
        ((TextView) customView.findViewById(R.id.sendId)).setText(R.string.comments_notice);
        View rightBtn = customView.findViewById(R.id.menu_people);
        // INVISIBLE keeps the button's space in the bar so the title does not shift.
        rightBtn.setVisibility(View.INVISIBLE);
        final View backBtn = customView.findViewById(R.id.layout_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setOnDataChange(int size) {
        // Called by MyCommentsAdapter with a count: zero shows chatPhoneContactRlly, any other
        // value hides it but keeps its space.
        if (size == 0) {
            chatPhoneContactRlly.setVisibility(View.VISIBLE);
        } else {
            chatPhoneContactRlly.setVisibility(View.INVISIBLE);
        }
    }

}
