/*
 * Shows a user's profile as a ListView topped by four header views: the profile banner, the
 * top-contributor avatars, the current live session and a video strip. All four are built in
 * initViews before the list content is handed to HomePageAdapterManager. Each header reads the
 * profiled user id from the "user_id" intent extra and starts its own asynchronous request, so the
 * headers fill in whatever order the responses arrive. mUserInfo, filled by loadUserInfo, is the
 * shared state that the bottom menu, popup menu, follow, blacklist, message and gift actions read
 * and change. Follow and blacklist changes go back to the caller as flags on the launching intent,
 * with the result set to RESULT_FIRST_USER.
 */
package org.rj.stars.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.avoscloud.leanchatlib.activity.AVChatActivity;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.HomePageAdapterManager;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.dao.SendGiftDao;
import org.rj.stars.im.ConvManager;
import org.rj.stars.interfaces.RequestCallback;
import org.rj.stars.interfaces.UpdateData;
import org.rj.stars.live.qcloud.activities.LiveAudienceActivity;
import org.rj.stars.services.HomePageInfoService;
import org.rj.stars.services.HomeUserService;
import org.rj.stars.services.UserService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.ui.ReportDialog;
import org.rj.stars.ui.SendGiftDialog;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.ShareUtils;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_user_homepage_new)
public class HomepageNewActivity extends BaseActivity implements AbsListView.OnScrollListener , View.OnClickListener {
    private static final String UID = "uid";
    private static final String MODULE_ID = "moduleId";
    /**
     * Request code for the user settings screen; onActivityResult matches on it to rebuild the
     * header from the session's user.
     */
    private static final int REQ_SETTING = 32;
    /**
     * Mode values captured by setTabIndicator, telling which tab strip a selection came from.
     */
    private static final int LIST_TAB = 1;
    private static final int TOP_TAB = 2;

    /**
     * Stores the id under "user_id", the key every header initializer reads. An intent without it
     * reads as -1, and the page then finishes itself.
     */
    public static void gotoHomepage(Context context, int uid) {
        Intent intent = new Intent(context, HomepageNewActivity_.class);
        intent.putExtra("user_id", uid);
        context.startActivity(intent);
    }

    /**
     * Hosts the four header views added in initViews, followed by the content managed by
     * mAdapterManager.
     */
    @ViewById(R.id.list_homepage)
    ListView mListView;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    /**
     * Top bar overlaying the banner; onScroll switches its background between transparent and
     * black.
     */
    @ViewById(R.id.action_menu)
    RelativeLayout actionMenu;
    /**
     * Follow, gift and message bar. It stays invisible until initBottomMenu runs after user info
     * loads, and is then hidden entirely on the viewer's own profile.
     */
    @ViewById(R.id.layout_menu)
    LinearLayout mBottomMenu;
    /**
     * Follow button container; its background shows whether the profiled user is blacklisted,
     * while attentionIcon and attentionText show the follow state.
     */
    @ViewById(R.id.layout_attention)
    View attentionView;
    @ViewById(R.id.tv_attention_text)
    TextView attentionText;
    @ViewById(R.id.iv_attention_icon)
    ImageView attentionIcon;

    private Context mContext;
    private UserAvatarView avatarView;
    private UserNameView userNameView;

    private TextView tvPopularity;
    private TextView tvFans;
    private UserService userService;
    /**
     * Page index forwarded to the adapter manager; init starts it at 0.
     */
    private int mCurrentTab;
    /**
     * Starts as a bare bean holding only the id, so loaders can call getId before any request
     * returns. onUserInfoLoaded and setHeader replace it with the full user.
     */
    private UserBean mUser;
    /**
     * Null until the first successful getInfo response. Handlers that need follow, blacklist or
     * chat flags check it or are only reachable after it is set.
     */
    private UserService.UserInfoHolder mUserInfo;
    private HomePageAdapterManager mAdapterManager;
    private HomeUserService homeUserService;
    private HomePageInfoService homePageInfoService;

    private PagerSlidingTabStrip listTab;
    private PagerSlidingTabStrip topTab;
    private ImageView bgView;
    private PopupWindow popupWindow;
    private TextView tvCoin;
    private ImageView ivMomentBg;

    private LinearLayout headerForContribution;

    private LinearLayout llyContribute;

    private UserAvatarView usepopularity1;
    private UserAvatarView usepopularity2;
    private UserAvatarView usepopularity3;
    private RelativeLayout rllyContribution;
    /**
     * Contributor ranking from loadContributedBoard; it stays null if the board never loads or the
     * response is null.
     */
    private List<UserBeanNew> userBeanNewList;

    private RelativeLayout headerForLive;
    private RelativeLayout rllyLive;
    private LinearLayout llyLive;
    private LinearLayout headerVedio;

    private ImageView ivLiveAvatar;
    private TextView tvLiveComment;
    private TextView tvLivePeople;
    private TextView tvLiveHeat;

    private LinearLayout llyVideo;
    private LinearLayout llVideo;
    private TextView tvComment;

