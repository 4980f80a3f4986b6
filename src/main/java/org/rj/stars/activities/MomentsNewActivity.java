/*
 * Shows a paged feed of moments (BlogBean) under a profile header, with an inline bar for
 * commenting on or sending a gift to one moment. onCreate builds the Retrofit services; init, run
 * once the views are bound, shows the cached list at once and then fetches the first page with
 * getBlogs(0). Each loaded page starts per-blog comment and gift requests. A pull from the top
 * reloads the feed, and a pull from the bottom pages on from the last blog's id. showInput stores
 * the target blog and user in the reply fields that postComment and sendGift read, and hideAll
 * clears them; onResume refreshes the header from the session and the server.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.MomentsNewAdapter;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.CommentGiftBean;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.SentGift;
import org.rj.stars.beans.UserBean;
import org.rj.stars.dao.SendGiftDao;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.fragments.MomentsFragment;
import org.rj.stars.fragments.MomentsFragment_;
import org.rj.stars.interfaces.RequestCallback;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.CommentService;
import org.rj.stars.services.GiftService;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.GiftPan;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 新版展示Moment  MomentsFragment
 */
@EActivity(R.layout.activity_moment_new)
public class MomentsNewActivity extends BaseActivity
        implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.list_view)
    ListView listView;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    @ViewById(R.id.emoji_pan)
    EmojiPan mEmojiPan;
    @ViewById(R.id.gift_pan)
    GiftPan mGiftPan;
    @ViewById(R.id.iv_conv_emoji)
    ImageView mEmojiView;
    @ViewById(R.id.iv_send_gift)
    ImageView mSendGift;
    @ViewById(R.id.btn_send_text)
    Button mSendBtn;
    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;
    @ViewById(R.id.edt_comment)
    EmoticonsEditText commentEdit;
    @ViewById(R.id.layout_input)
    LinearLayout layoutInput;

    /**
     * Header views looked up in initHeadView; avatarView stays null when the session has no user,
     * and updateInfo checks for that.
     */
    private UserNameView userNameView;
    private TextView tvPopularity;
    private TextView tvFans;
    private UserAvatarView avatarView;
    private ImageView bgView;
    private ImageView ivMomentBg;

    /**
     * One scale animation shared by the send button and the gift button, built in init.
     */
    private Animation scaleAnim;

    /**
     * emptyView is inflated the first time an empty first page arrives and reused after that;
     * noMoreView is a permanent footer that is only shown or hidden.
     */
    private View emptyView;
    private View noMoreView;
    private MomentsNewAdapter adapter;

    private BlogService blogService;
    private CommentService commentService;
    private GiftService giftService;
    /**
     * Backing list handed to the adapter; the code changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<BlogBean> blogBeans;

    private int replyUserId = 0;  //回复某人时评论者ID,默认为0，表示对帖子添加评论
    /**
     * Reply target set by showInput and cleared by hideAll; postComment and sendGift refuse to
     * send while replyBlog is null.
     */
    private UserBean replyUser = null;
    private BlogBean replyBlog = null; //所回复的帖子

    /**
     * True while emptyView is attached as a footer, so it is added only once and removed only when
     * present.
     */
    private boolean hasEmpty = false;

    /**
     * Returns a new generated MomentsFragment_ instance; it does not use this activity's state.
     */
    public static MomentsFragment newInstance() {
        MomentsFragment fragment = new MomentsFragment_();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Service proxies are created once per activity from the shared RestAdapter; view work
        // waits for init because injected views are not bound yet.
        blogService = StarApplication.mRestAdapter.create(BlogService.class);
        commentService = StarApplication.mRestAdapter.create(CommentService.class);
        giftService = StarApplication.mRestAdapter.create(GiftService.class);
    }


    @AfterViews
    void init() {
        setCurrentModuleId("9");
        initActionBar();
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        // Paints the root of the inflated layout (first child of the content frame) white.
        contentView.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.white));
        blogBeans = new ArrayList<>();
        View header = initHeadView();
        // Header and footer are added before setAdapter, which older platform versions require;
        // isSelectable false keeps them from producing item clicks.
        listView.addHeaderView(header, null, false);
        noMoreView = View.inflate(this, R.layout.moment_no_more, null);
        listView.addFooterView(noMoreView, null, false);
        // The "no more" footer stays hidden until a short or empty page arrives.
        ViewUtils.hideNomoreView(noMoreView);

        // Fills blogBeans from saved JSON before the adapter is built, so the cached feed shows
        // while the first network page loads and later replaces it.
        loadCache();
        adapter = new MomentsNewAdapter(this, blogBeans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        // Image loading keeps running during a normal scroll and pauses only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
        refreshLayout.setRefreshing(true);
        // Spinner first, then the first page; its result clears and replaces the cached items.
        getBlogs(0);
        // Grows from 20% to full size about the view's centre, over 250 ms.
        scaleAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(250);
        // The input bar stays hidden until showInput opens it for a chosen moment.
        layoutInput.setVisibility(View.GONE);
        contentLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener(){

            @Override
            public void onKeyBoardStateChange(int state) {
                // -2: keyboard hidden, -3: keyboard shown
                if (state == -2 && mEmojiPan.getVisibility() == View.GONE && mGiftPan.getVisibility() == View.GONE) {
                    commentEdit.setText("");
                    hideAll();
                }
                // A keyboard appearing closes both pans so only one input surface is shown at a
                // time.
                if (state == -3) {
                    LogUtil.d("detail", "key board show");
                    hideEmojiPan();
                    hideGiftPan();
                }
            }
        });
        initEmojiPan();
        initGiftPan();
        setSoftKeyListener();
    }

    private View initHeadView() {

        RelativeLayout header = (RelativeLayout) View.inflate(this, R.layout.moments_list_header, null);
        bgView = (ImageView) header.findViewById(R.id.iv_moment_header_bg);
        // The tag holds the URL of the background on show; it starts empty so updateInfo loads a
        // non-empty session background on the first resume.
        bgView.setTag("");
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePopup(v);
            }
        });
        ViewGroup.LayoutParams bgParam = bgView.getLayoutParams();
        // Both background images and the header itself share one height from ViewUtils; the header
        // needs AbsListView.LayoutParams because it is a ListView child.
        bgParam.height = ViewUtils.getMomentHeaderBgHeiht(this);
        bgView.setLayoutParams(bgParam);

        ivMomentBg = (ImageView) header.findViewById(R.id.iv_moment_bg);
        ivMomentBg.setLayoutParams(bgParam);
        AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParam.height = bgParam.height;
        header.setLayoutParams(headerParam);

        userNameView = (UserNameView) header.findViewById(R.id.user_name_view);
        tvPopularity = (TextView) header.findViewById(R.id.tv_popularity);
        tvFans = (TextView) header.findViewById(R.id.tv_fans);
        SessionManager sm = SessionManager.getmInstance(this);
        UserBean mine = sm.getUser();
        // The avatar is only set up and clickable when the session holds a user; otherwise
        // avatarView stays null.
        if (mine != null) {
            avatarView = (UserAvatarView) header.findViewById(R.id.iv_user_avatar);
            avatarView.setUserBean(mine);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the avatar from the session at tap time and opens ImageDialog on a
                    // one-item list at index 0.
                    SessionManager session = SessionManager.getmInstance(getApplicationContext());
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(session.getUser().getAvatar());
                    ImageDialog dialog = new ImageDialog(MomentsNewActivity.this, arrayList, 0);
                    dialog.show();
                }
            });
        }
        LinearLayout lyCoin = (LinearLayout) header.findViewById(R.id.lly_coin);
        lyCoin.setVisibility(View.GONE);
        return header;
    }

    private void showChangePopup(View v) {
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_pick_moment_bg);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dialog width is three quarters of the screen, e.g. 1080 px wide gives 810 px.
        lp.width = ViewUtils.getScreenWidth(this) * 3 / 4;
        dialogWindow.setAttributes(lp);

        dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(MomentsNewActivity.this, PickMomentBgActivity_.class));
            }
        });
        dialog.show();
    }

    /**
     * since_id 0 asks for the first page; any other value is the id of the last loaded blog and
     * asks for the page after it, 10 items at a time.
     */
    private void getBlogs(final int since_id) {
        if (since_id == 0) {
            // A fresh first-page load hides the "no more" footer and allows pulling from both ends
            // again.
            ViewUtils.hideNomoreView(noMoreView);
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }

        blogService.getBlogs(since_id, 10, new Callback<List<BlogBean>>() {
            @Override
            public void success(List<BlogBean> beans, Response response) {
                // For an empty first page the list is cleared, dropping cached items. If items
                // remain it was a load-more that ran dry, so the footer shows and bottom pull
                // stops; if nothing is left the empty view is attached once.
                if (beans == null || beans.size() == 0) {
                    if (since_id == 0) {
                        blogBeans.clear();
                        refreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                    }

                    if (blogBeans.size() > 0) {
                        Utils.showToast(MomentsNewActivity.this, R.string.no_more);
                        addNomoreView();
                    } else {  //刚进去就获取到空的数据，可能是没有关注
                        if (!hasEmpty) {
                            if (emptyView == null) {
                                emptyView = View.inflate(MomentsNewActivity.this, R.layout.moment_empty_view, null);
                            }
                            listView.addFooterView(emptyView, null, false);
                            // The footer divider is hidden while the empty view sits above it and
                            // restored when the empty view is removed.
                            noMoreView.findViewById(R.id.v_divider_line).setVisibility(View.GONE);
                            hasEmpty = true;
                        }
                    }

                    refreshLayout.setRefreshing(false);
                } else {
                    // Any non-empty page removes the empty view if it was attached.
                    if (hasEmpty) {
                        listView.removeFooterView(emptyView);
                        noMoreView.findViewById(R.id.v_divider_line).setVisibility(View.VISIBLE);
                        hasEmpty = false;
                    }
                    // A first page replaces the list; later pages append to it.
                    if (since_id == 0) {
                        blogBeans.clear();
                    }

                    blogBeans.addAll(beans);
                    adapter.notifyDataSetChanged();

                    // Runs over the whole list, not just the new page, so earlier blogs are
                    // fetched again; on a third page of 30 blogs that can be up to 60 requests.
                    getCommentAndGift(blogBeans);

                    // Fewer than 10 items marks the last page, e.g. 7 items shows the footer and
                    // turns off bottom pull.
                    if (beans.size() < 10) {
                        addNomoreView();
                    }
                    refreshLayout.setRefreshing(false);
                    // Only first-page loads are saved, so the cache holds the latest page rather
                    // than everything scrolled through.
                    if (since_id == 0) {
                        saveCache();
                    }
                    LogUtil.d("moment", "load success,  blog size:" + beans.size());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the current list is left as is; only the spinner stops and a toast
                // shows.
                Log.e("MomentsActivity", "getBlogs error:" + error.getUrl() + " msg:" + error.getMessage());
                Utils.showToast(getApplicationContext(), R.string.load_failed);
                refreshLayout.setRefreshing(false);
                LogUtil.d("moment", "load failed:" + error.getMessage());
            }
        });
    }

    private void getCommentAndGift(List<BlogBean> blogs) {
        if (blogs == null || blogs.size() == 0) {
            return;
        }
        // Only blogs with a positive comment or gift count get a request; each reply lands on its
        // own and redraws the list.
        for (int i = 0; i < blogs.size(); i++) {
            BlogBean blog = blogs.get(i);
            if (blog.getComments() > 0) {
                getCommemt(blog);
            }
            if (blog.getGifts() > 0) {
                getGifts(blog);
            }
        }
    }

    private void getCommemt(final BlogBean blog) {
        // Replaces the blog's comment list with whatever the server returns and redraws; a failed
        // request leaves the previous list.
        commentService.getComments(blog.getId(), 0, 50, 1, new Callback<List<CommentGiftBean>>() {

            @Override
            public void success(List<CommentGiftBean> commentGiftBeans, Response response) {
                blog.setCommentGiftBeans(commentGiftBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void getGifts(final BlogBean blog) {
        // Same pattern as getCommemt, for the gifts sent to the blog.
        giftService.getMomentGifts(blog.getId(), 0, 50, 1, new Callback<List<SentGift>>() {
            @Override
            public void success(List<SentGift> sentGifts, Response response) {
                blog.setSentGifts(sentGifts);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void addNomoreView() {
        ViewUtils.showNomoreView(noMoreView);
        // With bottom pull off the user can only refresh from the top; the next getBlogs(0) turns
        // it back on.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadCache() {
        // Key "moments fragment"; null means nothing has been saved, and the list then starts
        // empty.
        String cache = super.loadCache("moments fragment");
        if (cache != null) {
            Gson gson = new Gson();
            List<BlogBean> cacheList = gson.fromJson(cache, new TypeToken<List<BlogBean>>() {
            }.getType());
            blogBeans.addAll(cacheList);
        }
    }

    private void saveCache() {
        // An empty list is never written, so an empty result does not overwrite an earlier cache.
        if (blogBeans == null || blogBeans.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        super.saveCache("moments fragment", gson.toJson(blogBeans));
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Only the custom view is shown, so the default title and home elements are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_moments);
        View customView = actionBar.getCustomView();
        customView.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentsNewActivity.this, PostActivity_.class);
                // Request code 100 makes onActivityResult reload the feed after a successful post.
                startActivityForResult(intent, 100);
            }
        });
        customView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentsNewActivity.this.finish();
            }
        });
    }

    //SwipyRefreshLayout
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Top pull reloads from the first page; bottom pull continues from the last blog's id, or
        // from the first page when the list is empty.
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

    //AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so changes made on other screens, such as a new background from
        // PickMomentBgActivity, appear here.
        updateInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("moment", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        // A successful return from the post screen (code 100) reloads the first page with the
        // spinner showing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            refreshLayout.setRefreshing(true);
            getBlogs(0);
        } else if (requestCode == 101) {
            if (resultCode == Constant.RESULT_DELETE) {
                // Results for code 101 carry "moment_position", an index into blogBeans; a missing
                // extra (-1) or an out-of-range index is ignored.
                int pos = data.getIntExtra("moment_position", -1);

                if (pos >= 0 && pos < blogBeans.size()) {
                    blogBeans.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 11) {
                LogUtil.d("moment", "num changed");
                int pos = data.getIntExtra("moment_position", -1);
                if (pos >= 0 && pos < blogBeans.size()) {
                    BlogBean blogBean = blogBeans.get(pos);
                    // Counts are applied only when positive, so a missing extra (-1) or zero
                    // leaves the stored count as it was; popularity_num goes into the gift count.
                    if (data.getIntExtra("comment_count", -1) > 0) {
                        blogBean.setComments(data.getIntExtra("comment_count", -1));
                    }

                    if (data.getIntExtra("popularity_num", -1) > 0) {
                        blogBean.setGifts(data.getIntExtra("popularity_num", -1));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * resume时对用户的头像、背景有修改时，更新之。
     */
    private void updateInfo() {
        SessionManager sm = SessionManager.getmInstance(this);
        // When the session avatar differs from the one on show, the header avatar and every loaded
        // blog by this user switch to the new one.
        if (avatarView != null && !avatarView.getCurrentAvatar().equals(sm.getAvator())) {
            avatarView.setUserBean(sm.getUser());
            avatarView.setTag(sm.getAvator());
            updateBlogsAvatar(sm.getID(), sm.getAvator());
        }

        // The background reloads only when the session URL differs from the tag; the tag changes
        // only on a completed load, so a failed load is tried again on the next resume.
        if (bgView != null && !sm.getMbg().equals(bgView.getTag().toString())) {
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
        // User info is fetched again on every resume to keep name, popularity and fan count
        // current.
        loadUserInfo(sm.getID());
    }

    private void updateBlogsAvatar(int userId, String newAvatar) {
        boolean hasChanged = false;
        // Sets the new avatar on the author of each blog written by userId; the list redraws only
        // if at least one matched.
        for (BlogBean bean : blogBeans) {
            if (bean.getUser().getId() == userId) {
                bean.getUser().setAvatar(newAvatar);
                hasChanged = true;
            }
        }
        if (hasChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadUserInfo(int userId) {
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.getInfo(userId, new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                // On success the user is cached via AVUserCacheUtils and the header name,
                // popularity and fan count are filled in; a failure leaves the earlier header
                // text.
                if (userInfoHolder != null && userInfoHolder.getUser() != null) {
                    AVUserCacheUtils.cacheUser(userInfoHolder);
                    userNameView.setUserBean(userInfoHolder.getUser());

                    tvPopularity.setText("人气：" + userInfoHolder.getUser().getPopularity());
                    tvFans.setText("粉丝：" + userInfoHolder.getUser().getFans_count());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Only a null toUser gives replyUserId 0; replying to the blog's author stores the author's id
     * but shows the plain post hint, while anyone else gets a hint with their nickname. A non-null
     * toUser needs replyBlog and its user to be non-null.
     */
    public void showInput(BlogBean replyBlog, UserBean toUser) {
        layoutInput.setVisibility(View.VISIBLE);
        this.replyBlog = replyBlog;
        replyUser = toUser;
        if (toUser == null) {
            LogUtil.e("showInput", "toUser is null");
            replyUserId = 0;
            commentEdit.setHint(R.string.moment_reply_hint);
        } else {
            replyUserId = toUser.getId();
            if (toUser.getId() == replyBlog.getUser().getId()) {  //回复的是楼主
                commentEdit.setHint(R.string.moment_reply_hint);
            } else {
                commentEdit.setHint(getString(R.string.reply_hint, toUser.getNickname()));
            }
        }

        showSoftInptView();
    }

    private void initEmojiPan() {
        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                if (commentEdit == null || TextUtils.isEmpty(emoji)) {
                    return;
                }
                // Inserts the emoji at the cursor and then sets the cursor just after it, e.g.
                // cursor 3 with a two-char emoji ends at 5; setText replaces the text, so the
                // selection has to be placed again.
                int start = commentEdit.getSelectionStart();
                CharSequence content = commentEdit.getText().insert(start, emoji);
                commentEdit.setText(content);
                // 定位光标位置
                CharSequence info = commentEdit.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, start + emoji.length());
                }
            }
        });
    }

    private void initGiftPan() {
        // Passes a report id to the gift pan; picking a gift goes to sendGift for the current
        // reply target.
        mGiftPan.setReport("9.4.1");
        mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(GiftBean gift) {
                sendGift(gift);
            }
        });
    }

    private void setSoftKeyListener() {
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the send button, empty text the gift button, so only one of
                // the two is visible.
                if (s.length() > 0) {
                    showSendBtn();
                } else {
                    showGiftBtn();
                }
            }
        });
        commentEdit.setHint(R.string.moment_reply_hint);
    }

    @Click(R.id.iv_conv_emoji)
    void emojiClicked() {
        AnalyticsAgent.singleClick("9.5");
        // Toggles the emoji pan; closing it returns to the keyboard, and the icon switches between
        // the emoji and keyboard images.
        if (mEmojiPan.getVisibility() == View.GONE) {
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftInptView();
        }
    }

    @Click(R.id.iv_send_gift)
    void giftClicked() {
        AnalyticsAgent.singleClick("9.4");
        showGiftPan();
    }

    @Click(R.id.btn_send_text)
    void send() {
        AnalyticsAgent.singleClick("9.6");
        postComment();
    }

    private void showGiftBtn() {
        // The check stops the animation from restarting on every keystroke while the button is
        // already visible.
        if (mSendGift.getVisibility() != View.VISIBLE) {
            mSendBtn.setVisibility(View.GONE);
            mSendGift.setVisibility(View.VISIBLE);
            mSendGift.startAnimation(scaleAnim);
        }
    }

    private void showSendBtn() {
        if (mSendBtn.getVisibility() != View.VISIBLE) {
            mSendGift.setVisibility(View.GONE);
            mSendBtn.setVisibility(View.VISIBLE);
            mSendBtn.startAnimation(scaleAnim);
        }
    }

    private void showGiftPan() {
        // Closes the emoji pan and keyboard first; the gift pan is visible by the time the
        // keyboard reports it is hidden, so the listener in init does not reset the input.
        if (mGiftPan.getVisibility() != View.VISIBLE) {
            hideEmojiPan();
            hideSoftInputView();
            mGiftPan.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmojiPan() {
        if (mEmojiPan.getVisibility() != View.GONE) {
            mEmojiPan.setVisibility(View.GONE);
            mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    private void hideGiftPan() {
        // Unlike the other show and hide helpers, this one has no visibility check.
        mGiftPan.setVisibility(View.GONE);
    }

    private void showEmojiPan() {
        if (mEmojiPan.getVisibility() != View.VISIBLE) {
            mEmojiPan.setVisibility(View.VISIBLE);
            mEmojiView.setImageResource(R.drawable.icon_soft_input);
            hideGiftPan();
            hideSoftInputView();
        }
    }

    private void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
        // Asks the IME to hide only when the window is not set to a hidden soft-input state and a
        // focused view exists to supply a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
        }
    }

    private void showSoftInptView() {
        // Focus goes to the comment field first so the keyboard targets it; toggleSoftInput flips
        // the keyboard's current state rather than always showing it.
        commentEdit.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns true and closes the input when the field is empty; otherwise returns false and asks
     * before discarding the text.
     */
    private boolean checkIsEmpty() {
        boolean empty = true; //内容空
        if (TextUtils.isEmpty(commentEdit.getText().toString())) {
            hideAll();
        } else {
            empty = false;
            showAbandonDialog();
        }
        return empty;
    }

    private void showAbandonDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.abandon_edit_title);
        dialog.setMessage(R.string.abandon_edit_content);
        // Confirming clears the text and closes the input, which also resets the reply target.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEdit.setText("");
                hideAll();
            }
        });
        dialog.show();
    }

    private void postComment() {
        // Whitespace-only text is rejected; the trimmed text is what gets sent.
        if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            Utils.showToast(MomentsNewActivity.this, R.string.blog_empty_message);
        } else {
            if (replyBlog == null) {
                Utils.showToast(MomentsNewActivity.this, "没有选择帖子");
                return;
            }
            // Disabled while the request runs so a second tap cannot send twice; both callbacks
            // enable it again.
            mSendBtn.setEnabled(false);
            SessionManager sessionManager = SessionManager.getmInstance(this);
            commentService.sendComment(replyBlog.getId(), sessionManager.getID(), replyUserId, commentEdit.getText().toString().trim(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {

                    Utils.showToast(MomentsNewActivity.this, R.string.send_comment_success);
                    commentEdit.setText("");

                    mSendBtn.setEnabled(true);
                    // replyBlog is read when the reply arrives; if hideAll ran meanwhile it is
                    // null and the local count update and comment reload are skipped.
                    if (replyBlog != null) {
                        replyBlog.setComments(replyBlog.getComments() + 1);
                        updateCouns();
                        getCommemt(replyBlog);
                    }
                    hideAll();
                }

                @Override
                public void failure(RetrofitError error) {
                    mSendBtn.setEnabled(true);
                    // A 404 response means the blog no longer exists and gets its own message.
                    if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
                        Utils.showToast(MomentsNewActivity.this, R.string.send_comment_falied_blog_not_exist);
                    } else {
                        Utils.showToast(MomentsNewActivity.this, R.string.send_comment_falied);
                    }
                }
            });
        }
    }

    /**
     * After this, postComment and sendGift refuse to send until showInput sets a new target.
     */
    private void hideAll() {
        layoutInput.setVisibility(View.GONE);
        hideSoftInputView();
        hideGiftPan();
        hideEmojiPan();
        replyUserId = 0;
        replyUser = null;
        replyBlog = null;
    }

    private void sendGift(final GiftBean gift) {
        // The gift goes to the blog's author, with the blog id sent as a string.
        if (replyBlog == null) {
            Utils.showToast(this, "没有选择帖子");
            return;
        }
        SendGiftDao sendGiftDao = new SendGiftDao();
        sendGiftDao.sendGift(this, replyBlog.getId() + "", replyBlog.getUser().getId(), gift.getId(), new RequestCallback() {
            @Override
            public void success() {
                if (replyBlog != null && gift != null) {
                    // Gifts rise by the gift's popularity and comments by one, e.g. 20 gifts plus
                    // popularity 5 gives 25, then both lists are fetched again.
                    replyBlog.setGifts(replyBlog.getGifts() + gift.getPopularity());
                    replyBlog.setComments(replyBlog.getComments() + 1);
                    getCommemt(replyBlog);
                    getGifts(replyBlog);
                    // Records the purchase as one unit at the gift's price for the recipient.
                    AnalyticsAgent.consumption(replyBlog.getUser().getId(), replyBlog.getUser().getType().name(), gift.getId(), gift.getName(), 1, gift.getPrice());

                }
                AnalyticsAgent.singleClick("9.4.2");
                commentEdit.setText("");
                hideAll();

                updateCouns();
            }

            @Override
            public void falied() {

            }
        });
    }

    private void updateCouns() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes whichever pan is open along with the input bar and skips super.onKeyDown, so
        // that press does not leave the screen; the reply target stays set.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmojiPan.getVisibility() == View.VISIBLE) {
                layoutInput.setVisibility(View.GONE);
                mEmojiPan.setVisibility(View.GONE);
                mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
                return handled;
            } else if (mGiftPan.getVisibility() == View.VISIBLE) {
                layoutInput.setVisibility(View.GONE);
                hideGiftPan();
                return handled;
            }
        }
        handled = super.onKeyDown(keyCode, event);

        return handled;
    }
}
