/*
 * Runs the moments feed screen: a pull-to-refresh list of posts under a profile header, with a
 * bottom input bar for commenting on one chosen post. Once the views are bound, initViews fills
 * the blogs list from a JSON cache and then asks for the newest page. Network callbacks and
 * results returned from other screens change that same blogs list, which the adapter renders.
 * showInput stores the target post and reply user in selectedBlog and replyToUserId; sendComment
 * reads them and resetInput clears them. Opening the emoji or gift panel first hides the other
 * panel and the soft keyboard.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.MomentsAdapter2;
import com.ralsania.lib.beans.BlogBean;
import com.ralsania.lib.beans.EventBean;
import com.ralsania.lib.beans.GiftBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.gift.GiftSender;
import com.ralsania.lib.pulltorefresh_and_loadmore.LoadMoreListView;
import com.ralsania.lib.services.BlogService;
import com.ralsania.lib.services.CommentNewService;
import com.ralsania.lib.services.CommentService;
import com.ralsania.lib.services.GiftService;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;
import com.ralsania.lib.user.UserInfoLoader;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

@EActivity(resName = "activity_moment_new")
public class MomentsNewActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    private CommentService commentService;
    private GiftService giftService;
    private CommentNewService commentNewService;
    @ViewById(resName = "list_view")
    ListView listView;
    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;
    @ViewById(resName = "layout_input")
    LinearLayout inputLayout;
    @ViewById(resName = "gift_pan")
    GiftPanel giftPanel;
    @ViewById(resName = "emoji_pan")
    EmojiPanel emojiPanel;
    @ViewById(resName = "iv_conv_emoji")
    ImageView emojiButton;
    @ViewById(resName = "btn_send_text")
    Button sendTextButton;
    @ViewById(resName = "iv_send_gift")
    ImageView giftButton;
    @ViewById(resName = "edt_comment")
    EmoticonsEditText commentEdit;
    @ViewById(resName = "keyboardLayout")
    KeyboardLayout keyboardLayout;

    MomentsAdapter2 adapter;
    List<BlogBean> blogs;
    private BlogService blogService;
    View noMoreView;
    View emptyView;

    private Animation scaleAnimation;
    private UserAvatarView avatarView;
    ImageView headerBgView;
    private ImageView bgView;
    UserNameView userNameView;
    TextView popularityView;
    TextView fansView;

    /**
     * 0 means no particular user is being replied to. showInput sets it, and sendComment sends it
     * with every comment.
     */
    private int replyToUserId = 0;
    private UserBean replyToUser = null;
    /**
     * The post the input bar targets. It is null outside showInput, and sendComment refuses to
     * send while it is null.
     */
    BlogBean selectedBlog = null;
    boolean inputShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service clients are built here, before the layout is bound, so they already exist
        // when initViews starts the first load.
        blogService = StarApplication.apiAdapter.create(BlogService.class);
        commentService = StarApplication.apiAdapter.create(CommentService.class);
        commentNewService = StarApplication.newApiAdapter.create(CommentNewService.class);
        giftService = StarApplication.apiAdapter.create(GiftService.class);
        // onEvent receives EventBean posts only while registered, and onDestroy unregisters so the
        // bus stops delivering to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    void initViews() {
        setPageTag("9");
        setupActionBar();
        // Paints the root layout view white, behind both the list and the input bar.
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View layoutView = contentView.getChildAt(0);
        layoutView.setBackgroundColor(getResources().getColor(R.color.white));
        blogs = new ArrayList<BlogBean>();
        View listHeader = createListHeader();
        // The last argument false makes the header row unselectable, so taps on it are not
        // reported as item clicks.
        listView.addHeaderView(listHeader, null, false);
        // The footer is added now but stays hidden, and loadBlogs(0) hides it again on every
        // reload from the top.
        noMoreView = View.inflate(this,R.layout.moment_no_more,null);
        listView.addFooterView(noMoreView,null,false);
        ScreenUtils2.hideView(noMoreView);

        // The cache is restored before the adapter is built, so the first draw shows the cached
        // posts while the network request runs.
        restoreCachedBlogs();
        adapter = new MomentsAdapter2(this, blogs);
        // This runs after the adapter exists. Earlier calls do nothing because
        // refreshNewReplyBadge skips a null adapter.
        refreshNewReplyBadge();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        ((LoadMoreListView) listView).setLoadMoreListener(new LoadMoreHandler(this));
        // Image loading keeps going during normal scrolls and pauses only while the list is
        // flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
        // Shows the spinner before the first request so the initial load looks like a pull-down
        // refresh.
        refreshLayout.setRefreshing(true);
        loadBlogs(0);
        // Grows a view from 20% to full size around its own centre over 250 ms. The send button
        // and the gift button share this animation.
        scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(250);
        // The input bar stays hidden until showInput opens it for a post.
        inputLayout.setVisibility(View.GONE);
        keyboardLayout.setKeyboardListener(new KeyboardCallback(this));
        setupEmojiPanel();
        setupGiftPanel();
        setupCommentWatcher();
    }

    /**
     * Any EventBean posted on the default bus makes the screen read the stored reply count again.
     */
    public void onEvent(EventBean eb) {
        refreshNewReplyBadge();
    }

    private View createListHeader() {
        RelativeLayout headerView = (RelativeLayout) View.inflate(this,
                R.layout.moments_list_header, null);
        headerBgView = (ImageView) headerView.findViewById(R.id.iv_moment_header_bg);
        // The empty tag gives refreshUserInfo a non-null value to call toString() on when it
        // compares the background URL.
        headerBgView.setTag("");
        headerBgView.setOnClickListener(new HeaderBgClickListener(this));
        ViewGroup.LayoutParams params = headerBgView.getLayoutParams();
        // The same params object goes to both header images so they always have equal height. The
        // root row is then fixed to that height instead of wrapping its content.
        params.height = ScreenUtils2.getHeaderHeight(this);
        headerBgView.setLayoutParams(params);
        bgView = (ImageView) headerView.findViewById(R.id.iv_moment_bg);
        bgView.setLayoutParams(params);
        AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        rootParams.height = params.height;
        headerView.setLayoutParams(rootParams);
        userNameView = (UserNameView) headerView.findViewById(R.id.user_name_view);
        popularityView = (TextView) headerView.findViewById(R.id.tv_popularity);
        fansView = (TextView) headerView.findViewById(R.id.tv_fans);
        UserSession us = UserSession.getInstance(this);
        UserBean user = us.getUser();
        // The avatar is wired only when a user is in session. Otherwise avatarView stays null and
        // refreshUserInfo skips the avatar check.
        if (user != null) {
            avatarView = (UserAvatarView) headerView.findViewById(R.id.iv_user_avatar);
            avatarView.setUser(user);
            avatarView.setOnClickListener(new AvatarClickListener(this));
        }
        LinearLayout headerLayout = (LinearLayout) headerView.findViewById(R.id.lly_coin);
        headerLayout.setVisibility(View.GONE);

        return headerView;
    }

    private void refreshNewReplyBadge() {
        // Uses one preferences file per user. For example, user id 42 reads
        // "com.ralsania.lib.msg_42", and the key new_reply defaults to 0.
        SharedPreferences sp = getSharedPreferences("com.ralsania.lib.msg_" + UserSession.getInstance(this).getUserId(), MODE_PRIVATE);
        int badgeNumber = sp.getInt("new_reply", 0);
        if (adapter != null) {
            // Only a positive count is pushed. A count of 0 leaves the adapter's current value
            // unchanged.
            if (badgeNumber > 0) {
                adapter.setNewReplyCount(badgeNumber);
            }
        }
    }


    private void showBackgroundPicker(View parent) {
        Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_pick_moment_bg);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils2.getScreenWidth(this) * 3 / 4;
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new BgPickerClickListener(this, dialog));
        dialog.show();
    }

    private void loadBlogs(int minId) {
        // A minId of 0 means a reload from the newest post: the footer is hidden and the swipe
        // direction is set back to TOP.
        if (minId == 0) {
            //loading from most recent, hide "no more"
            ScreenUtils2.hideView(noMoreView);
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        }
        // Every request asks for 10 posts, and the callback receives the minId that the request
        // was made with.
        blogService.getBlogs(minId, 10, new BlogsCallback(this, minId));
    }

    private void loadBlogExtras(List<BlogBean> blogList) {
        if (blogList != null && blogList.size() != 0) {
            for (int i = 0; i < blogList.size(); i++) {
                BlogBean blogBean = blogList.get(i);
                if (blogBean.getComments() > 0) {
                    this.loadComments(blogBean);
                }
                if (blogBean.getGifts() > 0) {
                    this.loadGifts(blogBean);
                }
            }
        }
    }

    private void loadComments(BlogBean blog) {
        commentService.getComments(blog.getId(), 0, 50, 1,
                new CommentsCallback(this, blog));
    }

    private void loadGifts(BlogBean blogBean) {
        giftService.getMomentGifts(blogBean.getId(), 0, 50, 1,
                new GiftsCallback(this, blogBean));
    }

    final void refreshFromTop() {
        // Shows the footer and limits the swipe layout to the TOP direction.
        ScreenUtils2.showView(noMoreView);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    private void restoreCachedBlogs() {
        // The key "moments fragment" is shared with saveCachedBlogs.
        String cached = super.readCache("moments fragment");
        if (cached != null) {
            // Gson needs the full generic list type supplied by CachedBlogsType. A raw List type
            // would not produce BlogBean elements.
            List<BlogBean> cachedBlogs = (List<BlogBean>) new Gson().fromJson(cached, new CachedBlogsType(this).getType());
            blogs.addAll(cachedBlogs);
        }
    }

    final void saveCachedBlogs() {
        // An empty list is never written, so an empty result cannot overwrite an earlier cache.
        if (blogs != null && blogs.size() != 0) {
            super.writeCache("moments fragment", new Gson().toJson(blogs));
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Setting DISPLAY_SHOW_CUSTOM alone replaces all other display options, so only the custom
        // view appears in the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_moments);
        View customView = actionBar.getCustomView();
        customView.findViewById(R.id.btn_post).setOnClickListener(new PostMomentClickListener(this));
        customView.findViewById(R.id.layout_back).setOnClickListener(new MomentsBackClickListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume checks the avatar, the header background and the stats again, so changes
        // made on other screens show up on return.
        this.refreshUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("moment", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Request 100 with RESULT_OK reloads the feed from the top and shows the spinner.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refreshLayout.setRefreshing(true);
            this.loadBlogs(0);
        } else if (requestCode == 101) {
            if (resultCode == 10) {
                int momentPosition = data.getIntExtra("moment_position", -1);
                if (momentPosition >= 0 && momentPosition < blogs.size()) {
                    blogs.remove(momentPosition);
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 11) {
                LogUtils.d("moment", "num changed");
                int momentPosition = data.getIntExtra("moment_position", -1);
                if (momentPosition >= 0 && momentPosition < blogs.size()) {
                    BlogBean blog = blogs.get(momentPosition);
                    // A count is applied only when it is above 0. For example, comment_count 3
                    // sets comments to 3, while a missing extra reads as -1 and leaves the old
                    // count.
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshUserInfo() {
        UserSession us = UserSession.getInstance(this);
        // When the avatar view's tag differs from the session avatar, the view is reset and the
        // new URL is stored as its tag so the next resume skips this step. The user's own posts
        // are then patched to match.
        if (avatarView != null && !avatarView.getAvatarTag().equals(us.getAvatar())) {
            avatarView.setUser(us.getUser());
            avatarView.setTag(us.getAvatar());
            updateUserAvatar(us.getUserId(), us.getAvatar());
        }
        // The background image is requested only when the session URL differs from the one stored
        // in headerBgView's tag. BgImageLoadListener receives the result.
        if (headerBgView != null && !us.getMomentBgUrl().equals(headerBgView.getTag().toString())) {
            StarApplication.imageLoader.loadImage(us.getMomentBgUrl(), new BgImageLoadListener(this));
        }

        // Stats are reloaded on every resume, whether or not anything above changed.
        this.loadUserStats(us.getUserId());
    }

    private void updateUserAvatar(int userId, String avatarUrl) {
        boolean changed = false;
        // Rewrites the avatar on every post by this user. The adapter is notified once, and only
        // if at least one post changed.
        for (BlogBean blog : blogs) {
            if (blog.getUser().getId() == userId) {
                blog.getUser().setAvatar(avatarUrl);
                changed = true;
            }
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadUserStats(int id) {
        UserInfoLoader.getInstance().loadUserInfo(id, getApplicationContext(), new UserStatsCallback(this));
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection arg0) {
        // Only a pull from the top reloads the feed. Any other direction is ignored here.
        if (arg0 == SwipyRefreshLayoutDirection.TOP) {
            this.loadBlogs(0);
        }
    }

    /**
     * Example: replying to the post's author uses the generic hint, while replying to another
     * commenter puts that user's nickname in the hint. In both cases replyToUserId becomes that
     * user's id.
     */
    public void showInput(BlogBean blog, UserBean toUser) {
        inputLayout.setVisibility(View.VISIBLE);
        selectedBlog = blog;
        replyToUser = toUser;
        if (toUser == null) {
            LogUtils.log("showInput", "toUser is null");
            replyToUserId = 0;
            commentEdit.setHint(R.string.moment_reply_hint);
        } else {
            replyToUserId = toUser.getId();
            if (toUser.getId() == blog.getUser().getId()) {
                commentEdit.setHint(R.string.moment_reply_hint);
            } else {
                commentEdit.setHint(getString(R.string.reply_hint, toUser.getNickname()));
            }
        }
        showSoftInput();
    }

    private void setupEmojiPanel() {
        emojiPanel.setListener(new EmojiPanelListener(this));
    }

    private void setupGiftPanel() {
        giftPanel.setTrackTag("9.4.1");
        giftPanel.setListener(new GiftPanelListener(this));
    }

    private void setupCommentWatcher() {
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
        commentEdit.setHint(R.string.moment_reply_hint);
    }

    @Click(resName = "iv_conv_emoji")
    void onEmojiClick() {
        EventTracker.track("9.5");
        // Acts as a toggle. While the panel is hidden, a tap opens it and hides the keyboard;
        // while it is shown, a tap closes it and brings the keyboard back.
        if (emojiPanel.getVisibility() == View.GONE) {
            showEmojiPanel();
        } else {
            hideEmojiPanel();
            showSoftInput();
        }
    }

    @Click(resName = "iv_send_gift")
    void onGiftClick() {
        EventTracker.track("9.4");
        showGiftPanel();
    }

    @Click(resName = "btn_send_text")
    void onSendClick() {
        EventTracker.track("9.6");
        sendComment();
    }

    final void showGiftButton() {
        // The guard makes the swap and its animation run only when the gift button is not already
        // showing. showSendButton below follows the same pattern.
        if (giftButton.getVisibility() != View.VISIBLE) {
            sendTextButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.VISIBLE);
            giftButton.startAnimation(scaleAnimation);
        }
    }

    final void showSendButton() {
        if (sendTextButton.getVisibility() != View.VISIBLE) {
            giftButton.setVisibility(View.GONE);
            sendTextButton.setVisibility(View.VISIBLE);
            sendTextButton.startAnimation(scaleAnimation);
        }
    }

    private void showGiftPanel() {
        // Hides the emoji panel and the keyboard first so the gift panel is the only input surface
        // showing.
        if (giftPanel.getVisibility() != View.VISIBLE) {
            hideEmojiPanel();
            hideSoftInput();
            giftPanel.setVisibility(View.VISIBLE);
        }
    }

    final void hideEmojiPanel() {
        if (emojiPanel.getVisibility() != View.GONE) {
            emojiPanel.setVisibility(View.GONE);
            // Puts the emoji icon back, undoing the keyboard icon that showEmojiPanel sets while
            // the panel is open.
            emojiButton.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    final void hideGiftPanel() {
        giftPanel.setVisibility(View.GONE);
    }

    private void showEmojiPanel() {
        if (emojiPanel.getVisibility() != View.VISIBLE) {
            emojiPanel.setVisibility(View.VISIBLE);
            emojiButton.setImageResource(R.drawable.icon_soft_input);
            hideGiftPanel();
            hideSoftInput();
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, or when
        // no view has focus to supply a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showSoftInput() {
        // Focus comes first so the keyboard attaches to commentEdit. toggleSoftInput flips the
        // keyboard's current state rather than forcing it open.
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void sendComment() {
        // Text made only of whitespace is rejected. For example, "  " trims to an empty string and
        // shows the empty-message toast.
        if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            ScreenUtils.showToast(this, R.string.blog_empty_message);
            return;
        }
        if (selectedBlog == null) {
            ScreenUtils.showTextToast(this, "没有选择帖子");
            return;
        }
        // The button is disabled before the request, so further taps are ignored from this point.
        sendTextButton.setEnabled(false);
        UserSession.getInstance(this);
        // The comment is sent trimmed, and replyToUserId is 0 when showInput had no target user.
        commentNewService.sendComment(selectedBlog.getId(),
                commentEdit.getText().toString().trim(), replyToUserId,
                new SendCommentCallback(this, this));
    }


    /**
     * Clearing selectedBlog means a later send is refused until showInput picks a post again.
     */
    final void resetInput() {
        inputLayout.setVisibility(View.GONE);
        hideSoftInput();
        hideGiftPanel();
        hideEmojiPanel();
        replyToUserId = 0;
        replyToUser = null;
        selectedBlog = null;
    }

    private void sendGift(GiftBean gift) {
        if (selectedBlog == null) {
            ScreenUtils.showTextToast(this, "没有选择帖子");
            return;
        }
        new GiftSender().sendGift(this,
                selectedBlog.getId() + "", selectedBlog.getUser().getId(), gift.getId(),
                new SendGiftCallback(this, gift));
    }

    final void onInputDismissed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a panel is open, Back closes it and the input bar, and returns without calling
        // super so the activity stays open. The emoji panel is checked first; the gift panel is
        // handled only when the emoji panel is not visible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                inputLayout.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.icon_btn_emoji);
                return false;
            }
            if (giftPanel.getVisibility() == View.VISIBLE) {
                inputLayout.setVisibility(View.GONE);
                hideGiftPanel();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
