/*
 * Shows the details of one announcement review: a swipeable picture strip, a grid of star avatars,
 * and a paged comment list with a text and emoji input. init wires the views first and then starts
 * two independent requests through AnnounceService: one fills the pictures and stars, and one
 * loads the first page of comments. Comments share the commentBeans list with their adapter, and
 * the pictures share advPics with the pager adapter, so callbacks change those lists in place and
 * then notify. The emoji pan and the soft keyboard are toggled against each other, and the content
 * scrolls up by the pan's height while the pan is open.
 */
package org.rj.stars.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.AnnounceCommentAdapter;
import org.rj.stars.adapters.ViewPagerAdapter;
import org.rj.stars.beans.AnEnrollReview;
import org.rj.stars.beans.AnnounceReviewBean;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.Utils;

@EActivity(R.layout.activity_announce_review_detail)
public class AnnounceReviewDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra key; callers must put a parcelable AnnounceReviewBean under it, since every
     * request reads its aId.
     */
    public static final String ANNOUNCEREVIEWBEAN = "AnnounceReviewBean";
    private AnnounceReviewBean announceBean;
    private List<AnEnrollReview> announceStars;
    /**
     * User being replied to, sent as "uId" with a new comment; it stays 0 until a comment row is
     * tapped and is reset to 0 after a successful send.
     */
    private int replyUserId;
    /**
     * Same list instance the comment adapter displays, so it is only cleared or appended to, never
     * replaced.
     */
    private List<NewCommentBean> commentBeans;
    /**
     * Picture URLs from the comma-separated rPic field; also read by the page listener for the "n
     * of total" counter.
     */
    private String[] picURLs;
    /**
     * One inflated page per picture, held by viewPagerAdapter.
     */
    private List<View> advPics;
    private ViewPagerAdapter viewPagerAdapter;
    private AnnounceStarAdapter announceStarAdapter;
    private AnnounceCommentAdapter commentAdapter;
    private AnnounceService service;

    @ViewById(R.id.gv_star)
    GridView gvStar;
    @ViewById(R.id.layout_content)
    ViewGroup layoutContent;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.tv_announce_review_current)
    TextView tvCurrent;
    @ViewById(R.id.comment_framelayout)
    FrameLayout flComment;
    @ViewById(R.id.fl_pic)
    FrameLayout flPic;
    @ViewById(R.id.vp_focus)
    ViewPager vpFocus;
    @ViewById(R.id.ll_apply_star)
    LinearLayout llApplyStar;
    @ViewById(R.id.tv_comment)
    TextView tvComment;
    @ViewById(R.id.ll_announce_input)
    LinearLayout llInput;
    @ViewById(R.id.comment_empty_view)
    EmptyView commentEmptyView;
    @ViewById(R.id.comment_list_view)
    ListView commentListView;
    @ViewById(R.id.comment_refresh_layout)
    SwipyRefreshLayout commentRefreshLayout;
    @ViewById(R.id.edt_comment)
    EmoticonsEditText commentEdit;
    @ViewById(R.id.emoji_pan)
    EmojiPan mEmojiPan;
    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;
    @ViewById(R.id.iv_conv_emoji)
    ImageView mEmojiView;
    @ViewById(R.id.btn_send_text)
    Button mSendBtn;

    @Click(R.id.iv_conv_emoji)
    void emojiClicked() {
        //弹出表情
        if (mEmojiPan.getVisibility() == View.GONE) {
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftInptView();
        }
    }

    @Click(R.id.btn_send_text)
    void send() {
        postComment();
    }

    @Click(R.id.iv_back)
    void back() {
        super.finish();
        this.finish();
    }

    @AfterViews
    void init() {
        // The order matters: the service and the bean from the intent must exist before the two
        // requests, and the adapters must exist before their callbacks notify them.
        setCurrentModuleId("33");
        service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        announceBean = getIntent().getParcelableExtra(ANNOUNCEREVIEWBEAN);
        getActionBar().hide();
        initViewPager();
        initStarsGridView();
        initCommentLayout();
        getAnnounceReviewInfo();
        refreshComments();
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling from the top loads older comments after those already held; pulling from the
        // bottom reloads from the start.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            moreComments();
        } else {
            refreshComments();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted so the position indexes commentBeans; clicks outside the
        // list's range are ignored.
        int pos = position - commentListView.getHeaderViewsCount();
        if (pos < 0 || pos >= commentBeans.size()) {
            return;
        }
        NewCommentBean commentBean = commentBeans.get(pos);
        commentEdit.setHint(getString(R.string.reply_hint, commentBean.getFromUser().getNickname()));
        replyUserId = commentBean.getFromUser().getId();
    }

    private void initCommentLayout() {
        commentBeans = new LinkedList<>();
        commentAdapter = new AnnounceCommentAdapter(this, commentBeans);
        commentRefreshLayout.setOnRefreshListener(this);
        // BOTH allows loading older comments from the top and refreshing from the bottom; an empty
        // first page later narrows this to BOTTOM.
        commentRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        commentRefreshLayout.setColorSchemeResources(R.color.actionbar_bg_color);
        commentEmptyView.setEmptyString(getString(R.string.announce_comment_empty));
        commentListView.setEmptyView(commentEmptyView);
        // Setting the list as not focusable leaves focus with the comment edit box.
        commentListView.setFocusable(false);
        commentListView.setOnItemClickListener(this);
        commentListView.setAdapter(commentAdapter);

        contentLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                if (state == -3) {
                    hideEmojiPan();
                }
            }
        });

        initEmojiPan();
    }

    /**
     * 添加emoji表情事件
     */
    private void initEmojiPan() {
        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                if (commentEdit == null)
                    return;

                if (!TextUtils.isEmpty(emoji)) {
                    int start = commentEdit.getSelectionStart();
                    // Inserts the emoji at the cursor and then restores the cursor just after it,
                    // because setText resets the selection; for example, with the cursor at 3 and
                    // an emoji of length 2 the cursor ends at 5.
                    CharSequence content = commentEdit.getText().insert(start, emoji);
                    commentEdit.setText(content);
                    CharSequence info = commentEdit.getText();

                    if (info instanceof Spannable) {
                        Spannable spanText = (Spannable) info;
                        Selection.setSelection(spanText, start + emoji.length());
                    }
                }
            }

        });
    }

    /**
     * 显示表情
     */
    private void showEmojiPan() {
        if (mEmojiPan.getVisibility() != View.VISIBLE) {
            mEmojiPan.setVisibility(View.VISIBLE);
            mEmojiView.setImageResource(R.drawable.icon_soft_input);
            hideSoftInputView();
            // Scrolls the content up by the pan's declared height so the input row stays above the
            // pan; hideEmojiPan scrolls it back to 0.
            contentLayout.scrollTo(0, mEmojiPan.getLayoutParams().height);
        }
    }

    /**
     * 隐藏输入框
     */
    private void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE));
        // The keyboard is only dismissed when the window's input mode isn't already
        // SOFT_INPUT_STATE_HIDDEN and a view holds focus, since the window token comes from that
        // view.
        if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示输入框
     */
    private void showSoftInptView() {
        // Focus goes to the edit box first so the forced keyboard types into it.
        commentEdit.requestFocus();
        ((InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏表情
     */
    private void hideEmojiPan() {
        if (mEmojiPan.getVisibility() != View.GONE) {
            mEmojiPan.setVisibility(View.GONE);
            mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
            contentLayout.scrollTo(0, 0);
        }
    }

    private void hideAll() {
        hideSoftInputView();
        hideEmojiPan();
    }


    private void moreComments() {
        int start = 0;
        // The offset is the number of comments already held; for example, with 20 loaded the
        // request asks from start 20, and getComments puts that older page in front.
        if (commentBeans.size() > 0) {
            start = commentBeans.size();
        }
        getComments(start);
    }

    private void refreshComments() {
        getComments(0);
    }

    private void initStarsGridView() {
        announceStars = new ArrayList<>();
        announceStarAdapter = new AnnounceStarAdapter();
        gvStar.setAdapter(announceStarAdapter);
        gvStar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions beyond the loaded stars are ignored; a valid tap opens that
                // user's homepage by uId.
                if (position < announceStars.size()) {
                    Intent intent = new Intent(AnnounceReviewDetailActivity.this, HomepageNewActivity_.class);
                    intent.putExtra("user_id", announceStars.get(position).getuId());
                    startActivity(intent);
                }
            }
        });

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the system status_bar_height dimension by name and returns 0 if the platform
        // doesn't define it.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initViewPager() {
        // Gives the picture frame a 16:10 shape using integer division; a width of 1080 gives 1080
        // / 16 * 10 = 670 px.
        flPic.getLayoutParams().height = Utils.getDefaultWidth(this) / 16 * 10;
        // The comment area takes whatever height the screen has left after the status bar, the
        // picture frame, and the declared heights of the apply row, star grid, comment title and
        // input row.
        flComment.getLayoutParams().height = Utils.getDefaultHeight(this) - getStatusBarHeight() - flPic.getLayoutParams().height
                - llApplyStar.getLayoutParams().height - gvStar.getLayoutParams().height
                - tvComment.getLayoutParams().height - llInput.getLayoutParams().height;
        advPics = new ArrayList<>();
        viewPagerAdapter = new ViewPagerAdapter(advPics);
        vpFocus.setAdapter(viewPagerAdapter);
        vpFocus.setOnPageChangeListener(new GuidePageChangeListener());
        // The empty view covers the content until showData receives at least one picture URL.
        emptyView.setVisibility(View.VISIBLE);
        layoutContent.setVisibility(View.GONE);
        emptyView.showEmpty();
    }

    private void postComment() {
        final String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Utils.showToast(AnnounceReviewDetailActivity.this, R.string.blog_empty_message);
            return;
        }

        // The send button stays disabled until the request answers, so a second tap can't post the
        // same text twice; both callbacks enable it again.
        mSendBtn.setEnabled(false);
        Map<String, Object> announce = new HashMap<>();
        announce.put("uId", replyUserId);
        announce.put("aId", announceBean.getaId());
        announce.put("content", content);
        service.insertComment(new Gson().toJson(announce), new ServiceResult<Object>(this) {
            @Override
            public void success(Object o) {
                Utils.showToast(AnnounceReviewDetailActivity.this, R.string.send_comment_success);
                commentEdit.setText("");
                commentEdit.setHint(R.string.castings_comment_hint);
                replyUserId = 0;
                mSendBtn.setEnabled(true);
                hideAll();
                // After a successful post the list is reloaded from offset 0 so the new comment
                // appears.
                refreshComments();
            }

            @Override
            public void error() {
                mSendBtn.setEnabled(true);
                Utils.showToast(AnnounceReviewDetailActivity.this, R.string.send_comment_falied);
            }
        });
    }

    private void getAnnounceReviewInfo() {
        Map<String, Object> announce = new HashMap<>();
        announce.put("aId", announceBean.getaId());
        announce.put("rpid", announceBean.getRepid());
        service.announceReviewInfo(new Gson().toJson(announce), new ServiceResult<AnnounceService.AnEnrollReviewHolder>(this) {
            @Override
            public void success(AnnounceService.AnEnrollReviewHolder announces) {
                if (announces == null) {
                    Utils.showToast(getApplicationContext(), R.string.no_more);
                } else {
                    // The grid gets one column per star and 70 dp of width per star, so 4 stars
                    // give 4 columns 280 dp wide; announceStars is replaced, and the adapter reads
                    // the field, so notify picks up the new list.
                    AnnounceReviewDetailActivity.this.picURLs = (announces.getrPic()).split(",");
                    AnnounceReviewDetailActivity.this.announceStars = announces.getResult();
                    gvStar.setNumColumns(announceStars.size());
                    ViewGroup.LayoutParams layoutParams = gvStar.getLayoutParams();
                    layoutParams.width = Utils.dpToPx(AnnounceReviewDetailActivity.this, 70) * announceStars.size();
                    gvStar.setLayoutParams(layoutParams);
                    announceStarAdapter.notifyDataSetChanged();
                    showData();

                }
            }

            @Override
            public void error() {

                emptyView.showEmpty();
            }
        });

    }

    private void getComments(final int start) {
        Map<String, Object> announce = new HashMap<>();
        announce.put("aId", announceBean.getaId());
        announce.put("start", start);
        service.getAnnounceComment(new Gson().toJson(announce), new ServiceResult<List<NewCommentBean>>(this) {


            @Override
            public void success(List<NewCommentBean> newCommentBeans) {
                commentRefreshLayout.setRefreshing(false);
                // An empty first page switches the list to bottom-only refresh and shows the empty
                // view; an empty later page only toasts that there is no more.
                if (newCommentBeans == null || newCommentBeans.size() == 0) {
                    if (start == 0) {
                        commentRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                        commentEmptyView.showEmpty();
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                    }
                } else {
                    if (start == 0) {
                        commentBeans.clear();
                    }
                    // Each page is put in front of the current items, and the selection moves to
                    // the last new item, so older comments appear above the ones already seen.
                    commentBeans.addAll(0, newCommentBeans);
                    commentAdapter.notifyDataSetChanged();
                    if (!newCommentBeans.isEmpty()) {
                        commentListView.setSelection(newCommentBeans.size() - 1);
                    }
                }
            }

            @Override
            public void error() {
                commentRefreshLayout.setRefreshing(false);
                Utils.showToast(AnnounceReviewDetailActivity.this, R.string.load_failed);
            }
        });
    }

    private void showData() {
        if (picURLs == null || picURLs.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
            emptyView.showEmpty();
        } else {
            emptyView.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
            // Pages are rebuilt from scratch: one item_focus view per URL with its caption hidden,
            // and the counter reset to the first picture.
            advPics.clear();
            LayoutInflater mInflater = LayoutInflater.from(this);
            for (int i = 0; i < picURLs.length; i++) {
                String url = picURLs[i];
                View view = mInflater.inflate(R.layout.item_focus, null);
                final ImageView iv = (ImageView) view.findViewById(R.id.iv);
                ImageLoader.loadImage(iv, url, R.drawable.default_image);
                view.findViewById(R.id.tv).setVisibility(View.GONE);
                advPics.add(view);
            }
            tvCurrent.setText(getString(R.string.tv_announce_review_current, 1, picURLs.length));
            viewPagerAdapter.notifyDataSetChanged();
        }
    }

     /* 指引页面改监听器 */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        int preState = 0;
        int curPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Wraps the pager around: State 1 is dragging and 0 is idle, so a drag that settles on
            // the first page jumps to the last, and a drag that settles on the last jumps to the
            // first; curPage comes from onPageScrolled.
            if (preState == 1 && state == 0 && curPage == 0) {
                vpFocus.setCurrentItem(advPics.size() - 1, true);
            }
            if (preState == 1 && state == 0 && curPage == advPics.size() - 1) {
                vpFocus.setCurrentItem(0, true);
            }
            preState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            curPage = position;
        }

        @Override
        public void onPageSelected(int position) {
            tvCurrent.setText(getString(R.string.tv_announce_review_current, position + 1, picURLs.length));
        }

    }

    /**
     * Renders each star as an avatar and a nickname; it reads the announceStars field, so it
     * always shows the list most recently assigned.
     */
    private class AnnounceStarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return announceStars.size();
        }

        @Override
        public Object getItem(int position) {
            return announceStars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AnEnrollReview announceStar = announceStars.get(position);
            ViewHolder holder;

            // A recycled view without a ViewHolder tag is inflated again rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(AnnounceReviewDetailActivity.this, R.layout.gridview_star_item, null);
                holder = new ViewHolder();
                holder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_star_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position= position;
            holder.ivAvatar.setStarPic(announceStar.getuPic());
            holder.tvName.setText(announceStar.getNickName());

            return convertView;
        }

        private class ViewHolder {
            UserAvatarView ivAvatar;
            TextView tvName;
            public int position;
        }
    }

}
