/*
 * Shows one video's detail screen: a Youku player header sized to 16:9 of the screen width, with a
 * tab strip and pager below it holding three fragments (actors, comments, related). onCreate sets
 * the layout and finds the views, then builds the tabs and pager and requests the video detail
 * from VideoService, and last starts the player view initializing. The detail callback fills the
 * thumbnail, the comment count and the Youku id, then calls playVideo, which uses the player
 * stored by onInitializationSuccess. The fullscreen, small-screen, hide and show methods switch
 * the header height between the screen width, the 16:9 value and zero.
 */
package org.rj.stars.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bugtags.library.Bugtags;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.fragments.VideoActorFragment;
import org.rj.stars.fragments.VideoCommentFragment;
import org.rj.stars.fragments.VideoRelatedFragment;
import org.rj.stars.services.VideoService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * 视频详情
 */
public class VideoDetailActivity extends YoukuBasePlayerActivity {
    /**
     * Intent extra key for the numeric video id; the same id is handed to all three fragments and
     * to the detail request.
     */
    public static final String VID = "vid";
    // tabs
    PagerSlidingTabStrip tabs;

    public YoukuPlayerView videoView;

    ImageView ivVideoBack;

    ImageView ivVideo;

    ImageView ivVideoPlay;

    ViewGroup layoutTop;

    View layoutHead;

    ViewPager viewPager;

    private String[] titles;

    /**
     * List order fixes the tab index: 0 actors, 1 comments, 2 related; afterSendGift and
     * updateCommentsCount depend on the comments tab being at index 1.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /**
     * Set by MyAdapter.setPrimaryItem whenever the pager settles on a page, so onKeyDown can offer
     * the back key to the visible fragment first.
     */
    private BaseFragment currentFragment;

    private int vid = 0;

    private MyAdapter myAdapter;

    private int currTab;

    /**
     * 16:9 header height computed in init, e.g. width 1080 gives 1080 * 9 / 16 = 607 after integer
     * division; it is reused to restore the header after fullscreen or hideLayoutHead.
     */
    private int layoutHeadHeight = 0;

    private VideoCommentFragment videoCommentFragment;

    /**
     * Youku video id taken from the detail response; it stays null until that arrives, and
     * playVideo does nothing while it is null.
     */
    public String videoId = null;

    private YoukuPlayer mplayer;

    private int activityHight = 0;

