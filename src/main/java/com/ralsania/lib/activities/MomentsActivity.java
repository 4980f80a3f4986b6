/*
 * Shows a scrollable feed of blog moments under a full-screen profile header, loading them from
 * BlogService ten at a time. initViews builds the header and a hidden "no more" footer, fills the
 * list from a JSON cache, then starts a fresh load. The swipe callback a(w) calls loadBlogs with 0
 * for the top, or with the last blog's id otherwise. The blogs list is shared by the adapter, the
 * cache and result handling, and each change is followed by notifyDataSetChanged. onResume
 * refreshes the header avatar, background and counts from UserSession, and onActivityResult
 * removes or patches entries returned by the detail screen.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.MomentsAdapter;
import com.ralsania.lib.beans.BlogBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserInfo;
import com.ralsania.lib.loader.UserInfoLoader;
import com.ralsania.lib.services.BlogService;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.PhotoPicker;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.Toaster;
import com.ralsania.lib.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself with refreshLayout in initViews and receives swipe directions through its a(w)
 * override.
 */
@EActivity(resName = "activity_moments")
public class MomentsActivity extends BaseActivity implements AdapterView.OnItemClickListener, v {
    @ViewById(resName = "list_motion")
    ListView listView;

    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    /**
     * Created once in initViews and afterwards only changed in place before each
     * notifyDataSetChanged.
     */
    List<BlogBean> blogs;
    MomentsAdapter adapter;
    View emptyView;
    View footerView;

    private UserAvatarView avatarView;

    // views of the list header
    ImageView headerBgView;
    private ImageView bgView;
    UserNameView userNameView;
    TextView popularityView;
    TextView fansView;

