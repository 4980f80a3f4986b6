/*
 * Runs the app's five-tab main screen: a ViewPager of fragments driven by a row of tab views,
 * where tapping the middle tab opens a popup menu instead of switching pages. onCreate sends users
 * without a login session to the login flow. Otherwise it builds the tabs, creates or restores the
 * fragments, wires the pager, and starts the chat connection and the live-environment login. Tab
 * highlighting follows currentTab through updateTabSelection, which is called by the page
 * listener, by setupViewPager and by onNewIntent. Red-dot badges on the find, message and mine
 * tabs are refreshed in onStart, on local broadcasts and on EventBus events.
 */
package org.rj.stars.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.avoscloud.leanchatlib.activity.ConversationRecentFragment;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.EventBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserStarBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.fragments.FindFragment;
import org.rj.stars.fragments.HomeContainerFragment;
import org.rj.stars.fragments.MineNewFragment;
import org.rj.stars.im.ConnectionManager;
import org.rj.stars.im.ConvManager;
import org.rj.stars.im.IMHelper;
import org.rj.stars.live.LiveContext;
import org.rj.stars.live.LiveCreateActivity;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.LiveService.LiveInitInfo;
import org.rj.stars.services.UserStarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.utils.AppStartCacheUtil;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LiveGiftUtils;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;
import org.rj.stars.utils.analytics.AnalyticsUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * restoreFragments builds its fragment tags from R.id.viewpager, so the pager must keep this
     * id for restored fragments to be found.
     */
    @ViewById(resName = "viewpager")
    ViewPager viewPager;
    @ViewById(resName = "fly_star")
    FrameLayout flyStarContainer;
    @ViewById(resName = "iv_star_avatar")
    ImageView starAvatar;
    /**
     * Filled asynchronously by ApplyMessageCallback. The click that starts that request reads this
     * field right away, so ApplyStarActivity_ receives the value from any earlier response, or
     * null on the first click.
     */
    UserStarBean userStar;

    /**
     * Index of the page on screen, written by PageChangeListener and onNewIntent.
     */
    int currentTab;
    /**
     * tabViews and the three int arrays below are parallel: entry i of each describes tab i, and
     * all five tabs use the same order.
     */
    private List<RelativeLayout> tabViews;
    private int[] tabTitles;
    private int[] tabIconsUnselected;
    private int[] tabIconsSelected;
    /**
     * One fragment per tab in pager order. TabPagerAdapter reads this list directly, so it must be
     * filled before setupViewPager sets the adapter.
     */
    List<BaseFragment> fragments;
    private ConvManager imManager;
    private IntentFilter messageFilter;
    private TextView mineBadgeView;
    private ImageView messageBadgeView;
    private ImageView findBadgeView;
    /**
     * Static, and each onCreate replaces it with a new thread. connectHandler is public so work
     * can be posted to that thread from outside this class.
     */
    private static HandlerThread connectThread;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    private int accountFlag;
    /**
     * Read from the "tab" extra, defaulting to 0, in onCreate, onResume and onNewIntent.
     */
    private int tabIndex;
    /**
     * Used as a scratch variable by the loop in initTabs; after that loop it refers to the last
     * tab built.
     */
    private RelativeLayout tabView;
    LinearLayout tabMenuContainer;
    private MyPopup liveMenuPopup;
    private RelativeLayout liveButton;
    private boolean isStarUser;
    private LiveService liveService;
    /**
     * Set to true by StartCompleteReceiver and never reset in this class.
     */
    boolean started = false;
    /**
     * Decremented before each live-init request, and a request goes out only while it stays above
     * 0. Starting at 10, the calls see 9, 8 … 1, so there are at most nine requests; the tenth
     * call reaches 0 and sends nothing.
     */
    private int retryCount = 10;
    /**
     * The listeners and receivers are static nested classes that hold this activity, and they call
     * back into its package-private and private members.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);
    private BroadcastReceiver startCompleteReceiver = new StartCompleteReceiver(this);
    public static Handler connectHandler;
    private AppStartCacheUtil startupTasks;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "isWelcome" flag is cleared on every creation, before the login check, so it is
        // cleared even when the user is sent to log in.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isWelcome", false).apply();
        startupTasks = new AppStartCacheUtil(this);
        tabIndex = getIntent().getIntExtra("tab", 0);
        SessionManager userSession = SessionManager.getmInstance(this);
        // Without a login the activity finishes here and none of the setup below runs, which
        // leaves messageFilter, tabs and fragments unset.
        if (!userSession.isLogin()) {
            StarApplication.getInstance().goLogin();
            finish();
        } else {
            // MessageReceiver sends the new_fan action to the mine badge and every other action
            // here to the message badge. The filter is registered in onStart and unregistered in
            // onStop.
            messageFilter = new IntentFilter();
            messageFilter.addAction("org.rj.star.new_unread_message");
            messageFilter.addAction("org.rj.stars.new_gift");
            messageFilter.addAction("org.rj.stars.new_fan");
            messageFilter.addAction("org.rj.stars.new_chat_notice");
            messageFilter.addAction("org.rj.stars.new_esq_notice");
            messageFilter.addAction("org.rj.stars.new_announce_notice");
            // Paired with the unregister in onDestroy; events arrive in onEvent(EventBean).
            EventBus.getDefault().register(this);
            imManager = ConvManager.getInstance(getApplicationContext());
            TIMManager.getInstance().init(StarApplication.getInstance());
            // Must come before initTabs and setupViewPager, which look up views in this layout.
            setContentView(R.layout.activity_main);
            // The pager always opens on page 0 here; the "tab" extra changes the page only in
            // onNewIntent.
            currentTab = 0;
            initTabs();
            // After recreation the FragmentManager already holds the pager's fragments, and
            // FragmentPagerAdapter reuses them by tag instead of calling getItem. The list must
            // point at those same objects, because onActivityResult reaches fragments through it.
            if (savedInstanceState != null) {
                restoreFragments();
            } else {
                initFragments();
            }
            setupViewPager();
            // Clears every notification the app has posted whenever the main screen is created.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            checkUpgrade();
            FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
            agent.sync();
            // "1" is the module id while no popup is open; showLiveMenu switches it to "51" and
            // LiveMenuDismissListener sets it back.
            setCurrentModuleId("1");
            startConnectThread();
            connectIm();
            initLiveService();
            ConnectionManager.getInstance(getApplicationContext()).checkSocket();
            AnalyticsUtils.init(getApplicationContext());
            startStartupTasks();
            // Runs after the fragments exist, since it reads from the fragments list.
            selectCurrentItem();
            // Keeps the first child of the content frame, which is the root of activity_main.
            rootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops every task still queued on connectHandler when the activity is destroyed.
        cancelConnectTasks();
    }

    private void initLiveService() {
        // The service comes from the shared mRestAdapterNew; requestLiveInit then makes the first
        // call, which uses the first of the retries counted by retryCount.
        liveService = StarApplication.mRestAdapterNew.create(LiveService.class);
        requestLiveInit();
    }

    /**
     * Shared retry point for initLiveService, LiveInitCallback.error and a failed loginTim. Every
     * call uses up one count, whether or not it sends a request.
     */
    final void requestLiveInit() {
        retryCount--;
        if (retryCount > 0) {
            liveService.liveInit(0, new LiveInitCallback(this, this));
        }
    }

    /**
     * Stores nothing itself; LiveInitCallback has already copied the credentials into LiveContext.
     * Any exception from setEnv, init or startContext is logged and leads to a fresh credential
     * request through requestLiveInit.
     */
    private void loginTim(LiveInitInfo liveInitInfo) {
        try {
            TIMManager.getInstance().setEnv(0);
            TIMManager.getInstance().init(StarApplication.getInstance());
            int loginResult = StarApplication.getInstance().getQavsdkControl().startContext(liveInitInfo.liveUserId, liveInitInfo.sig);
            LogUtil.d("MainActivity", "login return code:" + loginResult);
        } catch (Exception e) {
            LogUtil.e("MainActivity", e);
            requestLiveInit();
        }
    }

    /**
     * Builds the five tab views into tab_menu_container. Each view's tag holds its index, which
     * TabClickListener reads back.
     */
    private void initTabs() {
        tabTitles = new int[] {
                R.string.tab_menu_home,
                R.string.tab_menu_find,
                R.string.tab_menu_famous,
                R.string.tab_menu_message,
                R.string.tab_menu_mine,
        };
        tabIconsUnselected = new int[] {
                R.drawable.icon_home_unselect, //not selected
                R.drawable.icon_find_unselect, //not selected
                R.drawable.icon_famous_unselect, //not selected
                R.drawable.icon_message_unselect, //not selected
                R.drawable.icon_personal_unselect, //not selected
        };
        tabIconsSelected = new int[] {
                R.drawable.icon_home_select, //selected
                R.drawable.icon_find_select, //selected
                R.drawable.icon_famous_select, //selected
                R.drawable.icon_message_select, //selected
                R.drawable.icon_personal_select, //selected
        };
        tabMenuContainer = (LinearLayout)findViewById(R.id.tab_menu_container);
        tabViews = new ArrayList<RelativeLayout>();
        for (int i = 0; i < tabTitles.length; i++) {
            // The middle tab uses its own tab_live_item layout and gets no title or icon from the
            // arrays; updateTabSelection skips it for the same reason.
            if (i == 2) {
                tabView = (RelativeLayout) View.inflate(this, R.layout.tab_live_item, null);
                UserBean userBean = SessionManager.getmInstance(this).getUser();
                // With no stored user the session is logged out and the method returns with only
                // tabs 0 and 1 added, so the badge views for tabs 3 and 4 stay null.
                if (userBean == null) {
                    StarApplication.getInstance().logout();
                    return;
                }
                // isStarUser decides what showLiveMenu offers: users of type UserType.E get the
                // live entry, and everyone else gets the apply button.
                isStarUser = userBean.getType() == UserType.E;
                if (!isStarUser) {
                    ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_tab_menu_icon);
                } else {
                    ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_tab_menu_icon);
                }
                // Weight 1 on every tab splits the container width equally among the five.
                tabView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            } else {
                tabView = (RelativeLayout) View.inflate(this, R.layout.tab_menu_item, null);
                tabView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                ((ImageView)tabView.findViewById(R.id.iv_tab_menu_icon)).setImageResource(tabIconsUnselected[i]);
                ((TextView)tabView.findViewById(R.id.tv_tab_menu_title)).setText(tabTitles[i]);
            }
            tabView.setOnClickListener(tabClickListener);
            tabView.setTag(i);
            tabMenuContainer.addView(tabView);
            tabViews.add(tabView);
            // Badge views are taken from tab 1 (find, a dot), tab 3 (message, a dot) and tab 4
            // (mine, a text count); other tabs have none.
            if (i == 3) {
                messageBadgeView = (ImageView)tabView.findViewById(R.id.iv_tab_menu_msg);
            } else if (i == 4) {
                mineBadgeView = (TextView) tabView.findViewById(R.id.tv_tab_menu_msg);
            }
            else if (i == 1) {
                findBadgeView = (ImageView) tabView.findViewById(R.id.iv_tab_menu_msg);
            }
        }
    }

    /**
     * Creates five new fragments in tab order. Index 2 holds a second FindFragment: the page
     * behind the live tab, which tab clicks never select but swiping or a "tab" extra of 2 can
     * reach.
     */
    private void initFragments() {
        LogUtil.d("main", "init fragment");
        if (fragments == null) {
            fragments = new ArrayList<BaseFragment>();
        }
        fragments.clear();
        fragments.add(HomeContainerFragment.newInstance());
        fragments.add(FindFragment.newInstance());
        fragments.add(FindFragment.newInstance());
        fragments.add(ConversationRecentFragment.newInstance());
        fragments.add(MineNewFragment.newInstance());
    }

    private void setupViewPager() {
        // A limit of tabTitles.length - 1, which is 4, keeps all five pages attached, so no
        // fragment is torn down when the user switches tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setCurrentItem(currentTab);
        // Called directly because the page listener is attached only on the next line.
        updateTabSelection(currentTab);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * Rebuilds the list from the fragments the FragmentManager restored, using
     * FragmentPagerAdapter's tag format "android:switcher:<pager id>:<position>".
     */
    private void restoreFragments() {
        LogUtil.d("main", "init fragment by tag");
        if (fragments == null) {
            fragments = new ArrayList<BaseFragment>();
        }
        fragments.clear();
        FragmentManager fm = getSupportFragmentManager();

        for (int i = 0; i < tabTitles.length; i++) {
            BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            // If any tag is missing, the whole list is replaced by new instances. For example, if
            // positions 0 and 1 are found but 2 is not, initFragments clears both and adds five
            // fresh fragments.
            if (fragment == null) {
                LogUtil.e("main", "init fragment by tag error");
                initFragments();
                break;
            }
            fragments.add(fragment);
        }
    }

    /**
     * Highlights the tab at index and resets the rest. The live tab at 2 is skipped, and an index
     * outside 0–4 leaves every tab unselected.
     */
    private void updateTabSelection(int index) {
        for (int i = 0; i < tabTitles.length; i++) {
            RelativeLayout tabView = tabViews.get(i);
            if (i == 2) {
                continue;
            }
            TextView textView = (TextView)tabView.findViewById(R.id.tv_tab_menu_title);
            ImageView imageView = (ImageView)tabView.findViewById(R.id.iv_tab_menu_icon);
            if (i == index) {
                textView.setTextColor(getResources().getColor(R.color.tab_menu_title_selected_color));
                imageView.setImageResource(tabIconsSelected[i]);
            } else {
                textView.setTextColor(getResources().getColor(R.color.tab_menu_title_normal_color));
                imageView.setImageResource(tabIconsUnselected[i]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the extra, since onNewIntent may have replaced the intent through setIntent.
        tabIndex = getIntent().getIntExtra("tab", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.rj.stars.ACTION_START_CONTEXT_COMPLETE");
        // Registered here and unregistered in onPause, so the start-complete broadcast is seen
        // only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(startCompleteReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Broadcasts sent while the activity was stopped are not received, because messageReceiver
        // is unregistered in onStop, so the badges are recomputed from stored counts first.
        updateMessageBadge();
        updateMineBadge();
        updateFindBadge();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (startCompleteReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(startCompleteReceiver);
            } catch (Exception e) {
                //donothing
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 2000 ms. A press at 10,000 ms shows the toast and
        // stores the time; a second one at 11,500 ms (1,500 apart) reports analytics and finishes,
        // while one at 12,500 ms shows the toast again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Utils.showToast(getApplicationContext(), R.string.exit_message);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AnalyticsAgent.startOrCloseApp(9);
                AnalyticsUtils.reportData();
                finish();
            }
            // Returning true consumes the back key, so onBackPressed is not reached through this
            // path.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d("main", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Only request code 101 with a result of Constant.RESULT_DELETE or 11 is forwarded, and
        // only to the fragment at index 1. super always runs afterwards for every result.
        if (requestCode == 101 && (resultCode == Constant.RESULT_DELETE || resultCode == 11)) {
            if (fragments.size() > 1 && fragments.get(1) != null) {
                fragments.get(1).onActivityResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The message dot sums the stored "new_esq" and "new_announce" counts with the chat unread
     * count; for example 2 + 1 + 3 gives 6. The null check covers an initTabs that returned early.
     */
    final void updateMessageBadge() {
        LogUtil.d("main", "update message");
        if (messageBadgeView != null) {
            int count = RedDotUtil.getCount(this, "new_esq") + RedDotUtil.getCount(this, "new_announce");
            if (ChatManager.getInstance().getRoomsTable() != null) {
                count += ChatManager.getInstance().getRoomsTable().getUnreadCount();
            }
            RedDotUtil.setView(messageBadgeView, count);
        }
    }

    final void updateMineBadge() {
        LogUtil.d("main", "update mine");
        // Shows the stored "new_fan" count as a number on the mine tab's TextView.
        RedDotUtil.setViewCount(mineBadgeView, RedDotUtil.getCount(this, "new_fan"));
    }

    private void updateFindBadge() {
        LogUtil.d("main", "update find");
        // The find tab shows only a dot, so any positive "new_reply" count, whether 1 or 5, is
        // passed on as 1.
        int count = RedDotUtil.getCount(this, "new_reply");
        if (count > 0) {
            RedDotUtil.setView(findBadgeView, 1);
        } else {
            RedDotUtil.setView(findBadgeView, 0);
        }
    }

    private void connectIm() {
        ChatManager chatManager = ChatManager.getInstance();
        UserBean userBean = SessionManager.getmInstance(StarApplication.getInstance()).getUser();
        // The chat client opens only when the user has a non-empty IM client id; openClient gets
        // no callback.
        if (userBean != null && !TextUtils.isEmpty(userBean.getIm_client_id())) {
            chatManager.setupManagerWithUserId(userBean.getIm_client_id());
            chatManager.openClient(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so the rereads in onResume and elsewhere see its extras.
        setIntent(intent);
        tabIndex = intent.getIntExtra("tab", 0);
        // Updated directly as well: if the pager is already on that page, setCurrentItem fires no
        // onPageSelected.
        updateTabSelection(tabIndex);
        currentTab = tabIndex;
        viewPager.setCurrentItem(currentTab, false);
    }

    /**
     * Builds a new popup on every tap. The module id stays "51" until LiveMenuDismissListener
     * restores "1". Clicks inside the popup go to this activity's onClick, which dispatches them
     * by view id.
     */
    private void showLiveMenu(View anchorView) {
        setCurrentModuleId("51");
        liveMenuPopup = new MyPopup(this);
        View view = View.inflate(this, R.layout.menu_live, null);
        liveButton = (RelativeLayout) view.findViewById(R.id.rlly_live);
        view.findViewById(R.id.rlly_live).setOnClickListener(this);
        // Star users get a clickable live entry and the apply button and triangle are hidden; for
        // other users only the apply button gets a listener.
        if (isStarUser) {
            view.findViewById(R.id.lly_live).setOnClickListener(this);
            view.findViewById(R.id.iv_live_apply).setVisibility(View.GONE);
            view.findViewById(R.id.rly_triangle).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.iv_live_apply).setOnClickListener(this);
        }
        view.findViewById(R.id.lly_comment).setOnClickListener(this);
        liveMenuPopup.setContentView(view);
        liveMenuPopup.setOnDismissListener(new LiveMenuDismissListener(this));
        Rect rect = new Rect();
        anchorView.getGlobalVisibleRect(rect);
        liveMenuPopup.showAtLocation(anchorView, Gravity.CENTER, 0 ,0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the live item inside the popup only closes the menu.
        if (id == R.id.rlly_live) {
            if (liveMenuPopup.isShowing()) {
                liveMenuPopup.dismiss();
            }
        } else if (id == R.id.lly_live) {
            AnalyticsAgent.singleClick("51.1");
            startActivity(new Intent(MainActivity.this, LiveCreateActivity.class));
            liveMenuPopup.dismiss();
        } else if (id == R.id.lly_comment) {
            AnalyticsAgent.singleClick("51.2");
            Intent intent = new Intent(MainActivity.this, PostActivity_.class);
            intent.putExtra("isFromXmq", false);
            startActivity(intent);
            liveMenuPopup.dismiss();
        } else if(id == R.id.iv_live_apply){
            AnalyticsAgent.singleClick("5.4");
            UserStarService userStarService = StarApplication.mRestAdapterNew.create(UserStarService.class);
            userStarService.getApplyMessage(new ApplyMessageCallback(MainActivity.this, MainActivity.this));
            UserBean userBean = SessionManager.getmInstance(MainActivity.this).getUser();
            String local_city = userBean.getLocal_city();
            if (TextUtils.isEmpty(local_city)) {
                showApplyStarDialog(MainActivity.this);
            }else {
                Intent intent = new Intent(MainActivity.this,ApplyStarActivity_.class);
                intent.putExtra("userStar", userStar);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startStartupTasks() {
        runStartupTask();
    }

    /**
     * Caches the share template through AppStartCacheUtil and calls LiveGiftUtils.getInstance with
     * this activity.
     */
    private void runStartupTask() {
        startupTasks.setCacheShareTpl();
        LiveGiftUtils.getInstance(this);
    }

    private void selectCurrentItem() {
        // A "currentItem" extra of -1, the default, means no sub-page was requested.
        int currentItem = getIntent().getIntExtra("currentItem", -1);
        try {
            if (fragments != null && fragments.size() > 0 && currentItem != -1) {
                // Works only when tabIndex is 0, the HomeContainerFragment slot. For any other tab
                // the cast throws and is logged here, and setCurrentItem is not reached.
                HomeContainerFragment firstFragment = (HomeContainerFragment) fragments.get(tabIndex);
                HomeContainerFragment.setCurrentItem(currentItem);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "init by viewPager failed!!!", e);
        }
    }

    /**
     * Starts a new background-priority thread and points the static connectHandler at its looper,
     * replacing any handler from an earlier instance.
     */
    private void startConnectThread() {
        connectThread = new HandlerThread("LeanCloudConnect", Process.THREAD_PRIORITY_BACKGROUND);
        connectThread.start();
        connectHandler = new Handler(connectThread.getLooper());
    }

    private void cancelConnectTasks() {
        if (connectHandler != null) {
            // A null token removes every pending callback and message from the handler.
            connectHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Any EventBean, whatever its contents, refreshes the find badge.
     */
    public void onEvent(EventBean eventBean) {
        updateFindBadge();
    }

    private void checkUpgrade() {
        UmengUpdateAgent.update(this);
    }

    /**
     * The "ignore_version" setting holds a JSON array of strings. The result is true only if the
     * array contains version; an empty setting, a null parse result or a parse error all give
     * false.
     */
    final boolean isVersionIgnored(String version) {
        try {
            Gson gson = new Gson();
            String temp = getSharedPreferences("settings", 0).getString("ignore_version", "");
            if (!temp.isEmpty()) {
                Type type = new IgnoreVersionTypeToken(this).getType();
                List<String> ignoreVersion = gson.fromJson(temp, type);
                if (ignoreVersion != null && ignoreVersion.contains(version)) return true;
            }
        } catch (Exception e) {
            LogUtil.e("MainActivity", "isIgnore error !!!");
        }

        return false;
    }

    /**
     * The dialog's positive button leads to openUserInfoSettings. Any failure while showing it is
     * logged and the dialog is dropped.
     */
    private void showApplyStarDialog(Context context) {
        if (context != null) {
            try {
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setTitle(R.string.homepage_apply_star_dialog_title);
                dialog.setPositiveListener(new ApplyStarDialogListener(this));
                dialog.show();
            } catch (Exception e) {
                Log.e("MineFragment", "showDialog failed!!!", e);
            }
        }
    }

    final void openUserInfoSettings() {
        AnalyticsAgent.singleClick("5.7");
        Intent intent = new Intent(MainActivity.this, UserInfoSettingActivity_.class);
        startActivity(intent);
    }

    /**
     * Reads the index from the tag set in initTabs. Tab 2 shows the live popup anchored to the
     * tapped view; any other tab switches the pager without animation, and PageChangeListener then
     * updates the highlight.
     */
    private static class TabClickListener implements View.OnClickListener {
        private final MainActivity activity;

        TabClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index == 2) {
                activity.showLiveMenu(v);
            } else {
                activity.viewPager.setCurrentItem(index, false);
            }
        }
    }

    private static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final MainActivity activity;

        PageChangeListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Tab analytics are 1-based, so page 0 is reported as "1".
            activity.currentTab = position;
            activity.updateTabSelection(position);
            AnalyticsAgent.tabClick(String.valueOf(position + 1));
        }
    }

    /**
     * Serves the prebuilt fragments list. FragmentPagerAdapter calls getItem only for positions
     * that have no fragment under its tag yet.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final MainActivity activity;

        TabPagerAdapter(MainActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            return activity.fragments.get(position);
        }

        @Override
        public int getCount() {
            return activity.fragments.size();
        }
    }

    /** 新消息、礼物、粉丝、通知的广播：刷新对应的红点 */
    private static class MessageReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        MessageReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // new_fan updates the mine badge; every other action in messageFilter updates the
            // message badge.
            if ("org.rj.stars.new_fan".equals(intent.getAction())) {
                activity.updateMineBadge();
            } else {
                activity.updateMessageBadge();
            }
        }
    }

    /** 直播环境启动完成 */
    private static class StartCompleteReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        StartCompleteReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records that the start-complete broadcast arrived.
            activity.started = true;
        }
    }

    /** 取直播账号后登录直播环境，失败时重试 */
    private static class LiveInitCallback extends ServiceResult<LiveInitInfo> {
        private final MainActivity activity;

        LiveInitCallback(Context context, MainActivity activity) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void success(LiveInitInfo info) {
            // The credentials are stored in the static LiveContext fields before login, so they
            // are kept even if loginTim fails.
            LiveContext.liveUserId = info.liveUserId;
            LiveContext.sig = info.sig;
            activity.loginTim(info);
        }

        @Override
        public void error() {
            // Retries through requestLiveInit, so failures end once retryCount reaches 0.
            activity.requestLiveInit();
        }
    }

    private static class ApplyMessageCallback extends ServiceResult<UserStarBean> {
        private final MainActivity activity;

        ApplyMessageCallback(Context context, MainActivity activity) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void success(UserStarBean userStarBean) {
            // Holds the response for the next tap on the apply button.
            activity.userStar = userStarBean;
        }
    }

    private static class LiveMenuDismissListener implements PopupWindow.OnDismissListener {
        private final MainActivity activity;

        LiveMenuDismissListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            // Restores the module id that showLiveMenu changed to "51".
            activity.setCurrentModuleId("1");
        }
    }

    private static class ApplyStarDialogListener implements View.OnClickListener {
        private final MainActivity activity;

        ApplyStarDialogListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openUserInfoSettings();
        }
    }

    /**
     * The subclass captures the List<String> type for Gson in isVersionIgnored; the activity
     * parameter is ignored.
     */
    private static class IgnoreVersionTypeToken extends TypeToken<List<String>> {
        IgnoreVersionTypeToken(MainActivity activity) {
        }
    }
}