    private ImageView ivHomepageBack;
    private int userId;
    /**
     * Taken from the "isFromLive" extra. When true, tapping the live avatar finishes this page
     * instead of opening another live viewer.
     */
    private boolean isFromLive = false;
    /**
     * Set by the video response before addVideoItem reads it, so it decides whether a trailing
     * "more" tile is added.
     */
    private boolean anyMore = false;

    /**
     * The order matters here. initHeadView sets userId, mUser and userService, and the later
     * headers and init() depend on all three: loadUserVedio reads mUser's id and the adapter
     * manager is built with mUser. Headers are added with isSelectable false so taps on them are
     * not treated as list item clicks, and their add order is their top-to-bottom order.
     */
    @AfterViews void initViews() {

        setCurrentModuleId("6");

        mContext = this;

        // These two services come from mRestAdapterNew, while userService in initHeadView is
        // created from StarApplication.mRestAdapter.
        homeUserService = StarApplication.mRestAdapterNew.create(HomeUserService.class);
        homePageInfoService = StarApplication.mRestAdapterNew.create(HomePageInfoService.class);

        View head = initHeadView();
        mListView.addHeaderView(head,null,false);

        View headForContribution = initHeadViewForContribution();
        mListView.addHeaderView(headForContribution,null,false);

        View headForLive = initHeadViewForLive();
        mListView.addHeaderView(headForLive,null,false);

        View headForVideo = initHeadViewForVideo();
        mListView.addHeaderView(headForVideo,null,false);

        init();

        // Initializes the share SDK before the share entry of the popup menu can call ShareUtils.
        ShareSDK.initSDK(this);

    }