    private int activityWidth = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AnalyticsAgent
        setCurrentModuleId("34");
        // The layout must be set before initView looks up views, and initView must run before
        // init, which uses them.
        setContentView(R.layout.activity_video_detail);
        // Stores false under "video_lock" in the player's preferences before the player view is
        // initialized.
        PreferenceUtil.savePreference(this, "video_lock", false);
        initView();
        init();
        // Initialization reports back through onInitializationSuccess, which adds the plugins and
        // keeps the player for playVideo.
        videoView.initialize(this);
        setPlayerSmall(true);
    }

    void init() {
        titles = new String[3];
        titles[0] = "参演星模";
        // "(-)" is a placeholder until the detail response supplies the real count through
        // updateCommentsCount.
        titles[1] = "评论(-)";
        titles[2] = "相关视频";
        vid = getIntent().getIntExtra(VID, 0);
        currTab = getIntent().getIntExtra("tab", 0);
        fragments.add(VideoActorFragment.getInstance(vid));
        videoCommentFragment = VideoCommentFragment.getInstance(vid);
        fragments.add(videoCommentFragment);
        fragments.add(VideoRelatedFragment.getInstance(vid));
        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        viewPager.setCurrentItem(currTab);
        // A limit equal to the page count (3) keeps every fragment alive off screen, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabs.setViewPager(viewPager);
        tabs.setCurrentTab(currTab);
        // change tab colors
        tabs.setTextColorResource(R.color.tab_menu_title_normal_color);
        tabs.setSelectedTextColorResource(R.color.tab_menu_title_selected_color);

        activityWidth = Utils.getDefaultWidth(this);
        // The chained assignment both sizes the header and remembers the value in
        // layoutHeadHeight.
        layoutHead.getLayoutParams().height = layoutHeadHeight = activityWidth * 9 / 16;

        activityHight = Utils.getDefaultHeight(this);
        getVideoDetail(getIntent().getIntExtra(VID, 0));
        // Must run while the first layout pass is still pending so the listener sees the measured
        // height of layoutTop.
        setViewPagerHeight();
    }

    private void initView() {
        videoView = (YoukuPlayerView) findViewById(R.id.video_view);
        layoutTop = (ViewGroup) findViewById(R.id.layout_top);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.psts);
        ivVideoBack = (ImageView) findViewById(R.id.iv_video_back);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        ivVideoPlay = (ImageView) findViewById(R.id.iv_video_play);
        layoutHead = findViewById(R.id.layout_head);
        ivVideoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }

    /**
     * Switches to the comments tab (index 1) and asks the comment fragment to show its comments.
     */
    public void afterSendGift() {
        viewPager.setCurrentItem(1);
        videoCommentFragment.showComment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when a visible fragment exists and reports that it handled the
        // key; otherwise the player base activity handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null && currentFragment.onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPadHorizontalLayout() {
    }

    @Override
    public void onInitializationSuccess(YoukuPlayer player) {
        addPlugins();
        mplayer = player;
    }

    @Override
    public void onFullscreenListener() {
        // In fullscreen the header height is set to the screen width measured in init.
        layoutHead.getLayoutParams().height = activityWidth;
    }

    @Override
    protected void getFocusBeforeChanged() {
        videoView.requestFocus();
    }

    @Override
    public void onSmallscreenListener() {
        layoutHead.getLayoutParams().height = layoutHeadHeight;
    }

    void setViewPagerHeight() {
        // The listener removes itself on its first call, so the pager height is computed once:
        // screen height minus the top area minus the status bar, e.g. 1920 - 700 - 60 = 1160.
        layoutTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Suppresses the lint API-level warning for removeOnGlobalLayoutListener.
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                layoutTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = layoutTop.getHeight();
                viewPager.getLayoutParams().height = Utils.getDefaultHeight(VideoDetailActivity.this) - height - Utils.getStatusBarHeight(VideoDetailActivity.this);
            }
        });
    }

    /**
     * Serves the prebuilt fragments list and titles array by position, so counts and titles stay
     * in step with the list built in init.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the shown page before delegating, so currentFragment follows every page
            // change.
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    public void updateCommentsCount(int count) {
        // For example, 12 comments gives "评论(12)"; the whole titles array is pushed again so the
        // tab strip redraws.
        titles[1] = String.format("评论(%d)", count);
        tabs.setTitles(titles);
    }

    public void hideLayoutHead() {
        layoutHead.getLayoutParams().height = 0;
    }

    public void showLayoutHead() {
        layoutHead.getLayoutParams().height = layoutHeadHeight;
    }

    /**
     * On success a non-null detail loads the thumbnail, stores the Youku id, updates the comment
     * tab and starts playback; on a NO_THIS_ID code a toast is shown and the screen closes.
     */
    private void getVideoDetail(int vid) {
        VideoService videoService = StarApplication.mRestAdapterNew.create(VideoService.class);
        videoService.detail(vid, new ServiceResult<VideoService.VideoDetail>(this) {
            @Override
            public void success(VideoService.VideoDetail videoDetail) {
                if (videoDetail != null) {
                    StarApplication.mImageLoader.displayImage(videoDetail.videoThumb, ivVideo, StarApplication.defaultDisplayOptions);
                    videoId = videoDetail.videoId;
                    updateCommentsCount(videoDetail.totalCommentCount);
                    playVideo();
                }
            }

            @Override
            public void otherCode(int code) {
                // Base handling runs first, and only NO_THIS_ID additionally closes the activity.
                super.otherCode(code);
                if (ResultCode.NO_THIS_ID == code) {
                    Utils.showToast(VideoDetailActivity.this, org.rj.stars.R.string.video_not_exist);
                    finish();
                }
            }
        });
    }

    void playVideo() {
        if (videoId != null) {
            ivVideo.setVisibility(View.GONE);
            ivVideoPlay.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            mplayer.playVideo(videoId);
        }
    }

    /**
     * 设置当前的集群模块ID
     *
     * @param moduleId 当前的集群模块ID
     */
    public void setCurrentModuleId(String moduleId) {
        // The module id lives in a static field of AnalyticsAgent, so it is shared app-wide and
        // the last caller's value wins.
        AnalyticsAgent.currentModuleId = moduleId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground and forwards the resume to analytics and Bugtags.
        StarApplication.getInstance().setForegound(true);
        AnalyticsAgent.onResume();
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause();
        StarApplication.getInstance().setForegound(false);
        AnalyticsAgent.onPause();
        Bugtags.onPause(this);
    }
}
