/*
 * Shows banner items in a ViewPager with indicator dots and advances them automatically every 3
 * seconds while the fragment is resumed. The host passes the items to showData(List) and may pass
 * a SwipyRefreshLayout, which is disabled while the user drags a banner. A background
 * SlideShowTask sends the next index through a Handler, which changes the page. Touching the pager
 * pauses it through isContinue, and focusCurIndex is shared between the task and the page
 * listener. Tapping a banner opens a screen chosen by its focus type and then records the click
 * under moduleId.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.HomeWebViewActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.adapters.ViewPagerAdapter;
import org.rj.stars.beans.Focus;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_focus)
public class FocusFragment extends BaseFragment {

    @ViewById(R.id.vp_focus)
    ViewPager vpFocus;
    @ViewById(R.id.layout_dot)
    ViewGroup layoutDot;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.layout_content)
    ViewGroup layoutContent;

    private ViewPagerAdapter viewPagerAdapter = null;
    private List<View> advPics = new ArrayList<>(); // banner集合
    private List<Focus> focusList = null;
    /**
     * Indicator dots, one per banner; they are only built when there is more than one banner and
     * stay null otherwise.
     */
    private ImageView[] imageViews = null;
    /**
     * Atomic because the executor thread and the UI thread both write it.
     */
    private AtomicInteger focusCurIndex = new AtomicInteger(0);
    private boolean isContinue = true;
    private SwipyRefreshLayout refreshLayout;
    private String moduleId;

    /**
     * moduleId is only used as the analytics key when a banner is tapped.
     */
    public static FocusFragment getInstance(String moduleId) {
        FocusFragment focusFragment = new FocusFragment_();
        focusFragment.moduleId = moduleId;
        return focusFragment;
    }

    public void setRefreshLayout(SwipyRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @AfterViews
    void init() {
        viewPagerAdapter = new ViewPagerAdapter(advPics);
        vpFocus.setAdapter(viewPagerAdapter);
        vpFocus.setOnPageChangeListener(new GuidePageChangeListener());
        // Returning false lets the ViewPager still receive and handle the swipe.
        vpFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        //手指按住时暂停自动轮播
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
        // Loading state until showData decides between banners and the empty view.
        emptyView.setVisibility(View.VISIBLE);
        layoutContent.setVisibility(View.GONE);
        emptyView.showLoading();

        // Items passed in before the views were bound are drawn here; otherwise the empty state is
        // shown.
        showData();
    }

    private void showData() {
        if (focusList == null || focusList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
            emptyView.showEmpty();
            return;
        }
        emptyView.setVisibility(View.GONE);
        layoutContent.setVisibility(View.VISIBLE);
        // Cleared first so that repeated calls do not stack duplicate banners.
        advPics.clear();

        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        for (int i = 0; i < focusList.size(); i++) {
            Focus focus = focusList.get(i);
            View view = mInflater.inflate(R.layout.item_focus, null);
            ImageView img = (ImageView) view.findViewById(R.id.iv);
            StarApplication.mImageLoader.displayImage(focus.getPicUrl(), img, StarApplication.defaultDisplayOptions);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(focus.getIntroduction());
            view.setOnClickListener(new FocusClickListener(focus));
            advPics.add(view);
        }
        viewPagerAdapter.notifyDataSetChanged();

        layoutDot.removeAllViews();
        // Each dot is 15×15 px with 10 px on each side; the first one starts selected to match
        // page 0.
        if (focusList.size() > 1) {
            imageViews = new ImageView[advPics.size()];
            for (int i = 0; i < advPics.size(); i++) {
                ImageView imageView = new ImageView(mActivity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
                layoutParams.setMargins(10, 0, 10, 0);
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.icon_point_select);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.icon_point_unselect);
                }
                layoutDot.addView(imageViews[i]);
            }
        }
    }

    /**
     * A null or empty list is ignored, so the current banners stay; if the fragment is not
     * attached yet, the list is only stored for init to draw.
     */
    public void showData(List<Focus> focusList) {
        if (focusList == null || focusList.size() == 0) {
            return;
        }
        this.focusList = focusList;
        if (isAdded()) {
            showData();
        }
    }

    private void playFocus() {
        if (focusList != null && focusList.size() > 1) {
            // A new executor is made on each resume: the first run is immediate and later runs
            // come 3 s after the previous run ends.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleWithFixedDelay(new SlideShowTask(), 0, 3, TimeUnit.SECONDS);
        }
    }

    private void stopFocus() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            // Shutdown lets a running task finish but schedules no more runs.
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopFocus();
    }

    private ScheduledExecutorService scheduledExecutorService;

    //配置任务，每隔3秒更新广告
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            synchronized (vpFocus) {
                if (isContinue) {
                    Message message = handler.obtainMessage();
                    message.what = Constant.HANDLER_VIDEO_FOCUS;
                    // Sends the current index, then advances and wraps; with 3 banners it sends 0,
                    // 1, 2, and then 3 exceeds 2 and becomes 3 − 3 = 0.
                    message.arg1 = focusCurIndex.get();
                    handler.sendMessage(message);
                    focusCurIndex.incrementAndGet();
                    if (focusCurIndex.get() > imageViews.length - 1) {
                        focusCurIndex.getAndAdd(-imageViews.length);
                    }
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so setCurrentItem runs there
     * and not on the executor thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.HANDLER_VIDEO_FOCUS:
                    vpFocus.setCurrentItem(msg.arg1, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Scroll states are 1 for dragging, 2 for settling and 0 for idle; pull-to-refresh is off from
     * the start of a drag until it settles.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        int preState = 0;
        int curPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == 1 && refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }
            if (state == 2 && refreshLayout != null) {
                refreshLayout.setEnabled(true);
            }
            // A drag that ends idle still on the first page jumps to the last page, and one on the
            // last page jumps to the first; with 3 pages, dragging past page 2 goes back to 0.
            if (preState == 1 && state == 0 && curPage == 0 && imageViews != null && imageViews.length > 1) {
                vpFocus.setCurrentItem(imageViews.length - 1, true);
            }
            if (preState == 1 && state == 0 && imageViews != null && curPage == imageViews.length - 1) {
                vpFocus.setCurrentItem(0, true);
            }
            preState = state;
        }

        @Override
        public void onPageScrolled(int position, float v, int i1) {
            // Tracks the page the scroll is currently based on, which the wrap-around check above
            // reads.
            curPage = position;
        }

        @Override
        public void onPageSelected(int position) {
            // The slideshow carries on from the page the user picked.
            focusCurIndex.getAndSet(position);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.icon_point_select);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.icon_point_unselect);
                }
            }
        }
    }

    private class FocusClickListener implements View.OnClickListener {
        private Focus focus;

        public FocusClickListener(Focus focus) {
            this.focus = focus;
        }

        @Override
        public void onClick(View v) {
            if (focus != null) {
                // Type 3 and unknown types fall to the default case, which shows a toast and opens
                // the banner picture in an ImageDialog.
                switch (focus.getFocusType()) {
                    case 0://用户引导
                        Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
                        intent.putExtra("user_id", focus.getBizId());
                        startActivity(intent);
                        break;
                    case 1://视频引导
                        intent = new Intent(mActivity, VideoDetailActivity.class);
                        intent.putExtra("vid", focus.getBizId());
                        startActivity(intent);
                        break;
                    case 2://活动引导
                        new AnnounceItemClickListener((BaseActivity) mActivity, focus.getBizId()).onClick(v);
                        break;
                    case 4://H5页面
                        intent = new Intent(mActivity, HomeWebViewActivity_.class);
                        intent.putExtra("url", focus.getWebUrl());
                        startActivity(intent);
                        break;
                    case 5://外部浏览器
                        Uri uri = Uri.parse(focus.getWebUrl());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    default:
                        Utils.showToast(mActivity, "请升级版本");
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(focus.getPicUrl());
                        ImageDialog imageDialog = new ImageDialog(mActivity, imageList, 0);
                        imageDialog.show();
                        break;
                }
                // Recorded for every non-null banner tap, including the default case.
                AnalyticsAgent.singleClick(moduleId);
            }
        }
    }
}