    /**
     * Reads the id and the live-origin flag from the intent. With no id it calls finish and
     * returns null. Otherwise it builds the banner sized to the computed background height and
     * starts the user info and coin requests. On the viewer's own profile it also sets isMine and
     * wires the avatar and background for self-editing.
     */
    private View initHeadView() {
        userId = getIntent().getIntExtra("user_id", -1);
        isFromLive = getIntent().getBooleanExtra("isFromLive", false);
        RelativeLayout header = null;
        if (userId == -1) {
            finish();
        } else {
            header = (RelativeLayout) View.inflate(HomepageNewActivity.this, R.layout.moments_list_header, null);
            bgView = (ImageView) header.findViewById(R.id.iv_moment_header_bg);
            // An empty tag marks that no custom background is shown yet. updateBg replaces it with
            // the loaded URL, and onResume compares it with the session's background.
            bgView.setTag("");
            ViewGroup.LayoutParams bgParam = bgView.getLayoutParams();
            bgParam.height = ViewUtils.getMomentHeaderBgHeiht(this);
            bgView.setLayoutParams(bgParam);
            ivMomentBg = (ImageView) header.findViewById(R.id.iv_moment_bg);
            ivMomentBg.setLayoutParams(bgParam);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The height is then overridden so the
            // header is exactly as tall as its background image.
            AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(-1,-2);
            headerParam.height = bgParam.height;
            header.setLayoutParams(headerParam);

            userNameView = (UserNameView) header.findViewById(R.id.user_name_view);
            tvPopularity = (TextView) header.findViewById(R.id.tv_popularity);
            tvFans = (TextView) header.findViewById(R.id.tv_fans);
            userService = StarApplication.mRestAdapter.create(UserService.class);
            mUser = new UserBean();
            mUser.setId(userId);
            // First user info request; the bare mUser built just above lets other code use the id
            // before this returns.
            loadUserInfo(userId);

            bgView = (ImageView) header.findViewById(R.id.iv_moment_header_bg);
            bgView.setTag("");
            avatarView = (UserAvatarView) header.findViewById(R.id.iv_user_avatar);
            // Routes to onClick's iv_user_avatar case (avatarDialog); for the viewer's own profile
            // the listener below replaces it.
            avatarView.setOnClickListener(this);
            tvCoin = (TextView) header.findViewById(R.id.tv_coin);
            loadConsume();
            if (userId == SessionManager.getmInstance(HomepageNewActivity.this).getID()) {
                isMine = true;

                // Uses the session's avatar rather than mUserInfo, so the viewer's own avatar can
                // be enlarged before the info request finishes.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SessionManager session = SessionManager.getmInstance(getApplicationContext());
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(session.getUser().getAvatar());
                        ImageDialog dialog = new ImageDialog(HomepageNewActivity.this, arrayList, 0);
                        dialog.show();

                    }
                });
                bgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChangePopup(v);
                    }
                });
            } else {
                loadUserInfo(userId);
            }
        }
        return header;
    }

    /**
     * Fetches the total coins this user has sent and shows it as "送出" followed by the count. The
     * views are only touched on success.
     */
    private void loadConsume() {
        UserService service = StarApplication.mRestAdapterNew.create(UserService.class);
        service.getConsumeCoin(userId, new ServiceResult<UserService.ConsumeCoin>(this) {
            @Override
            public void success(UserService.ConsumeCoin consumeCoin) {
                super.success(consumeCoin);
                tvCoin.setText("送出" + consumeCoin.coin);
            }
        });
    }

    /**
     * Builds the contributor header, requests page 0 of the board, and routes taps on the whole
     * row to onClick, which opens ContributionActivity_.
     */
    private View initHeadViewForContribution() {
        headerForContribution = (LinearLayout) View.inflate(HomepageNewActivity.this, R.layout.moments_list_header_contribution, null);
        rllyContribution = (RelativeLayout) headerForContribution.findViewById(R.id.rlly_contribution);
        rllyContribution.setOnClickListener(this);
        usepopularity1 = (UserAvatarView) headerForContribution.findViewById(R.id.uav_popularity1);
        usepopularity2 = (UserAvatarView) headerForContribution.findViewById(R.id.uav_popularity2);
        usepopularity3 = (UserAvatarView) headerForContribution.findViewById(R.id.uav_popularity3);
        llyContribute = (LinearLayout) headerForContribution.findViewById(R.id.lly_contribute);
        loadContributedBoard(userId,0);
        return headerForContribution;
    }

    /**
     * Fills up to three avatar slots in rank order and keeps the full list in userBeanNewList. For
     * example, a two-entry response fills slots 1 and 2 and leaves slot 3 as the layout defines
     * it. An empty list changes no slot, and a null response leaves the field untouched.
     */
    private void loadContributedBoard(int id,int page) {
        UserService service = StarApplication.mRestAdapterNew.create(UserService.class);
        service.getContributedBoard(id, page, new ServiceResult<ArrayList<UserBeanNew>>(this) {

            @Override
            public void success(ArrayList<UserBeanNew> userBeanNews) {
                super.success(userBeanNews);
                if (userBeanNews != null) {
                    userBeanNewList = userBeanNews;
                    if (userBeanNews.size() >= 3) {
                        usepopularity1.setUserBean(userBeanNews.get(0));
                        usepopularity2.setUserBean(userBeanNews.get(1));
                        usepopularity3.setUserBean(userBeanNews.get(2));
                    } else if(userBeanNews.size() == 2){
                        usepopularity1.setUserBean(userBeanNews.get(0));
                        usepopularity2.setUserBean(userBeanNews.get(1));
                    } else if (userBeanNews.size() == 1){
                        usepopularity1.setUserBean(userBeanNews.get(0));
                    }
                }
            }

            @Override
            public void error() {
                super.error();
            }
        });
    }

    /**
     * Reads the id again into a local. The live row is hidden until loadLiveInfo succeeds, so a
     * user with no live session shows no empty box.
     */
    private View initHeadViewForLive() {
        int userId = getIntent().getIntExtra("user_id", -1);
        RelativeLayout rl = null;
        if (userId == -1) {
            finish();
        } else {
            headerForLive = (RelativeLayout) View.inflate(HomepageNewActivity.this, R.layout.moments_list_header_live, null);
            rllyLive = (RelativeLayout) headerForLive.findViewById(R.id.rlly_live);
            llyLive = (LinearLayout) headerForLive.findViewById(R.id.lly_live);
            llyLive.setVisibility(View.GONE);
            ivLiveAvatar = (ImageView) headerForLive.findViewById(R.id.iv_live_avatar);
            tvLiveComment = (TextView) headerForLive.findViewById(R.id.tv_live_comment);
            tvLivePeople = (TextView) headerForLive.findViewById(R.id.tv_live_people);
            tvLiveHeat = (TextView) headerForLive.findViewById(R.id.tv_live_heat);
            // The success callback in loadLiveInfo replaces this listener with one that opens the
            // live session.
            ivLiveAvatar.setOnClickListener(this);
            loadLiveInfo(userId);
            rl = headerForLive;
        }
        return rl;
    }

    /**
     * The video strip is hidden until the response carries at least one video.
     */
    private View initHeadViewForVideo() {
        int userId = getIntent().getIntExtra("user_id", -1);
        LinearLayout rl = null;
        if (userId == -1) {
            finish();
        } else {
            headerVedio = (LinearLayout) View.inflate(HomepageNewActivity.this, R.layout.moments_list_header_vedio, null);
            llyVideo = (LinearLayout) headerVedio.findViewById(R.id.lly_video);
            llyVideo.setVisibility(View.GONE);
            llVideo = (LinearLayout) headerVedio.findViewById(R.id.ll_video);
            tvComment = (TextView) headerVedio.findViewById(R.id.tv_comment);
            loadUserVedio();
            rl = headerVedio;
        }
        return rl;
    }

    /**
     * Depends on mUser already holding the id from initHeadView. anyMore is stored before
     * addVideoItem reads it, and both an empty list and an error keep the strip hidden.
     */
    private void loadUserVedio() {

        homePageInfoService.getVideos(mUser.getId(), new ServiceResult<HomePageInfoService.VideoList>(this) {
            @Override
            public void success(HomePageInfoService.VideoList videoListResultBean) {
                super.success(videoListResultBean);
                List<RecVideo> mRecLiveList = new ArrayList<>();
                List<RecVideo> videos = videoListResultBean.getVideos();
                anyMore = videoListResultBean.isAnyMore();
                if (videos == null || videos.isEmpty() || videos.size() == 0) {
                    llyVideo.setVisibility(View.GONE);
                } else {
                    llyVideo.setVisibility(View.VISIBLE);
                    addVideoItem(videos);
                }
            }

            @Override
            public void error() {
                super.error();
                llyVideo.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Draws at most 11 tiles. Indexes 0 to 9 are thumbnails that open VideoDetailActivity, and
     * index 10, when present, is drawn as a "more" tile that opens HomeVideoMoreActivity_ for this
     * user. For example, 5 videos give 5 thumbnails, while 14 give 10 thumbnails plus a "more"
     * tile. anyMore adds one further "more" tile after the loop.
     */
    private void addVideoItem(List<RecVideo> videoList) {
        int size = 11;
        if (videoList.size() < 11) {
            size = videoList.size();
        }
        for (int i = 0; i < size; i++) {
            // Final so each click listener opens the video of its own tile.
            final RecVideo recVideo = videoList.get(i);
            View item = View.inflate(this, R.layout.homepage_intro_video_item, null);
            if(i < 10){
                ((TextView) item.findViewById(R.id.tv_title)).setText(recVideo.getTitle());
                ImageLoader.loadImage((ImageView) item.findViewById(R.id.iv_img), recVideo.getThumb(),
                        R.drawable.default_image);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsAgent.singleClick("6.13");
                        Intent intent = new Intent(HomepageNewActivity.this, VideoDetailActivity.class);
                        intent.putExtra("vid", recVideo.getVid());
                        startActivity(intent);
                    }
                });
            }else {
                item.findViewById(R.id.tv_title).setVisibility(View.GONE);
                item.findViewById(R.id.im_play).setVisibility(View.GONE);
                item.findViewById(R.id.iv_img).setBackgroundResource(R.drawable.icon_video_more);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomepageNewActivity.this, HomeVideoMoreActivity_.class);
                        intent.putExtra("uid",mUser.getId());
                        startActivity(intent);
                    }
                });
            }
            llVideo.addView(item);
        }
        // A server flag, not the list length, decides this tile, so it can appear even when fewer
        // than 11 videos came back.
        if (anyMore){
            View item = View.inflate(this, R.layout.homepage_intro_video_item, null);
            item.findViewById(R.id.tv_title).setVisibility(View.GONE);
            item.findViewById(R.id.im_play).setVisibility(View.GONE);
            item.findViewById(R.id.iv_img).setBackgroundResource(R.drawable.icon_video_more);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomepageNewActivity.this, HomeVideoMoreActivity_.class);
                    intent.putExtra("uid",mUser.getId());
                    startActivity(intent);
                }
            });
            llVideo.addView(item);
        }
    }

    /**
     * Wires the action bar, the scroll listener and the adapter manager. The manager is built with
     * the bare mUser and receives the full user later through updateUserInfo. A pull from the
     * bottom loads more items and a pull from the top refreshes. Both callbacks stop the spinner
     * whether the load succeeded or failed.
     */
    private void init() {
        initActionMenu();
        mCurrentTab = 0;
        mListView.setOnScrollListener(this);
        mAdapterManager = new HomePageAdapterManager(this, mSwipyRefresh, mUser);
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    mAdapterManager.moreData(new UpdateData.Callback() {
                        @Override
                        public void success(int insertNum) {
                            mSwipyRefresh.setRefreshing(false);
                        }

                        @Override
                        public void failure(int e) {
                            mSwipyRefresh.setRefreshing(false);
                        }
                    });
                } else {
                    mAdapterManager.refreshData(new UpdateData.Callback() {
                        @Override
                        public void success(int insertNum) {
                            mSwipyRefresh.setRefreshing(false);
                        }

                        @Override
                        public void failure(int e) {
                            mSwipyRefresh.setRefreshing(false);
                        }
                    });
                }
            }
        });
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        // Selects page 0 in the adapter manager.
        setListAdapter(mCurrentTab);

        // INVISIBLE keeps the bar's space in the layout until initBottomMenu decides between GONE
        // and VISIBLE.
        mBottomMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * Shared by every loadUserInfo call and only incremented. Failures at counts 0, 1 and 2 each
     * retry, and the next failure at count 3 shows the toast, so one load makes at most four
     * requests.
     */
    private int mRetryTimes;

    /**
     * On a response with a user, it caches that user for the chat library, fills the name,
     * popularity and fans labels, stores mUserInfo, and runs onUserInfoLoaded. A response with no
     * user is ignored without retrying. A failure retries the same id until mRetryTimes passes 2.
     */
    private void loadUserInfo(final int userId) {
        userService.getInfo(userId, new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                if (userInfoHolder != null && userInfoHolder.getUser() != null) {
                    AVUserCacheUtils.cacheUser(userInfoHolder);
                    userNameView.setUserBean(userInfoHolder.getUser());
                    tvPopularity.setText("人气：" + userInfoHolder.getUser().getPopularity());
                    tvFans.setText("粉丝：" + userInfoHolder.getUser().getFans_count());
                    mUserInfo = userInfoHolder;
                    onUserInfoLoaded();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (mRetryTimes > 2) {
                    Utils.showToast(getApplicationContext(), R.string.homepage_load_userinfo_failed);
                } else {
                    mRetryTimes++;
                    loadUserInfo(userId);
                }
            }
        });
    }

    /**
     * Shows the live row only on success. The audience count is floored for display, so 0 or a
     * negative value shows "1" and 37 shows "37". The NO_THIS_ID return code hides the row; any
     * other non-success code leaves it as it is, which is hidden by default.
     */
    private void loadLiveInfo(int userId) {
        homePageInfoService.getHomePageInfoForLive1(userId, new ServiceResult<LiveInfo>(this) {
            @Override
            public void success(final LiveInfo userLiveInfo) {
                super.success(userLiveInfo);
                llyLive.setVisibility(View.VISIBLE);
                StarApplication.mImageLoader.displayImage(userLiveInfo.getAvatar(), ivLiveAvatar, StarApplication.defaultDisplayOptions);
                tvLiveComment.setText(userLiveInfo.getSubject());
                if (userLiveInfo.getAudiences() <= 0) {
                    tvLivePeople.setText("1");
                } else {
                    tvLivePeople.setText("" + userLiveInfo.getAudiences());
                }
                tvLiveHeat.setText("" + userLiveInfo.getPopularity());
                // When this page was opened from a live room, finishing returns to that room
                // rather than stacking a second viewer.
                ivLiveAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFromLive){
                            AnalyticsAgent.singleClick("6.12");
                            LiveAudienceActivity.gotoSee(HomepageNewActivity.this, userLiveInfo);
                        }else {
                            finish();
                        }
                    }
                });
            }

            @Override
            public void otherCode(int returnCode) {
                if (returnCode == ResultCode.NO_THIS_ID) {
                    //没有直播
                    llyLive.setVisibility(View.GONE);
                }
            }

            @Override
            public void error() {
                super.error();
                llyLive.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Set only in initHeadView when the profiled id equals the session's id; it enables the
     * background check in onResume.
     */
    private boolean isMine = false;

    /**
     * Returning from the background picker lands here. Because the tag starts as "", any non-empty
     * session background triggers updateBg on the first resume of the viewer's own profile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isMine) {
            SessionManager session = SessionManager.getmInstance(this);
            if (bgView.getTag() != null && !(session.getMbg().equals(bgView.getTag().toString()))) {
                updateBg(session.getMbg());
            }
        }
    }

    /**
     * Saves the loaded info under "userHolder"; onRestoreInstanceState reads it back under the
     * same key, so the two must stay in step.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putParcelable("userHolder", mUserInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mUserInfo = savedInstanceState.getParcelable("userHolder");
    }

    /**
     * Runs after each successful getInfo. It replaces the bare mUser, refreshes the header, passes
     * user and experience to the adapter manager, builds the bottom menu from the new flags, and
     * loads the custom background only when its URL is non-empty.
     */
    private void onUserInfoLoaded() {
        mUser = mUserInfo.getUser();
        setHeader(mUser);
        mAdapterManager.updateUserInfo(mUser, mUserInfo.getExperience());
        initBottomMenu();
        if (!TextUtils.isEmpty(mUserInfo.getBg())) {
            updateBg(mUserInfo.getBg());
        }
    }

    /**
     * Loads the bitmap asynchronously. On completion it sets the image and stores the loaded URL
     * as the tag, which onResume compares against. A failed or cancelled load leaves the previous
     * image and tag.
     */
    private void updateBg(final String url) {
        StarApplication.mImageLoader.loadImage(url, new ImageLoadingListener() {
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

    /**
     * REQ_SETTING with RESULT_OK rebuilds the header from the session user. Request code 101
     * carries a "moment_position": RESULT_DELETE removes that item, and result code 11 updates its
     * comment and popularity counts. A missing position reads as -1 and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_SETTING && resultCode == Activity.RESULT_OK) {
            UserBean user = SessionManager.getmInstance(getApplicationContext()).getUser();
            setHeader(user);
        } else if(requestCode == 101) {
            if(resultCode == Constant.RESULT_DELETE) {
                int position = data.getIntExtra("moment_position",-1);
                if(position>=0) {
                    mAdapterManager.deleteWeibo(position);
                }
            } else if(resultCode == 11) {
                LogUtil.d("moment","num changed");
                int position = data.getIntExtra("moment_position",-1);
                if(position>=0) {
                    int commentCount = data.getIntExtra("comment_count",-1);
                    int loveCount = data.getIntExtra("popularity_num",-1);
                    mAdapterManager.updateWeiboNum(position,commentCount,loveCount);
                }
            }
        }
    }

    /**
     * Both intro views open IntroActivity_, iv_more opens the popup menu, and layout_title
     * finishes the page; all are dispatched through onClick.
     */
    private void initActionMenu() {
        actionMenu.findViewById(R.id.lly_intro).setOnClickListener(this);
        actionMenu.findViewById(R.id.iv_intro).setOnClickListener(this);
        actionMenu.findViewById(R.id.iv_more).setOnClickListener(this);
        actionMenu.findViewById(R.id.layout_title).setOnClickListener(this);
    }

    /**
     * Hidden on the viewer's own profile. Otherwise the icon and text show the follow state, and
     * the container background shows the blacklist state, independently of each other.
     */
    private void initBottomMenu() {
        SessionManager session = SessionManager.getmInstance(getApplicationContext());
        boolean isSelf;
        if (session.getID() == mUser.getId()) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        if (isSelf) {
            mBottomMenu.setVisibility(View.GONE);
        } else {
            mBottomMenu.setVisibility(View.VISIBLE);
            if (mUserInfo.isFriend()) {
                attentionIcon.setImageResource(R.drawable.icon_homepage_check);
                attentionText.setText(R.string.has_attention);
            } else {
                attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
                attentionText.setText(R.string.add_attention);
            }
            if (mUserInfo.isBlacklist()) {
                attentionView.setBackgroundResource(R.drawable.bg_homepage_attention_blacklist);
            } else {
                attentionView.setBackgroundResource(R.drawable.bg_homepage_attention);
            }
        }
    }

    /**
     * Keeps mUserInfo's user and mUser pointing at the same bean so later reads of either agree.
     */
    private void setHeader(UserBean user) {
        if (mUserInfo != null) {
            mUserInfo.setUser(user);
        }
        mUser = user;
        avatarView.setUserBean(user);
        userNameView.setUserBean(user);
    }

    /**
     * Chooses one of three layouts: settings and share for the viewer's own profile;
     * remove-from-blacklist, report and share for a blacklisted user; add-to-blacklist, report and
     * share otherwise. Every button routes to onClick. For another user's profile mUserInfo must
     * be set, which the iv_more case checks first.
     */
    private void showPopupMenu() {
        SessionManager session = SessionManager.getmInstance(getApplicationContext());
        boolean isSelf;
        if (session.getID() == mUser.getId()) {
            isSelf = true;
        } else {
            isSelf = false;
        }

        View popupView;
        if (isSelf) {
            popupView = View.inflate(this, R.layout.homepage_menu_self, null);
            popupView.findViewById(R.id.homepage_menu_setting).setOnClickListener(this);
            popupView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
        } else if (mUserInfo.isBlacklist()) {
            popupView = View.inflate(this, R.layout.homepage_menu_rm_blacklist, null);
            popupView.findViewById(R.id.homepage_menu_rm_blacklist).setOnClickListener(this);
            popupView.findViewById(R.id.homepage_menu_report).setOnClickListener(this);
            popupView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
        } else {
            popupView = View.inflate(this, R.layout.homepage_menu_add_blacklist, null);
            popupView.findViewById(R.id.homepage_menu_add_blacklist).setOnClickListener(this);
            popupView.findViewById(R.id.homepage_menu_report).setOnClickListener(this);
            popupView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
        }
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        // A background drawable lets the focusable, outside-touchable popup be dismissed by
        // touching outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        actionMenu.getLocationOnScreen(location);
        // Right-aligned and just below the bar: for example, a bar at screen y 50 with height 96
        // places the popup's top at 146.
        popupWindow.showAtLocation(actionMenu, Gravity.RIGHT | Gravity.TOP, 0
                , (location[1] + actionMenu.getHeight()));
    }

    /**
     * Only forwards the index; the adapter manager decides what content that page shows.
     */
    private void setListAdapter(int page) {
        mAdapterManager.setPage(page);
    }

    /**
     * Gives the strip two titles and forwards the selected position to setListAdapter; a null
     * strip is skipped.
     */
    private void setTabIndicator(PagerSlidingTabStrip tab, final int mode) {
        if (tab != null) {
            tab.setTextColor(getResources().getColor(R.color.tab_menu_title_normal_color));
            tab.setSelectedTextColor(getResources().getColor(R.color.tab_menu_title_selected_color));
            tab.setTitles(new String[]{getString(R.string.homepage_tab_moment), getString(R.string.homepage_tab_intro)});
            tab.setTabSelectedListener(new PagerSlidingTabStrip.TabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    LogUtil.d("tab","tab selected:" + position);
                    if (mode == TOP_TAB) {
                    } else if (mode == LIST_TAB) {
                    }
                    setListAdapter(position);
                }
            });
        }
    }

    /**
     * Pauses image loading during a fling and resumes it when scrolling stops, so images are not
     * decoded during fast scrolls.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        switch (i) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                StarApplication.mImageLoader.resume();
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                StarApplication.mImageLoader.pause();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }
    }

    /**
     * index is the first visible list position, and position 0 is the banner header. Once the
     * banner has scrolled off, the bar turns black so it stays readable; at the top it is
     * transparent over the banner.
     */
    @Override
    public void onScroll(AbsListView absListView, int index, int i1, int i2) {
        if (index >= 1) {
            actionMenu.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            actionMenu.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Ignored until user info has loaded. An existing follow needs confirmation before it is
     * cancelled, while following happens at once.
     */
    @Click(R.id.layout_attention)
    void onAttentionClicked() {
        if (mUserInfo != null) {
            if (mUserInfo.isFriend()) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(R.string.tip);
                dialog.setMessage(R.string.cancel_attention_dialog);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doCancelAttention();
                    }
                });
                dialog.show();
            } else {
                doAttention();
            }
        }
    }

    /**
     * The picked gift's id and the gift itself are passed on so sendGift can record the purchase.
     */
    @Click(R.id.layout_send_gift)
    void onSendGiftClicked() {
        AnalyticsAgent.singleClick("6.6");
        SendGiftDialog dialog = new SendGiftDialog(this, new SendGiftDialog.onGiftPickListner() {
            @Override
            public void onGiftPicked(GiftBean gift) {
                sendGift(gift.getId(), gift);
            }
        },"6.6.1");
        dialog.show();
    }

    @Click(R.id.layout_send_message)
    void onSendMessageClicked() {
        AnalyticsAgent.singleClick("6.7");
        if (mUserInfo != null) {
            // && binds tighter than ||, so chat opens when isCanChat is set, or when the viewer
            // both follows the user and has given a gift.
            if (mUserInfo.isCanChat() || mUserInfo.isFriend() && mUserInfo.isGiveGift()) {
                AVChatActivity.gotoChatByMenberId(this,mUser.getIm_client_id());
            } else if (!mUserInfo.isGiveGift() && !mUserInfo.isFriend()) {
                Utils.showToast(getApplicationContext(), "很抱歉，还不能私信!\n需要关注并送礼");
            } else if (mUserInfo.isGiveGift() && !mUserInfo.isFriend()) {
                Utils.showToast(getApplicationContext(), "很抱歉，需要关注后才可私信");
            } else if (!mUserInfo.isGiveGift() && mUserInfo.isFriend()) {
                Utils.showToast(getApplicationContext(), "很抱歉，需要送礼后才可私信");
            }
        }
    }

    /**
     * Dispatches by view id for the action bar, the avatar, the contribution row and the popup
     * menu buttons. The popup ids are wired only in showPopupMenu, so popupWindow is set whenever
     * those cases run. The share and report cases leave the popup open.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                if (mUserInfo == null) {
                    Utils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
                } else {
                    showPopupMenu();
                }
                break;
            case R.id.layout_title:
                finish();
                break;
            case R.id.iv_user_avatar:
                avatarDialog();
                break;
            case R.id.lly_intro:
                AnalyticsAgent.singleClick("6.11");
                Intent llyIntroIntent = new Intent(this, IntroActivity_.class);
                llyIntroIntent.putExtra("uid",getIntent().getIntExtra("user_id", -1));
                startActivity(llyIntroIntent);
                break;
            case R.id.iv_intro:
                AnalyticsAgent.singleClick("6.11");
                Intent introIntent = new Intent(this, IntroActivity_.class);
                introIntent.putExtra("uid",getIntent().getIntExtra("user_id", -1));
                startActivity(introIntent);
                break;
            case R.id.rlly_contribution:
                AnalyticsAgent.singleClick("6.14");
                // Passes the profiled id and the user's popularity, widened to long, as the total
                // for the contribution screen.
                startActivity(new Intent(this, ContributionActivity_.class).putExtra("UID",userId)
                        .putExtra("UerTotalPopularity", (long) mUser.getPopularity()));
                break;
            case R.id.homepage_menu_share:
                if (mUserInfo == null) {
                    Utils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
                } else {
                    ShareUtils.showUser(this,mUserInfo.getUser(),SessionManager.getmInstance(this).getID());
                }
                break;
            case R.id.homepage_menu_add_blacklist:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                addToBlackList();
                break;
            case R.id.homepage_menu_report:
                new ReportDialog(this,mUser.getId()).show();
                break;
            case R.id.homepage_menu_rm_blacklist:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                removeFromBlackList();
                break;
            case R.id.homepage_menu_setting:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(this, UserInfoSettingActivity_.class);
                startActivityForResult(intent, REQ_SETTING);
                break;
        }

    }

    /**
     * index is 1-based. The contributor's profile opens only when the list holds at least that
     * many entries; for example, index 3 with two entries does nothing. userBeanNewList must
     * already be loaded.
     */
    private void enterHomePage(int index) {
        if (userBeanNewList.size() >= index) {
            Intent intentLliIntent = new Intent(HomepageNewActivity.this, HomepageNewActivity_.class);
            intentLliIntent.putExtra("user_id", userBeanNewList.get(index - 1).getId());
            startActivity(intentLliIntent);
        }
    }

    /**
     * Shows the loaded user's avatar full screen; nothing happens before user info arrives.
     */
    private void avatarDialog() {
        if (mUserInfo != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(mUserInfo.getUser().getAvatar());
            ImageDialog dialog = new ImageDialog(HomepageNewActivity.this, arrayList, 0);
            dialog.show();
        }
    }

    /**
     * On success it marks the user blacklisted and no longer followed, both locally and in the
     * follow button, deletes the conversation with that user, and sets black_flag 2 on the result
     * intent. On failure it logs and shows a toast, leaving local state unchanged.
     */
    private void addToBlackList() {
        userService.addToBlackList(mUser.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Utils.showToast(HomepageNewActivity.this, R.string.add_to_blacklist_success);
                mUserInfo.setBlacklist(true);
                attentionView.setBackgroundResource(R.drawable.bg_homepage_attention_blacklist);
                attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
                attentionText.setText(R.string.add_attention);
                mUserInfo.setFriend(false);
                ConvManager manager = ConvManager.getInstance(HomepageNewActivity.this);
                manager.deleteConversation(mUser.getId());

                Intent intent = getIntent();
                if (intent != null) {
                    intent.putExtra("black_flag", 2);
                    setResult(Activity.RESULT_FIRST_USER, intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.e("homepage", "add black list error:" + error.getMessage());
                Utils.showToast(HomepageNewActivity.this, R.string.add_to_blacklist_failed);
            }
        });
    }

    /**
     * Clears only the blacklist flag and background; the follow icon and flag keep their current
     * state.
     */
    private void removeFromBlackList() {
        userService.removeFromBlackList(mUser.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Utils.showToast(HomepageNewActivity.this, R.string.rm_from_blacklist_success);
                attentionView.setBackgroundResource(R.drawable.bg_homepage_attention);
                mUserInfo.setBlacklist(false);

                Intent intent = getIntent();
                if (intent != null) {
                    intent.putExtra("black_flag", 2);
                    setResult(Activity.RESULT_FIRST_USER, intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.e("homepage", "remove black list error:" + error.getMessage());
                Utils.showToast(HomepageNewActivity.this, R.string.rm_from_blacklist_failed);
            }
        });
    }

    /**
     * Success marks the user followed and not blacklisted and sets attention_flag 1 for the
     * caller. On failure, 408 and 405 show their own toasts, and 406 gets exactly the same
     * treatment as success. Any other status, or no response at all, shows the generic failure
     * toast.
     */
    private void doAttention() {
        userService.addAttention(mUser.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                AnalyticsAgent.singleClick("6.4");
                Utils.showToast(HomepageNewActivity.this, R.string.add_attention_success);
                attentionIcon.setImageResource(R.drawable.icon_homepage_check);
                attentionText.setText(R.string.has_attention);
                mUserInfo.setFriend(true);
                mUserInfo.setBlacklist(false);
                if (getIntent() != null) {
                    Intent intent = getIntent();
                    intent.putExtra("attention_flag", 1);
                    setResult(Activity.RESULT_FIRST_USER, intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    LogUtil.d("attention", "add attention response code:" + error.getResponse().getStatus());
                    if (error.getResponse().getStatus() == 408) { //被加入到黑名单
                        Utils.showToast(getApplicationContext(), R.string.attention_reject);
                    } else if (error.getResponse().getStatus() == 405) { //已达关注上线
                        Utils.showToast(getApplicationContext(), R.string.attention_max);
                    } else if (error.getResponse().getStatus() == 406) {
                        Utils.showToast(HomepageNewActivity.this, R.string.add_attention_success);
                        attentionIcon.setImageResource(R.drawable.icon_homepage_check);
                        attentionText.setText(R.string.has_attention);
                        mUserInfo.setFriend(true);
                        mUserInfo.setBlacklist(false);
                        if (getIntent() != null) {
                            Intent intent = getIntent();
                            intent.putExtra("attention_flag", 1);
                            setResult(Activity.RESULT_FIRST_USER, intent);
                        }
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.add_attention_failed);
                    }
                } else {
                    Utils.showToast(getApplicationContext(), R.string.add_attention_failed);
                }
            }
        });
    }

    /**
     * Success shows the follow icon again, clears the friend flag, and sets attention_flag 2 for
     * the caller; a failure only shows a toast.
     */
    private void doCancelAttention() {
        userService.cancelAttention(mUser.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                AnalyticsAgent.singleClick("6.5");
                Utils.showToast(HomepageNewActivity.this, R.string.cancel_attention_success);
                attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
                attentionText.setText(R.string.add_attention);
                mUserInfo.setFriend(false);
                if (getIntent() != null) {
                    Intent intent = getIntent();
                    intent.putExtra("attention_flag", 2);
                    setResult(Activity.RESULT_FIRST_USER, intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(getApplicationContext(), R.string.cancel_attention_failed);
            }
        });
    }

    /**
     * On success it reloads user info to refresh the banner numbers and records the purchase with
     * price and quantity 1. It then marks locally that a gift was given and the user is followed,
     * which also enables messaging, and refreshes the gift list. A failed send changes nothing.
     */
    private void sendGift(int commodity_id, final GiftBean giftBean) {
        SendGiftDao dao = new SendGiftDao();
        dao.sendGift(HomepageNewActivity.this, null, mUser.getId(), commodity_id, new RequestCallback() {
            @Override
            public void success() {
                if (mUser != null) {
                    loadUserInfo(userId);
                    AnalyticsAgent.singleClick("6.6.2");
                    AnalyticsAgent.consumption(mUser.getId(),mUser.getType().name(),giftBean.getId(),giftBean.getName(),1,giftBean.getPrice());
                }
                mUserInfo.setGiveGift(true);
                mUserInfo.setFriend(true);
                attentionIcon.setImageResource(R.drawable.icon_homepage_check);
                attentionText.setText(R.string.has_attention);
                mAdapterManager.updateGiftList();
            }

            @Override
            public void falied() {

            }
        });
    }

    /**
     * Sizes the dialog to three quarters of the screen width, for example 810 px on a 1080 px
     * screen. Its button opens PickMomentBgActivity_, and the new background is applied by
     * onResume's tag comparison on return.
     */
    private void showChangePopup(View v) {
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_pick_moment_bg);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewUtils.getScreenWidth(this) * 3 / 4;
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(HomepageNewActivity.this, PickMomentBgActivity_.class));
            }
        });
        dialog.show();
    }

}
