/*
 * Shows the detail screen for one announcement fetched from the server by its id: header data, an
 * expandable description, a ranked list of entrants and a paged comment list, all inside one
 * scroll view. Data flows from the fragment arguments into getAnnouceDetail, whose success
 * callback replaces announceBean, enrolls and comments and then rebuilds every section through
 * initView. Each ranking row's button records the row index in mRankPostion and opens the gift
 * pan, and sending a gift posts a request for that entrant and reloads the detail. The apply bar,
 * comment input bar, emoji pan, gift pan and soft keyboard share the bottom area, so the show/hide
 * helpers switch them off against each other and the back key closes them.
 */
package org.rj.stars.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.AnnounceApplyActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.adapters.AnnounceCommentAdapter;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.AnnounceEnrollBean;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.services.AnnounceDetailService;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.SendGiftResult;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.GiftPan;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_announce_details2)
public class AnnounceStarByPollFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Bundle key shared by newInstance, init and applyClick, so the announcement travels under the
     * same key into this fragment and on to the apply screen.
     */
    private static final String ANNOUNCEBEAN = "AnnounceBean";
    /**
     * Static, so it is shared by every instance; newInstance writes it and initView consumes it
     * once and resets it to 0.
     */
    private static int currTab;

    private SimpleDateFormat mDateFormat;
    private AnnounceBean announceBean;
    private ArrayList<NewCommentBean> comments;
    private ArrayList<AnnounceEnrollBean> enrolls;
    private RankingAdapter rankAdapter;
    private AnnounceCommentAdapter commentAdapter;
    private AnnounceService announceService;
    /**
     * Copied from the announcement in getAnnouceDetail; moreComments and postComment read it, so
     * it is 0 until the first detail request has been issued.
     */
    private int aId;
    /**
     * User id sent with a new comment; set when a comment row is tapped and reset to 0 after a
     * successful post, so 0 means a plain comment rather than a reply.
     */
    private int replyUserId;
    private ChangeItemListener changeItemListener;

    /**
     * Decides whether the full address is shown and whether the apply bar can appear; fixed once
     * in init from the session user.
     */
    private boolean isStar;
    private AnnounceDetailService service;
    private AnnounceDetailService.AnnounceDetailBean announceDetailBean;

    @ViewById(R.id.lly_all)
    LinearLayout llyAll;
    @ViewById(R.id.lly_announce_apply)
    LinearLayout llyAnnounceApply;
    @ViewById(R.id.lly_announce_comment)
    LinearLayout llyAnnounceComment;
    @ViewById(R.id.iv_announce_comment)
    ImageView ivAComment;
    @ViewById(R.id.iv_announce_apply)
    ImageView ivApply;
    @ViewById(R.id.tv_announce_comment)
    TextView tvAnnounceComment;
    @ViewById(R.id.tv_announce_apply)
    TextView tvApply;
    @ViewById(R.id.tv_announce_comment)
    TextView tvComment;

    @ViewById(R.id.tv_announce_company)
    TextView tvCompany;
    @ViewById(R.id.tv_announce_times)
    TextView tvTimes;
    @ViewById(R.id.im_announce_cover)
    ImageView igCover;
    @ViewById(R.id.tv_announce_address)
    TextView tvAddress;
    @ViewById(R.id.tv_announce_content)
    TextView tvContent;
    @ViewById(R.id.comment_list_view)
    ListView commentListView;
    @ViewById(R.id.rank_list_View)
    ListView rankListView;
    @ViewById(R.id.lly_enroll)
    LinearLayout llyEnroll;
    @ViewById(R.id.scroll)
    ScrollView scrollView;
    @ViewById(R.id.lly_empty_comment)
    LinearLayout llyEmptyComment;
    @ViewById(R.id.lly_apply)
    LinearLayout llyApply;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.lly_sign_up)
    LinearLayout llySignUp;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    // emoji
    @ViewById(R.id.emoji_pan)
    EmojiPan mEmojiPan;
    @ViewById(R.id.iv_conv_emoji)
    ImageView mEmojiView;
    @ViewById(R.id.edt_comment)
    EmoticonsEditText commentEdit;
    @ViewById(R.id.btn_send_text)
    Button mSendBtn;
    @ViewById(R.id.iv_turn)
    ImageView ivTurn;
    @ViewById(R.id.tv_turn)
    TextView tvTurn;
    @ViewById(R.id.layout_input)
    LinearLayout layoutInput;
    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;
    @ViewById(R.id.gift_pan)
    GiftPan mGiftPan;
    @ViewById(R.id.tv_announce_send)
    TextView txSendTip;
    @ViewById(R.id.ll_announce_input)
    LinearLayout llInput;
    /**
     * Collapsed height of the description in lines; the expand animation returns to lineHeight *
     * maxLine.
     */
    private int maxLine = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        // Pulling from the bottom is the only gesture onRefresh acts on, and it loads older
        // comments.
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        emptyView.setEmptyString(mActivity.getString(R.string.announce_comment_empty));

        // Both REST services come from the application-wide adapter and are created before any
        // request method runs.
        service = StarApplication.mRestAdapterNew.create(AnnounceDetailService.class);
        announceService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        // The hosting activity must implement ChangeItemListener, otherwise this cast throws when
        // the views are set up.
        changeItemListener = (ChangeItemListener) mActivity;

        // Arguments are expected to be set by newInstance; without them getArguments() is null and
        // this line fails.
        announceBean = getArguments().getParcelable(ANNOUNCEBEAN);

        SessionManager sm = SessionManager.getmInstance(mActivity);
        UserBean user = sm.getUser();

        // Only users of type UserType.E count here; for them the address is unmasked and the apply
        // bar may be shown.
        isStar = UserType.E == user.getType();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The loading state is shown at once; onResume then starts the actual request through
        // refreshDetail.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();

        initRankLayout();
        initCommentLayout();

    }

    private void initCommentLayout() {
        commentListView.setOnItemClickListener(this);

        // 通过contentLayout来监听虚拟键盘的事件
        contentLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // For keyboard state -3 both the emoji pan and the gift pan are closed so neither
                // stays open alongside the layout change.
                if (state == -3) {
                    hideEmojiPan();
                    hideGiftPan();
                }
            }
        });
        // Starts empty so moreComments and onItemClick see size 0 instead of null before the first
        // response.
        comments = new ArrayList<>();
        initEmojiPan();
        initGiftPan();

    }

    private void initRankLayout() {
        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check against the current list, because enrolls is replaced on every
                // detail reload and a stale position could point past its end.
                if (position < enrolls.size()) {
                    Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
                    intent.putExtra("user_id", enrolls.get(position).getuId());
                    startActivity(intent);
                }
            }

        });

        // The adapter reads the enrolls field on each call, so later reassignments of the field
        // are picked up when the adapter is set again.
        enrolls = new ArrayList<>();
        rankAdapter = new RankingAdapter();
        rankListView.setAdapter(rankAdapter);
    }

    private void initGiftPan() {
        mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(GiftBean gift) {
                sendGift(gift);
            }
        });
    }

    private void sendGift(final GiftBean gift) {
        hideSendTip();
        hideInput();
        showApplyLly();
        // mRankPostion is the row whose button opened the gift pan; it must still be within
        // enrolls when the gift is sent.
        final AnnounceEnrollBean announceEnrollBean = enrolls.get(mRankPostion);
        Map<String, Object> announce = new HashMap<>();
        announce.put("uId", announceEnrollBean.getuId());
        announce.put("gId", gift.getId());
        announce.put("amount", 1);
        announce.put("rId", announceEnrollBean.getrId());
        announce.put("aId", announceEnrollBean.getaId());
        // The body is a JSON map naming the recipient, gift, its list and announcement, with a
        // fixed amount of 1 per send.
        announceService.updateAnnounceNum(new Gson().toJson(announce), new SendGiftResult<Object>(mActivity) {
            @Override
            public void success(Object object) {
                Utils.showToast(mActivity, R.string.send_gift_suceess);
                // Reloads the whole detail so the entrants' totals and order reflect the new gift.
                getAnnouceDetail();
                AnalyticsAgent.singleClick("7.2.1");
                AnalyticsAgent.consumption(announceEnrollBean.getuId(), UserType.E.name(), gift.getId(), gift.getName(), 1, gift.getPrice());
            }
        });
    }

    private void initEmojiPan() {
        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                if (commentEdit != null && !TextUtils.isEmpty(emoji)) {
                    // Insertion happens at the selection start, so an emoji goes where the cursor
                    // is rather than at the end.
                    int start = commentEdit.getSelectionStart();
                    CharSequence content = commentEdit.getText().insert(start, emoji);
                    // Re-setting the text moves the cursor, which is why the selection is restored
                    // below; for text "ab" with the cursor at 1 and a two-char emoji, the cursor
                    // ends at 3, right after the emoji.
                    commentEdit.setText(content);

                    // 定位光标位置
                    CharSequence info = commentEdit.getText();
                    if (info instanceof Spannable) {
                        Spannable spanText = (Spannable) info;
                        Selection.setSelection(spanText, start + emoji.length());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the apply or homepage screen shows fresh
        // entrants and comments.
        refreshDetail();
        hideSoftInputView();
        // The input bar is closed and the apply bar restored so the bottom area starts in its
        // default state.
        hideInput();
        showApplyLly();
    }

    private void refreshDetail() {
        // Nothing is requested when the arguments carried no announcement.
        if (announceBean != null) {
            getAnnouceDetail();
            scrollView.smoothScrollTo(0, 0);
        }
    }

    private void getAnnouceDetail() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        Map<String, Object> announce = new HashMap<>();
        // Stored here so paging and posting use the same id as the detail that was just requested.
        aId = announceBean.getaId();
        announce.put("aId", announceBean.getaId());
        service.getAnnounceDetail(announceBean.getaId(), new ServiceResult<AnnounceDetailService.AnnounceDetailBean>(
                mActivity) {
            @Override
            public void success(AnnounceDetailService.AnnounceDetailBean announceDetail) {
                // A null body leaves the loading view on screen and keeps the old data.
                if (announceDetail != null) {
                    emptyView.setVisibility(View.INVISIBLE);
                    // All three lists are replaced by the server copies before initView redraws,
                    // so the adapters never mix old and new data.
                    announceBean = announceDetail.detail;
                    enrolls = announceDetail.enroll;
                    comments = announceDetail.comments;
                    initView();
                }
            }

            @Override
            public void error() {
                // The error state replaces the loading indicator; the old content stays
                // underneath.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showError();
            }
        });
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        // Opening the action menu closes the keyboard so the two don't overlap.
        hideSoftInputView();
        AnalyticsAgent.tabClick("7.1");
    }

    public static AnnounceStarByPollFragment newInstance(AnnounceBean announceBean, int currentTab) {
        // Written to the static field before the fragment exists; initView later switches the host
        // to item 1 if the value is 1.
        currTab = currentTab;
        // Instantiates the generated subclass, because the @EFragment processing that injects
        // views and click handlers lives there.
        AnnounceStarByPollFragment announceDetailFragment = new AnnounceStarByPollFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ANNOUNCEBEAN, announceBean);
        announceDetailFragment.setArguments(bundle);
        return announceDetailFragment;
    }

    private void initView() {
        // The response can arrive after the fragment is detached, and getString and getResources
        // would then fail, so nothing is drawn.
        if (isAdded()) {
            tvCompany.setText(announceBean.getCommpanyName());
            initExpandableTextView();
            tvTimes.setText(getString(R
                    .string.announce_times, mDateFormat.format(new Date(announceBean.getaStarttime())), mDateFormat
                    .format(new Date(announceBean.getaEndtime()))));
            // The full address is shown to UserType.E users or when getIsTp() is non-zero;
            // everyone else gets a masked address.
            if (isStar || announceBean.getIsTp() != 0) {
                tvAddress.setText(announceBean.getaAddress());
                tvAddress.setOnClickListener(null);
            } else {
                String address = announceBean.getaAddress();
                // Keeps only the first two characters; an address of two characters or fewer is
                // replaced with "**", so the prefix is always two characters long.
                if (address.length() > 2) {
                    address = address.substring(0, 2);
                } else {
                    address = "**";
                }
                // The prefix is always 2 characters and the stars are 6, so the coloured span
                // starting at index 8 covers exactly the space and the bracketed suffix.
                SpannableString spanText = new SpannableString(address + "****** " + "[查看全部]");
                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                                .announce_text_showall_color)), 8,
                        spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvAddress.setText(spanText);
                // Tapping the masked address only shows a fixed toast and reveals nothing.
                tvAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showToast(mActivity, "需要投票后才能查看详细地址");
                    }
                });
            }
            // Gives the cover a 16:9 height from the default width using integer division; a width
            // of 1080 gives 1080/16 = 67, then 67*9 = 603.
            igCover.getLayoutParams().height = Utils.getDefaultWidth(mActivity) / 16 * 9;
            ImageLoader.loadImage(igCover, announceBean.getaPic(), R.drawable.default_image);

            // The apply bar with the enroll label appears only for UserType.E users whose
            // getIsBm() is 0; in every other case it is hidden.
            if (isStar && announceBean.getIsBm() == 0) {
                if (isStar && announceBean.getIsBm() == 0) {
                    //show apply button
                    llyApply.setVisibility(View.VISIBLE);
                    tvApply.setText("报名");
                    ivApply.setImageResource(R.drawable.icon_enroll);
                } else if (isStar && announceBean.getIsBm() == 1) {
                    //show enrolled
                    llyApply.setVisibility(View.VISIBLE);
                    tvApply.setText("已报名");
                    ivApply.setImageResource(R.drawable.icon_enrolled);
                }
            } else {
                //can not show apply button
                llyApply.setVisibility(View.GONE);
            }

            // Consumed once: the host switches to item 1 and the flag is cleared, so later reloads
            // do not switch again.
            if (currTab == 1) {
                changeItemListener.changeItem(1);
                currTab = 0;
            }

            initEnroll();
            initComment();
        }
    }

    private void initComment() {
        // A null or empty list shows the empty-comment layout instead of the list.
        if (comments != null && comments.size() != 0) {
            commentAdapter = new AnnounceCommentAdapter(mActivity, comments);
            commentListView.setAdapter(commentAdapter);
            commentListView.setVisibility(View.VISIBLE);
            llyEmptyComment.setVisibility(View.GONE);
            // The list sits inside a ScrollView, so it is sized to hold every row instead of
            // scrolling on its own.
            setListViewHeightBasedOnChildren(commentListView);
        } else {
            commentListView.setVisibility(View.INVISIBLE);
            llyEmptyComment.setVisibility(View.VISIBLE);
        }
        scrollView.smoothScrollTo(0, 0);
    }

    private void initEnroll() {
        if (enrolls != null && enrolls.size() != 0) {
            llyEnroll.setVisibility(View.VISIBLE);
            llySignUp.setVisibility(View.INVISIBLE);
            // Setting the adapter again makes the list requery enrolls, which was just replaced by
            // the reload.
            rankListView.setAdapter(rankAdapter);
            // Sized to its full content for the same reason as the comment list, since both live
            // in the scroll view.
            setListViewHeightBasedOnChildren(rankListView);
        } else {
            llyEnroll.setVisibility(View.INVISIBLE);
            llySignUp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only the bottom direction is handled, matching the direction set in init.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            moreComments();
        }
    }


    private void moreComments() {
        // With no comments there is no last id to page from, so the refresh indicator is simply
        // stopped.
        if (comments.size() > 0) {
            // The id of the last loaded comment is the paging cursor; the server is asked for
            // comments after it.
            int sinceId = comments.get(comments.size() - 1).getId();
            announceService.getAnnounceCommentsList(aId, sinceId, new ServiceResult<List<NewCommentBean>>(mActivity) {
                @Override
                public void success(List<NewCommentBean> newCommentBeans) {
                    if (newCommentBeans != null && newCommentBeans.size() > 0) {
                        // New pages are appended to the list the adapter already holds, so
                        // notifyDataSetChanged is enough to show them.
                        comments.addAll(newCommentBeans);
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(mActivity, getString(R.string.no_more));
                    }
                    // Stops the spinner on both the data and the empty-page path so the user can
                    // pull again.
                    mSwipyRefresh.setRefreshing(false);
                }

                @Override
                public void error() {
                    mSwipyRefresh.setRefreshing(false);
                    Utils.showToast(mActivity, "获取更多评论失败");
                }
            });
        } else {
            mSwipyRefresh.setRefreshing(false);
        }
    }

    private class RankingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field each time, so it reflects whichever list the last detail reload
            // stored.
            return enrolls.size();
        }

        @Override
        public Object getItem(int position) {
            return enrolls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final AnnounceEnrollBean announceEnrollBean = enrolls.get(position);
            // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
            // inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mActivity, R.layout.announce_rank_item, null);
                holder = new ViewHolder();
                holder.rankIcon = (TextView) convertView.findViewById(R.id.iv_rank_icon);
                holder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tvRank = (TextView) convertView.findViewById(R.id.tv_user_rank);
                // The listener is attached once per inflated row and reads the position from the
                // button's tag, so a recycled row reports its current position, not the one it was
                // inflated for.
                convertView.findViewById(R.id.bt_announce_vote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers which entrant the gift is for; sendGift and showSendTip read
                        // this index later.
                        mRankPostion = (int) v.getTag();
                        showGiftPan();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            // Set on every bind, including recycled rows, so the click listener above always sees
            // the current index.
            convertView.findViewById(R.id.bt_announce_vote).setTag(position);
            // The first three rows get distinct rank icons; every later row shares one.
            if (position == 0) {
                holder.rankIcon.setBackgroundResource(R.drawable.icon_first);
            } else if (position == 1) {
                holder.rankIcon.setBackgroundResource(R.drawable.icon_second);
            } else if (position == 2) {
                holder.rankIcon.setBackgroundResource(R.drawable.icon_third);
            } else {
                holder.rankIcon.setBackgroundResource(R.drawable.icon_other);
            }

            // From index 999 onward, which is rank 1000 and beyond, the badge shows ".." so the
            // number stays short; otherwise position 0 shows "1".
            if (position >= 999) {
                holder.rankIcon.setText("..");
            } else {
                holder.rankIcon.setText("" + (position + 1));
            }

            holder.ivAvatar.setStarPic(announceEnrollBean.getuPic());
            holder.tvName.setText(announceEnrollBean.getrNickname());
            holder.tvRank.setText(getString(R.string.announce_contribution_poll, announceEnrollBean.getrNum()));

            return convertView;
        }

        private class ViewHolder {
            public int position;
            TextView rankIcon;
            UserAvatarView ivAvatar;
            TextView tvName;
            TextView tvRank;
        }

    }

    private void initExpandableTextView() {
        tvContent.setText(announceBean.getaContent());
        // Starts collapsed at maxLine lines of height; MyTurnListener animates between this and
        // the full height.
        tvContent.setHeight(tvContent.getLineHeight() * maxLine);
        // tvTurn and ivTurn each get their own MyTurnListener instance, and therefore their own
        // expand flag.
        tvTurn.setOnClickListener(new MyTurnListener());
        ivTurn.setOnClickListener(new MyTurnListener());
    }

    @Click(R.id.lly_apply)
    void applyClick() {
        // The apply screen opens only while getIsBm() is 0, and receives the current announcement
        // under the same bundle key.
        if (announceBean.getIsBm() == 0) {
            Intent intent = new Intent(mActivity, AnnounceApplyActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ANNOUNCEBEAN, announceBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Click(R.id.lly_all)
    void llyAllClick() {
        Utils.showToast(mActivity, "点击全部");
    }

    @Click(R.id.lly_announce_comment)
    void commentClick() {
        // The apply bar and the comment input share the bottom area, so one is hidden before the
        // other is shown.
        hideApplyLly();
        showInput();
    }

    private void showDialog(Context context) {
        // A null context means nothing is shown; any exception while building the dialog is
        // printed and swallowed.
        if (context != null) {
            try {
                ConfirmDialog dialog = new ConfirmDialog(context);
                Button button = (Button) dialog.findViewById(R.id.btn_dialog_ok);
                button.setText(getResources().getString(R.string.announce_dialog_sure));
                dialog.setTitle(R.string.announce_dialog_title);
                dialog.setMessage(R.string.announce_dialog_content);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the dialog asks the host to switch to item 1, the same call
                        // initView makes for currTab.
                        changeItemListener.changeItem(1);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showApplyLly() {
        // Restores the apply bar only under the same rule initView uses: UserType.E user,
        // announcement loaded, getIsBm() of 0.
        if (isStar && announceBean != null && announceBean.getIsBm() == 0) {
            llyApply.setVisibility(View.VISIBLE);
        }
    }

    private void hideApplyLly() {
        llyApply.setVisibility(View.GONE);
    }

    private void showGiftPan() {
        // Does nothing if the pan is already open; otherwise it clears the other bottom panels and
        // the keyboard before showing the tip and the pan.
        if (mGiftPan.getVisibility() != View.VISIBLE) {
            hideApplyLly();
            hideEmojiPan();
            hideSoftInputView();
            hideInput();
            showSendTip();
            mGiftPan.setVisibility(View.VISIBLE);

        }
    }

    private void hideEmojiPan() {
        // Also resets the toggle icon, so the emoji button shows the emoji glyph again once the
        // pan is closed.
        if (mEmojiPan.getVisibility() != View.GONE) {
            mEmojiPan.setVisibility(View.GONE);
            mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    private void hideInput() {
        if (llInput.getVisibility() != View.GONE) {
            llInput.setVisibility(View.GONE);
        }
    }

    private void showSendTip() {
        // Guards against a stale index after a reload shrank the entrant list; then the tip is
        // left as it was.
        if (mRankPostion < enrolls.size()) {
            txSendTip.setVisibility(View.VISIBLE);
            SpannableString spanText = new SpannableString(mActivity.getString(R.string.announce_send_gift,
                    enrolls.get(mRankPostion).getrNickname()));
            // Colours the formatted tip from its third character to the end.
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R
                            .color.announce_text_send_color)), 2, spanText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txSendTip.setText(spanText);
        }
    }

    private void hideGiftPan() {
        mGiftPan.setVisibility(View.GONE);
    }

    private void hideSendTip() {
        txSendTip.setVisibility(View.GONE);
    }

    private void showInput() {
        llInput.setVisibility(View.VISIBLE);
    }

    private void showSoftInptView() {
        // The edit text must hold focus before the keyboard is toggled, so typed text lands in it.
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Click(R.id.iv_conv_emoji)
    void emojiClicked() {
        // The emoji button switches between the emoji pan and the soft keyboard; closing the pan
        // brings the keyboard back.
        if (mEmojiPan.getVisibility() == View.GONE) {
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftInptView();
        }
    }

    private void showEmojiPan() {
        if (mEmojiPan.getVisibility() != View.VISIBLE) {
            mEmojiPan.setVisibility(View.VISIBLE);
            mEmojiView.setImageResource(R.drawable.icon_soft_input);
            // The emoji pan and gift pan never stay open together, and the keyboard is hidden so
            // it doesn't cover the pan.
            hideGiftPan();
            hideSoftInputView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("moment", "on item click");
        // Header rows are subtracted so the position indexes comments; taps on headers fall
        // outside the range and are ignored.
        int pos = position - commentListView.getHeaderViewsCount();
        if (pos >= 0 && pos < comments.size()) {
            NewCommentBean commentBean = comments.get(pos);
            if (llInput.getVisibility() != View.VISIBLE) {
                showInput();
                hideApplyLly();
            }
            // The hint names the author being replied to, and replyUserId carries their id into
            // the next postComment.
            commentEdit.setHint(getString(R.string.reply_hint, commentBean.getFromUser().getNickname()));
            replyUserId = commentBean.getFromUser().getId();
        }
    }

    @Click(R.id.btn_send_text)
    void send() {
        postComment();
    }

    private void postComment() {
        String content = commentEdit.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and rejected with a toast, with no request
        // sent.
        if (TextUtils.isEmpty(content)) {
            Utils.showToast(mActivity, R.string.blog_empty_message);
        } else {
            // Disabled until the request finishes, so repeated taps can't post the same comment
            // twice; both callbacks re-enable it.
            mSendBtn.setEnabled(false);
            Map<String, Object> announce = new HashMap<>();
            announce.put("uId", replyUserId);
            announce.put("aId", aId);
            announce.put("content", content);
            announceService.insertComment(new Gson().toJson(announce),
                    new ServiceResult<Object>(mActivity) {
                        @Override
                        public void success(Object object) {
                            Utils.showToast(mActivity, R.string.send_comment_success);
                            // On success the text, hint and reply target are reset, so the next
                            // comment is a plain one again.
                            commentEdit.setText("");
                            commentEdit.setHint(R.string.castings_comment_hint);
                            replyUserId = 0;
                            mSendBtn.setEnabled(true);
                            hideAll();
                            // Reloads the detail so the new comment appears in the list.
                            getAnnouceDetail();
                        }

                        @Override
                        public void error() {
                            mSendBtn.setEnabled(true);
                            Utils.showToast(mActivity, R.string.send_comment_falied);
                        }
                    });
        }
    }

    private void hideAll() {
        // Returns the bottom area to its default: apply bar per its rule, with keyboard, input bar
        // and both pans closed.
        showApplyLly();
        hideSoftInputView();
        hideInput();
        hideGiftPan();
        hideEmojiPan();
    }

    @Override
    public boolean onBackPressed() {

        // Returns true only when a panel was closed, so the caller knows the back press was used
        // up; the gift pan takes priority over the input bar.
        boolean result = false;
        if (mGiftPan != null && mGiftPan.getVisibility() == View.VISIBLE) {
            hideGiftPan();
            hideSendTip();
            hideInput();
            showApplyLly();
            result = true;
        } else if (llInput != null && llInput.getVisibility() == View.VISIBLE) {
            hideInput();
            showApplyLly();
            result = true;
        }
        return result;
    }

    /**
     * Index into enrolls of the row whose button last opened the gift pan; 0 until a button is
     * tapped.
     */
    private int mRankPostion;

    /**
     * Sizes a list to show all rows at once, because a ListView inside a ScrollView would
     * otherwise be sized to a single row.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if(listView == null) return;
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built with no recycled view and measured with unspecified constraints to get
        // its natural height.
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; three rows of 100px with a 2px divider give
        // 300 + 2*2 = 304. Callers here only reach this when the list is non-empty.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public void scrollToFirst() {
        // Posted so the scroll runs after any pending layout pass, when the content height is
        // known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Animates the description between its collapsed and full height and turns the arrow 180
     * degrees each way.
     */
    private class MyTurnListener implements View.OnClickListener {
        boolean isExpand;

        @Override
        public void onClick(View v) {
            // Flips first, so isExpand describes the state being animated to.
            isExpand = !isExpand;
            // Cancels a running height animation so getHeight below reads the height it had
            // reached.
            tvContent.clearAnimation();
            final int startHight = tvContent.getHeight();
            int tempHight;
            int durationMillis = 200;
            if (isExpand) {
                // Full height is line height times line count; the delta is measured from the
                // current height, e.g. 40px lines, 5 lines and a current 80px give a delta of 120.
                tempHight = tvContent.getLineHeight() * tvContent.getLineCount()
                        - startHight;
                RotateAnimation animation = new RotateAnimation(0, 180,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(durationMillis);
                animation.setFillAfter(true);
                ivTurn.startAnimation(animation);
                tvTurn.setText("收起");
            } else {
                // Collapsing targets maxLine lines, so the delta is usually negative and the
                // height shrinks.
                tempHight = tvContent.getLineHeight() * maxLine - startHight;
                RotateAnimation animation = new RotateAnimation(180, 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(durationMillis);
                animation.setFillAfter(true);
                ivTurn.startAnimation(animation);
                tvTurn.setText("展开");
            }
            final int i = tempHight;
            // Sets the height directly each frame; with the 120px delta above, the midpoint of the
            // 200ms run gives 80 + 60 = 140px.
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime,
                                                   Transformation t) {
                    tvContent.setHeight((int) (startHight + i * interpolatedTime)); // 在transformation方法内部动态设置当前的高度，n秒之后high就变目标高度了。
                }
            };
            animation.setDuration(durationMillis);
            tvContent.startAnimation(animation);
        }

    }

    private void getComments(int start) {

    }

    /**
     * The host activity implements this; the fragment calls it with index 1 from initView and from
     * the dialog.
     */
    public interface ChangeItemListener {
        void changeItem(int index);
    }

}