    private BlogService blogService;
    boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in the base onCreate, which MomentsActivity_ runs before setContentView, so it
        // exists by the time initViews calls loadBlogs.
        blogService = StarApplication.apiAdapter.create(BlogService.class);
    }

    @AfterViews
    void initViews() {
        setupActionBar();
        blogs = new ArrayList<>();

        // create list header view
        View headerView = createHeaderView();
        // The header is added as non-selectable, yet it still counts in click positions, so
        // onItemClick subtracts the header count.
        listView.addHeaderView(headerView, null, false);

        footerView = View.inflate(MomentsActivity.this, R.layout.moment_no_more, null);
        listView.addFooterView(footerView, null, false);
        // The footer stays hidden until a page shorter than ten items reaches endTopRefresh, and
        // loadBlogs(0) hides it again.
        ScreenUtils2.hideView(footerView);

        // Runs before the adapter is created, so cached moments show at once while the network
        // load is still in flight.
        loadCachedBlogs();

        adapter = new MomentsAdapter(this, blogs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // pull-to-refresh
        refreshLayout.a(this);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);

        // With this Universal Image Loader listener, image loading keeps running during normal
        // scrolling and pauses only while the list flings.
        listView.setOnScrollListener(new PauseOnScrollListener(
                StarApplication.imageLoader, false, true));

        // The first load is not started by a swipe, so the spinner is turned on here; success or
        // failure in loadBlogs turns it off.
        refreshLayout.setRefreshing(true);
        loadBlogs(0);
    }

    private View createHeaderView() {
        RelativeLayout headerView = (RelativeLayout) View
                .inflate(this, R.layout.moments_list_header, null);

        headerBgView = (ImageView) headerView.findViewById(R.id.iv_moment_header_bg);
        // refreshHeader compares this tag with the session's avatar URL to decide whether to load
        // the background again.
        headerBgView.setTag("");
        headerBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBgDialog(view);
            }
        });

        // adaptive screen height
        ViewGroup.LayoutParams params = headerBgView.getLayoutParams();
        // The header and both image views get the full screen height; bgView reuses this same
        // LayoutParams object.
        params.height = ScreenUtils2.getScreenHeight(this);
        headerBgView.setLayoutParams(params);

        bgView = (ImageView) headerView.findViewById(R.id.iv_moment_bg);
        bgView.setLayoutParams(params);
        AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerViewParams.height = params.height;
        headerView.setLayoutParams(headerViewParams);

        userNameView = (UserNameView) headerView.findViewById(R.id.user_name_view);
        popularityView = (TextView) headerView.findViewById(R.id.tv_popularity);
        fansView = (TextView) headerView.findViewById(R.id.tv_fans);

        // set up user avatar view
        UserBean user = UserSession.getInstance(this).getUser();
        // With no logged-in user the avatar is never bound and avatarView stays null, which
        // refreshHeader checks before using it.
        if (user != null) {
            avatarView = (UserAvatarView) headerView.findViewById(R.id.iv_user_avatar);
            avatarView.setUser(user);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MomentsActivity.this, PersonalActivity_.class);
                    startActivity(intent);
                }
            });
        }

        LinearLayout llyCoin = (LinearLayout) headerView.findViewById(R.id.lly_coin);
        llyCoin.setVisibility(View.GONE);

        return headerView;
    }

    private void showBgDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_pick_moment_bg);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is three quarters of the screen width, e.g. a 1080 px wide screen gives 810
        // px.
        lp.width = ScreenUtils2.getScreenWidth(this) * 3 / 4;
        window.setAttributes(lp);
        dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker photoPicker = new PhotoPicker(headerBgView, MomentsActivity.this);
                photoPicker.doPickPhotoAction();
                // Clearing the tag lets the next refreshHeader comparison with the session URL
                // reload the background.
                headerBgView.setTag("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void loadBlogs(final int startIndex) {
        // A load from 0 is a full refresh: the footer is hidden again and the refresh layout is
        // given w.BOTH before the request.
        if (startIndex == 0) {
            ScreenUtils2.hideView(footerView);
            refreshLayout.a(w.BOTH);
        }

        // Requests ten items from startIndex; the same 10 is the full-page threshold checked in
        // success.
        blogService.getBlogs(startIndex, 10, new Callback<List<BlogBean>>() {
            @Override
            public void success(List<BlogBean> blogBeans, Response response) {
                // The callback can arrive after the activity has gone, and then the result is
                // dropped.
                if (!isActivityAlive()) {
                    return;
                }

                // Clearing only on success keeps the old or cached list visible when a refresh
                // fails.
                if (startIndex == 0) {
                    blogs.clear();
                }

                blogs.addAll(blogBeans);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // E.g. a reply of 7 items shows the footer and passes w.TOP to the layout through
                // endTopRefresh, while a reply of exactly 10 leaves that unchanged.
                if (blogBeans.size() < 10) {
                    // fewer than a full page: nothing more to load
                    endTopRefresh();
                }

                // After a clear and one page, blogs holds only the newest page, so that page is
                // what gets cached; later pages never overwrite it.
                if (startIndex == 0) {
                    saveCachedBlogs();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // When checkToken returns false the callback ends here, with no toast and without
                // calling setRefreshing(false).
                if (!UserSession.getInstance(MomentsActivity.this).checkToken(error)) {
                    return;
                }

                Toaster.showShort(MomentsActivity.this, "获取新鲜事失败");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Called from success when a short page arrives; loadBlogs(0) reverses both changes.
     */
    final void endTopRefresh() {
        ScreenUtils2.showView(footerView);
        refreshLayout.a(w.TOP);
    }

    /**
     * The same key is used by loadCachedBlogs and saveCachedBlogs.
     */
    private static final String CACHE_KEY = "moments fragment";

    private void loadCachedBlogs() {
        String json = super.loadCache(CACHE_KEY);
        if (json != null) {
            // The anonymous TypeToken keeps the List<BlogBean> element type for Gson; a null json
            // leaves blogs as it was.
            List<BlogBean> blogList = new Gson().fromJson(json, new TypeToken<List<BlogBean>>() {
            }.getType());
            blogs.addAll(blogList);
        }
    }

    /**
     * Save top latest pages of blogs.
     */
    final void saveCachedBlogs() {
        // Skipping an empty list keeps an earlier non-empty cache from being overwritten.
        if (blogs == null || blogs.size() == 0) {
            return;
        }

        super.saveCache(CACHE_KEY, new Gson().toJson(blogs));
    }

    private void setupActionBar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_moments);
        View view = actionBar.getCustomView();

        View btnPost = view.findViewById(R.id.btn_post);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentsActivity.this, CreateBlogActivity_.class);
                // Request code 100 is matched in onActivityResult, where RESULT_OK triggers a
                // reload from 0.
                startActivityForResult(intent, 100);
            }
        });

        View layoutBack = view.findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * swipe to refresh
     */
    @Override
    public void a(w direction) {
        // A top swipe reloads from 0; any other direction passes the id of the last blog, not its
        // index, as the start value, or 0 when the list is empty. Example: last blog id 5321 gives
        // getBlogs(5321, 10, ...).
        if (direction == w.TOP) {
            loadBlogs(0);
        } else {
            loadBlogs(blogs.size() > 0 ? blogs.get(blogs.size() - 1).getId() : 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, MomentDetailActivity_.class);
        // Header rows shift positions: with one header, row 3 maps to blogs index 2. That index is
        // sent as moment_position so the result can find the same entry.
        int p = i - listView.getHeaderViewsCount();
        intent.putExtra("moment", blogs.get(p));
        intent.putExtra("moment_position", p);
        // Request code 101 is matched in onActivityResult, which handles result codes 10 and 11.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made while another screen was in front are picked up on
        // return.
        refreshHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("moment", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refreshLayout.setRefreshing(true);
            loadBlogs(0);
        } else if (requestCode == 101) {
            // Result 10 removes the moment at the returned position; the bounds check ignores the
            // -1 default and any position past the end.
            if (resultCode == 10) {
                int pos = data.getIntExtra("moment_position", -1);
                if (pos >= 0 && pos < blogs.size()) {
                    blogs.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 11) {
                // Result 11 patches the counts, each applied only when greater than 0, so a
                // missing extra (-1) or 0 keeps the old value.
                LogUtils.d("moment", "num changed");
                int pos = data.getIntExtra("moment_position", -1);
                if (pos >= 0 && pos < blogs.size()) {
                    BlogBean blog = blogs.get(pos);
                    if (data.getIntExtra("comment_count", -1) > 0) {
                        blog.setComments(data.getIntExtra("comment_count", -1));
                    }
                    if (data.getIntExtra("popularity_num", -1) > 0) {
                        blog.setGifts(data.getIntExtra("popularity_num", -1));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // The base class still receives every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshHeader() {
        // set user avatar
        UserSession userSession = UserSession.getInstance(this);
        // The avatar is rebound only when the view's avatar tag differs from the session's avatar
        // key; then every loaded blog by this user gets the new key too.
        if (avatarView != null && !avatarView.getAvatarTag().equals(userSession.getAvatarKey())) {
            avatarView.setUser(userSession.getUser());
            avatarView.setTag(userSession.getAvatarKey());
            updateAvatar(userSession.getUserId(), userSession.getAvatarKey());
        }

        // set user avatar background
        if (headerBgView != null && !userSession.getUserAvatarUrl().equals(headerBgView.getTag().toString())) {
            // On completion both image views receive the bitmap and the tag records the URL, so
            // later resumes with the same URL skip this load.
            StarApplication.imageLoader.loadImage(userSession.getUserAvatarUrl(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    headerBgView.setImageBitmap(loadedImage);
                    bgView.setImageBitmap(loadedImage);
                    headerBgView.setTag(UserSession.getInstance(MomentsActivity.this).getUserAvatarUrl());
                }
            });
        }

        // load popularity and fan counts
        fetchUserInfo(userSession.getUserId());
    }

    /**
     * whenever a user modifies an avatar, update the avatar part of the moments list.
     */
    private void updateAvatar(int userId, String newAvatar) {
        // Set when at least one blog by userId changed, so the adapter is notified once rather
        // than for each match.
        boolean isInValid = false;
        for (BlogBean blog : blogs) {
            if (blog.getUser().getId() == userId) {
                blog.getUser().setAvatar(newAvatar);
                isInValid = true;
            }
        }

        if (isInValid) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called on every resume; the loader gets the application context rather than the activity.
     */
    private void fetchUserInfo(int userId) {
        // set popularity num
        UserInfoLoader.getInstance().load(userId, getApplicationContext(), new UserInfoLoader.UserInfoLoadListener() {
            @Override
            public void onStart() {
                // do nothing
            }

            @Override
            public void onLoadSuccess(UserInfo user) {
                // The counts are turned into text by string concatenation; onFail leaves the
                // previous values on screen.
                popularityView.setText("" + user.getPopularity());
                fansView.setText("" + user.getFollowerCount());
            }

            @Override
            public void onFail(String message) {

            }
        });
    }
}
