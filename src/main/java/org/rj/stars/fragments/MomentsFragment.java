/*
 * Shows a pull-to-refresh list of moments (blog posts) loaded page by page through BlogService,
 * under a header with the current user's avatar, name, background image and two rank badges. init
 * builds the header, the footer and the adapter over the shared blogBeans list, and fills that
 * list first from a JSON cache in preferences; onActivityCreated then starts the first network
 * load. getBlogs handles every load: since_id 0 replaces the list, and any other value appends the
 * next page of up to 10 posts. Results from the post and detail screens arrive in
 * onActivityResult, and updateInfo matches the header and the user's own posts to the session on
 * resume and when the action bar is shown.
 */
package org.rj.stars.fragments;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.MomentDetailActivity_;
import org.rj.stars.activities.PickMomentBgActivity_;
import org.rj.stars.activities.PostActivity_;
import org.rj.stars.adapters.MomentsAdapter;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements both the swipe-refresh listener, so top and bottom pulls arrive in onRefresh, and the
 * list item click listener. The annotation processor generates the MomentsFragment_ subclass,
 * which injects the ViewById fields and calls init once the views exist.
 */
@EFragment(R.layout.fragment_moments)
public class MomentsFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, AdapterView
        .OnItemClickListener {

    /**
     * Preference key under which saveCache stores the first page of posts as JSON and from which
     * loadCache reads it back.
     */
    private static final String CACHE_NAME = "moments fragment";
    @ViewById(R.id.list_motion)
    ListView mListView;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    private MomentsAdapter mAdapter;
    private View mActionCustomView;
    private BlogService mBlogService;
    private UserAvatarView avatarView;
    private ImageView bgView, ivMomentBg;
    private TextView nameView, tvTyrankLabel, tvSuperLabel;
    /**
     * Backing list shared with the adapter; each change must be followed by notifyDataSetChanged,
     * and its indexes are list positions minus the header count.
     */
    private List<BlogBean> blogBeans;
    private View noMoreView, emptyView;
    /**
     * True while emptyView is attached as a footer; it stops the view being added twice and tells
     * getBlogs to remove it once posts arrive.
     */
    private boolean hasEmpty = false;

    public MomentsFragment() {
    }

    public static MomentsFragment newInstance() {
        // Returns the generated subclass so view injection and init run; a plain MomentsFragment
        // would leave the ViewById fields null.
        MomentsFragment fragment = new MomentsFragment_();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views so it already exists when onActivityCreated calls getBlogs.
        mBlogService = StarApplication.mRestAdapter.create(BlogService.class);
    }

    /**
     * Runs after view injection. It builds the action-bar post button, the list header and the
     * end-marker footer, seeds blogBeans from the cache and only then binds the adapter and
     * listeners.
     */
    @AfterViews
    void init() {
        blogBeans = new ArrayList<>();
        mActionCustomView = View.inflate(mActivity, R.layout.actionbar_customview_moments, null);
        mActionCustomView.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PostActivity_.class);
                // Request code 100 marks the post screen; onActivityResult reloads the first page
                // when that screen returns RESULT_OK.
                startActivityForResult(intent, 100);
            }
        });
        //头部
        RelativeLayout header = (RelativeLayout) View.inflate(mActivity, R.layout.moments_list_header, null);
        bgView = (ImageView) header.findViewById(R.id.iv_moment_header_bg);
        // updateInfo calls getTag().toString() on this view, so the tag must be non-null before
        // the first check; later it holds the URL of the loaded background.
        bgView.setTag("");
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePopup(v);
            }
        });
        ViewGroup.LayoutParams bgParam = bgView.getLayoutParams();
        // Both background views share this one LayoutParams object, so they get the same computed
        // height.
        bgParam.height = ViewUtils.getMomentHeaderBgHeiht(mActivity);
        bgView.setLayoutParams(bgParam);
        ivMomentBg = (ImageView) header.findViewById(R.id.iv_moment_bg);
        ivMomentBg.setLayoutParams(bgParam);
        //设置头部高度
        AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParam.height = ViewUtils.getMomentHeaderHeiht(mActivity);
        header.setLayoutParams(headerParam);
        tvTyrankLabel = (TextView) header.findViewById(R.id.tv_tyrank_label);
        tvSuperLabel = (TextView) header.findViewById(R.id.tv_super_label);

        // The header is added as non-selectable, so taps on it never reach onItemClick, but it
        // still counts in list positions, which onItemClick subtracts.
        mListView.addHeaderView(header, null, false);
        //尾部
        noMoreView = View.inflate(mActivity, R.layout.moment_no_more, null);
        // The footer is also non-selectable; getBlogs shows it only when paging reaches the end.
        mListView.addFooterView(noMoreView, null, false);
        //默认隐藏“没有更多”
        ViewUtils.hideNomoreView(noMoreView);

        // Fills blogBeans from the cache before the adapter is bound, so the first layout shows
        // cached posts while the network load runs.
        loadCache();
        mAdapter = new MomentsAdapter((BaseActivity) mActivity, blogBeans);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);

        // Pauses image loading while the list flings but keeps loading during a touch scroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));

        SessionManager sm = SessionManager.getmInstance(mActivity);
        UserBean mine = sm.getUser();
        // The header user views are wired only when a session user exists; otherwise avatarView
        // and nameView stay null and updateInfo skips them.
        if (mine != null) {
            avatarView = (UserAvatarView) header.findViewById(R.id.iv_user_avatar);
            avatarView.setUserBean(mine);
            nameView = (TextView) header.findViewById(R.id.tv_user_name);
            nameView.setText(mine.getNickname());

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionManager sm = SessionManager.getmInstance(mActivity);
                    ArrayList<String> avatars = new ArrayList<String>();
                    avatars.add(sm.getUser().getAvatar());
                    // Opens the image viewer on a one-item list with the current avatar, starting
                    // at index 0.
                    ImageDialog dialog = new ImageDialog(mActivity, avatars, 0);
                    dialog.show();
                }
            });

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the spinner for the first load; every path in the getBlogs callback turns it off.
        refreshLayout.setRefreshing(true);
        getBlogs(0);
    }

    private void showChangePopup(View v) {
        final Dialog dialog = new Dialog(mActivity, R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_pick_moment_bg);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog takes three quarters of the screen width, e.g. a 1080 px screen gives an 810
        // px dialog.
        lp.width = ViewUtils.getScreenWidth(mActivity) * 3 / 4;
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(mActivity, PickMomentBgActivity_.class));
            }
        });
        dialog.show();
    }

    /**
     * Fetches one page of up to 10 posts. With since_id 0 the result replaces blogBeans; any other
     * value is the id of the last loaded post, and the result is appended. A first-page load also
     * hides the end marker and turns pulling from both edges back on.
     */
    private void getBlogs(int since_id) {
        if (since_id == 0) {
            ViewUtils.hideNomoreView(noMoreView);
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }
        mBlogService.getBlogs(since_id, 10, new Callback<List<BlogBean>>() {
            @Override
            public void success(List<BlogBean> beans, Response response) {

                // Empty result: on a first-page load the list is cleared. If posts still remain,
                // paging has run out and the end marker shows; otherwise the empty footer is
                // attached once.
                if (beans == null || beans.size() == 0) {
                    if (since_id == 0) {
                        blogBeans.clear();
                        refreshLayout.setRefreshing(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    // After a first-page clear the size is zero, so the toast and end marker only
                    // follow an empty next page.
                    if (blogBeans.size() > 0) {
                        Utils.showToast(mActivity, R.string.no_more);
                        addNomoreView();
                    } else {
                        if (!hasEmpty) {
                            if (emptyView == null) {
                                emptyView = View.inflate(mActivity, R.layout.moment_empty_view, null);
                            }
                            mListView.addFooterView(emptyView, null, false);
                            // Hides the end-marker divider while the empty view is attached; the
                            // branch below restores it.
                            noMoreView.findViewById(R.id.v_divider_line).setVisibility(View.GONE);
                            hasEmpty = true;
                        }
                    }
                    refreshLayout.setRefreshing(false);
                } else {

                    if (hasEmpty) {
                        mListView.removeFooterView(emptyView);
                        noMoreView.findViewById(R.id.v_divider_line).setVisibility(View.VISIBLE);
                        hasEmpty = false;
                    }

                    if (since_id == 0) {
                        blogBeans.clear();
                    }
                    blogBeans.addAll(beans);
                    mAdapter.notifyDataSetChanged();
                    // A short page means no more posts, e.g. 7 results turn on the end marker and
                    // stop bottom pulls. A full page of 10 keeps them on, so an exact multiple
                    // needs one more empty fetch to reach the end.
                    if (beans.size() < 10) {
                        addNomoreView();
                    }
                    refreshLayout.setRefreshing(false);
                    // Only first-page results go to the cache, so it holds the newest page and
                    // never appended pages.
                    if (since_id == 0) {
                        saveCache();
                    }
                    LogUtil.d("moment", "load success, "+" blog size:"+beans.size());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure blogBeans and the footers stay as they were; only the spinner stops.
                Utils.showToast(mActivity, R.string.load_failed);
                refreshLayout.setRefreshing(false);
                LogUtil.d("moment", "load failed:" + error.getMessage());
            }
        });
    }

    private void addNomoreView() {
        ViewUtils.showNomoreView(noMoreView);
        // Limiting the direction to TOP turns off the bottom pull, so onRefresh asks for no
        // further pages until a first-page load sets BOTH again.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadCache() {
        // With no stored value the key gives null and the list stays as it is.
        String cache = preferences.getString(CACHE_NAME, null);
        if (cache != null) {
            Gson gson = new Gson();
            List<BlogBean> cacheList = gson.fromJson(cache, new TypeToken<List<BlogBean>>() {
            }.getType());
            blogBeans.addAll(cacheList);
        }
    }

    private void saveCache() {
        // An empty list is not written, so the last non-empty cache is kept.
        if (blogBeans == null || blogBeans.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        preferences.edit().putString(CACHE_NAME, gson.toJson(blogBeans)).commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        if (mActivity != null) {
            ActionBar actionBar = mActivity.getActionBar();
            // Places the post button built in init into the action bar, then brings the header in
            // line with the session.
            actionBar.setCustomView(mActionCustomView);
            updateInfo();
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads the first page. A bottom pull asks for the page after the last loaded
        // post's id; with an empty list the id stays 0, so it acts as a reload.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getBlogs(0);
        } else {
            int since_id = 0;
            if (blogBeans.size() > 0) {
                since_id = blogBeans.get(blogBeans.size() - 1).getId();
            }
            getBlogs(since_id);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, MomentDetailActivity_.class);
        // Turns the list position into a blogBeans index by subtracting the header, e.g. the first
        // post sits at position 1 and index 0. The index goes to the detail screen and comes back
        // in onActivityResult.
        position = position - mListView.getHeaderViewsCount();
        intent.putExtra("moment", blogBeans.get(position));
        intent.putExtra("moment_position", position);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("moment", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //发表动态成功
            refreshLayout.setRefreshing(true);
            getBlogs(0);
        } else if (requestCode == 101) {
            // Removes the post at the returned index; the bounds check covers a missing extra (-1)
            // and a list that changed while the detail screen was open.
            if (resultCode == Constant.RESULT_DELETE) {
                //删除了动态
                int position = data.getIntExtra("moment_position", -1);
                if (position >= 0 && position < blogBeans.size()) {
                    blogBeans.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (resultCode == 11) {
                //评论数或者赞的倍数发生变化
                LogUtil.d("moment", "num changed");
                // Result code 11 carries new counts. Each is applied only when greater than zero,
                // so a missing extra (-1) or a 0 leaves the old value.
                int position = data.getIntExtra("moment_position", -1);
                if (position >= 0 && position < blogBeans.size()) {
                    BlogBean blogBean = blogBeans.get(position);
                    if (data.getIntExtra("comment_count", -1) > 0) {
                        blogBean.setComments(data.getIntExtra("comment_count", -1));
                    }
                    if (data.getIntExtra("popularity_num", -1) > 0) {
                        blogBean.setGifts(data.getIntExtra("popularity_num", -1));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateInfo() {
        SessionManager sm = SessionManager.getmInstance(mActivity);
        // Each check compares a header value with the session and acts only on a difference, so
        // repeated calls do no work unless the profile changed. A new avatar or name is also
        // written into the user's own posts.
        if (avatarView != null && !avatarView.getCurrentAvatar().equals(sm.getAvator())) {
            avatarView.setUserBean(sm.getUser());
            avatarView.setTag(sm.getAvator());
            //在动态列表中更新自己的头像
            updateBlogsAvatar(sm.getID(), sm.getAvator());
        }
        if (nameView != null && !nameView.getText().toString().equals(sm.getName())) {
            nameView.setText(sm.getName());
            //在动态列表中更新自己的名字
            updateBlogsName(sm.getID(), sm.getName());
        }
        if (bgView != null && !sm.getMbg().equals(bgView.getTag().toString())) {
            // The background loads asynchronously and the tag changes only on completion, so a
            // failed load keeps the old tag and is tried again on the next call.
            StarApplication.mImageLoader.loadImage(sm.getMbg(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    bgView.setImageBitmap(bitmap);
                    bgView.setTag(s);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        // The rank badges are fetched from the server on every call, whatever the checks above
        // found.
        loadUserInfo(sm.getID());
    }

    //更新自己发的动态头像
    private void updateBlogsAvatar(int userId, String newAvatar) {
        // Sets the new avatar on the author of each post whose id matches; the adapter is notified
        // only if at least one post matched.
        boolean hasChanged = false;
        for (BlogBean bean : blogBeans) {
            if (bean.getUser().getId() == userId) {
                bean.getUser().setAvatar(newAvatar);
                hasChanged = true;
            }
        }
        if (hasChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //更新自己发的动态名字
    private void updateBlogsName(int userId, String newName) {
        // Same pass as updateBlogsAvatar, but for the nickname.
        boolean hasChanged = false;
        for (BlogBean bean : blogBeans) {
            if (bean.getUser().getId() == userId) {
                bean.getUser().setNickname(newName);
                hasChanged = true;
            }
        }
        if (hasChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadUserInfo(int userId) {
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.getInfo(userId, new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                // Caches the returned user info, then refreshes the two header badges from it.
                AVUserCacheUtils.cacheUser(userInfoHolder);
                showUserRank(userInfoHolder.getUser());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Draws each badge the same way: ranks 1 to 3 get their own background, higher ranks share
     * one, and 0 or less hides the badge. The rank is shown as text, e.g. t_rank 5 shows "5" on
     * the shared background.
     */
    private void showUserRank(UserBean userBean) {

        if (userBean.getT_rank() > 0) {
            tvTyrankLabel.setVisibility(View.VISIBLE);
            if (userBean.getT_rank() == 1) {
                tvTyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_1);
            } else if (userBean.getT_rank() == 2) {
                tvTyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_2);
            } else if (userBean.getT_rank() == 3) {
                tvTyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_3);
            } else {
                tvTyrankLabel.setBackgroundResource(R.drawable.local_tyrank_circle_others);
            }
            tvTyrankLabel.setText("" + userBean.getT_rank());
        } else {
            tvTyrankLabel.setVisibility(View.GONE);
        }

        if (userBean.getS_rank() > 0) {
            tvSuperLabel.setVisibility(View.VISIBLE);
            if (userBean.getS_rank() == 1) {
                tvSuperLabel.setBackgroundResource(R.drawable.super_star_circle_1);
            } else if (userBean.getS_rank() == 2) {
                tvSuperLabel.setBackgroundResource(R.drawable.super_star_circle_2);
            } else if (userBean.getS_rank() == 3) {
                tvSuperLabel.setBackgroundResource(R.drawable.super_star_circle_3);
            } else {
                tvSuperLabel.setBackgroundResource(R.drawable.super_star_circle_others);
            }
            tvSuperLabel.setText("" + userBean.getS_rank());
        } else {
            tvSuperLabel.setVisibility(View.GONE);
        }

    }

}
