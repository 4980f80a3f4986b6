/*
 * Shows the vote ranking of one announcement's enrollments next to a comment thread for it, and
 * lets the user send gifts to a ranked entry or post comments. Both lists are loaded page by page
 * through AnnounceService, with JSON strings built from small maps. The vote button on a ranking
 * row records the row's index in mRankPostion and opens the gift pan; a gift sent from there goes
 * to that entry and then reloads both lists. Tapping a comment turns the next post into a reply.
 * init must run first because it reads the announcement id and creates the service. The input row,
 * emoji pan, gift pan and send tip hide and show one another through the small show/hide helpers.
 */
package org.rj.stars.fragments;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.adapters.AnnounceCommentAdapter;
import org.rj.stars.beans.AnnounceEnrollBean;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.SendGiftResult;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.GiftPan;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_announce_rank)
public class AnnounceRankFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Bundle key that newInstance writes the announcement id under and init reads it back from.
     */
    private static final String AID = "aid";
    @ViewById(R.id.tv_announce_send)
    TextView txSendTip;
    @ViewById(R.id.btn_send_text)
    Button mSendBtn;
    @ViewById(R.id.gift_pan)
    GiftPan mGiftPan;
    @ViewById(R.id.ll_announce_input)
    LinearLayout llInput;
    @ViewById(R.id.emoji_pan)
    EmojiPan mEmojiPan;
    @ViewById(R.id.rank_refresh_layout)
    SwipyRefreshLayout rankRefreshLayout;
    @ViewById(R.id.rank_list_view)
    ListView rankListView;
    @ViewById(R.id.rank_empty_view)
    EmptyView rankEmptyView;
    @ViewById(R.id.iv_conv_emoji)
    ImageView mEmojiView;
    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;
    /**
     * Announcement id sent as "aId" with every request; it stays 0 until init reads the arguments.
     */
    private int aid;
    /**
     * Ranking entries in server order, with each page appended; the rank a row shows is its index
     * + 1.
     */
    private List<AnnounceEnrollBean> mData;
    private RankingAdapter rankAdapter;
    /**
     * Index into mData of the entry whose vote button was last tapped; it is taken from the button
     * tag in getView and read by showSendTip and sendGift.
     */
    private int mRankPostion;
    private AnnounceService service;
    @ViewById(R.id.comment_list_view)
    ListView commentListView;
    @ViewById(R.id.comment_refresh_layout)
    SwipyRefreshLayout commentRefreshLayout;
    @ViewById(R.id.comment_empty_view)
    EmptyView commentEmptyView;
    @ViewById(R.id.edt_comment)
    EmoticonsEditText commentEdit;
    /**
     * Every page is inserted at the front of this list, whose order is the order the comment list
     * shows.
     */
    private List<NewCommentBean> commentBeans;
    private AnnounceCommentAdapter commentAdapter;
    /**
     * Sent as "uId" with a new comment; a tap on a comment sets it to that author, and a
     * successful post puts it back to 0.
     */
    private int replyUserId;

    /**
     * Creates the AndroidAnnotations subclass AnnounceRankFragment_, which injects the views and
     * calls init, and passes the id in the arguments.
     */
    public static AnnounceRankFragment newInstance(int aid) {
        AnnounceRankFragment fragment = new AnnounceRankFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt(AID, aid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        getRankData(0);
        getComments(0);
        AnalyticsAgent.tabClick("7.2");
    }

    @Override
    public boolean onBackPressed() {
        if (mGiftPan != null && mGiftPan.getVisibility() == View.VISIBLE) {
            hideGiftPan();
            hideSendTip();
            showInput();
            return true;
        }
        return false;
    }

    @AfterViews
    void init() {
        aid = getArguments().getInt(AID);
        service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        initRankLayout();
        initCommentLayout();
        getRankData(0);
        getComments(0);
    }

    private void initCommentLayout() {
        commentBeans = new LinkedList<NewCommentBean>();
        commentAdapter = new AnnounceCommentAdapter(mActivity, commentBeans);
        commentRefreshLayout.setOnRefreshListener(this);
        commentRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        commentRefreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        commentEmptyView.setEmptyString(mActivity.getString(R.string.announce_comment_empty));
        commentListView.setEmptyView(commentEmptyView);
        commentListView.setOnItemClickListener(this);
        commentListView.setAdapter(commentAdapter);
        // When the keyboard layout reports state -3, the emoji and gift pans are both closed.
        contentLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                if (state == -3) {
                    hideEmojiPan();
                    hideGiftPan();
                }
            }
        });
        initEmojiPan();
        initGiftPan();
    }

    private void initEmojiPan() {
        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String emojiName) {
                // Inserts the emoji name at the cursor and sets the text again. setText resets the
                // cursor, so it is moved past the insert: cursor 4 with a 3-character name ends at
                // 7.
                if (commentEdit != null && !TextUtils.isEmpty(emojiName)) {
                    int index = commentEdit.getSelectionStart();
                    CharSequence complete = commentEdit.getText().insert(index, emojiName);
                    commentEdit.setText(complete);
                    CharSequence info = commentEdit.getText();
                    if (info instanceof Spannable) {
                        Spannable spanText = (Spannable) info;
                        Selection.setSelection(spanText, index + emojiName.length());
                    }
                }
            }
        });
    }

    private void initGiftPan() {
        mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(GiftBean gift) {
                sendGift(gift);
            }
        });
    }

    /**
     * Takes uId, rId and aId from the entry at mRankPostion, adds the gift id and a fixed amount
     * of 1, and on success shows a toast, reloads the first pages and logs the click and the spend
     * with the gift price.
     */
    private void sendGift(final GiftBean gift) {
        hideSendTip();
        showInput();
        final AnnounceEnrollBean announceEnrollBean = mData.get(mRankPostion);
        Map<String, Object> announce = new HashMap<>();
        announce.put("uId", announceEnrollBean.getuId());
        announce.put("gId", gift.getId());
        announce.put("amount", 1);
        announce.put("rId", announceEnrollBean.getrId());
        announce.put("aId", announceEnrollBean.getaId());
        service.updateAnnounceNum(new Gson().toJson(announce), new SendGiftResult<Object>(mActivity) {
            @Override
            public void success(Object object) {
                Utils.showToast(mActivity, R.string.send_gift_suceess);
                getRankData(0);
                getComments(0);
                AnalyticsAgent.singleClick("7.2.1");
                AnalyticsAgent.consumption(announceEnrollBean.getuId(), UserType.E.name(), gift.getId(), gift.getName(), 1, gift.getPrice());
            }
        });
    }

    /**
     * Pulling from the top reloads page 0. Pulling from the bottom uses the loaded count as the
     * offset, so with 20 rows loaded the request asks for start 20.
     */
    private void initRankLayout() {
        rankRefreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        rankRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        rankRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getRankData(0);
                } else {
                    int start = 0;
                    if (mData.size() > 0) {
                        start = mData.size();
                    }
                    getRankData(start);
                }
            }
        });
        rankEmptyView.setEmptyString(mActivity.getString(R.string.announce_vote_empty));
        rankListView.setEmptyView(rankEmptyView);
        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the loaded data open nothing; a valid row opens that user's
                // homepage.
                if (position < mData.size()) {
                    Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
                    intent.putExtra("user_id", mData.get(position).getuId());
                    startActivity(intent);
                }
            }
        });
        // The list and adapter are made after the listeners are set; the listeners only read mData
        // once they fire.
        mData = new ArrayList<AnnounceEnrollBean>();
        rankAdapter = new RankingAdapter();
        rankListView.setAdapter(rankAdapter);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling from the top loads older comments, which are prepended to the list
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            moreComments();
        } else {
            refreshComments();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("moment","on item click");
        // Subtracts header rows to get an index into commentBeans; for a valid row it shows a
        // reply hint with the author's nickname and stores the author id.
        position = position - commentListView.getHeaderViewsCount();
        if (position >= 0 && position < commentBeans.size()) {
            NewCommentBean commentBean = commentBeans.get(position);
            commentEdit.setHint(getString(R.string.reply_hint, commentBean.getFromUser().getNickname()));
            replyUserId = commentBean.getFromUser().getId();
        }
    }

    @Click(R.id.iv_conv_emoji)
    void emojiClicked() {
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

    /**
     * Swaps the input row for the gift pan and its tip, after closing the emoji pan and keyboard;
     * nothing happens if the pan is already visible.
     */
    private void showGiftPan() {
        if (mGiftPan.getVisibility() != View.VISIBLE) {
            hideEmojiPan();
            hideSoftInputView();
            hideInput();
            showSendTip();
            mGiftPan.setVisibility(View.VISIBLE);
        }
    }

    private void hideInput() {
        if (llInput.getVisibility() != View.GONE) {
            llInput.setVisibility(View.GONE);
        }
    }

    private void hideEmojiPan() {
        if (mEmojiPan.getVisibility() != View.GONE) {
            mEmojiPan.setVisibility(View.GONE);
            // Restores the emoji icon that showEmojiPan had swapped for the keyboard icon.
            mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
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

    private void showSendTip() {
        // Shown only for an index inside mData; the text names the entry's nickname and is colored
        // from character 2 to the end.
        if (mRankPostion < mData.size()) {
            txSendTip.setVisibility(View.VISIBLE);
            SpannableString spanText = new SpannableString(mActivity.getString(R.string.announce_send_gift, mData.get(mRankPostion).getrNickname()));
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.announce_text_send_color)), 2, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txSendTip.setText(spanText);
        }
    }

    private void showEmojiPan() {
        if (mEmojiPan.getVisibility() != View.VISIBLE) {
            mEmojiPan.setVisibility(View.VISIBLE);
            mEmojiView.setImageResource(R.drawable.icon_soft_input);
            hideGiftPan();
            hideSoftInputView();
        }
    }

    private void showSoftInptView() {
        // toggleSoftInput switches the keyboard's state, so it shows only if it was hidden.
        commentEdit.requestFocus();
        ((InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Called after a successful post to collapse the keyboard and both pans.
     */
    private void hideAll() {
        hideSoftInputView();
        hideGiftPan();
        hideEmojiPan();
    }

    private void moreComments() {
        // The offset is the number of comments already loaded, or 0 when none are.
        int start = 0;
        if (commentBeans.size() > 0) {
            start = commentBeans.size();
        }
        getComments(start);
    }

    private void refreshComments() {
        getComments(0);
    }

    private void postComment() {
        // Trimmed text that is empty only shows a toast. Otherwise the send button stays disabled
        // until the request ends in success or error, so a second tap does not post twice.
        String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Utils.showToast(mActivity, R.string.blog_empty_message);
        } else {
            mSendBtn.setEnabled(false);
            Map<String, Object> announce = new HashMap<>();
            announce.put("uId", replyUserId);
            announce.put("aId", aid);
            announce.put("content", content);
            service.insertComment(new Gson().toJson(announce), new ServiceResult<Object>(mActivity) {
                @Override
                public void success(Object object) {
                    Utils.showToast(mActivity, R.string.send_comment_success);
                    commentEdit.setText("");
                    commentEdit.setHint(R.string.castings_comment_hint);
                    // Cleared so the next comment is no longer a reply.
                    replyUserId = 0;
                    mSendBtn.setEnabled(true);
                    hideAll();
                    refreshComments();
                }

                @Override
                public void error() {
                    mSendBtn.setEnabled(true);
                    Utils.showToast(mActivity, R.string.send_comment_falied);
                }
            });
        }
    }

    /**
     * An empty page at start 0 limits pulling to BOTTOM and shows the empty view; an empty later
     * page shows "no more". A first page clears the list, and each page goes in at index 0 before
     * the list is moved to its last new row: with 10 loaded and 5 older arriving, rows 0–4 are new
     * and row 4 is selected.
     */
    private void getComments(final int start) {
        Map<String, Object> announce = new HashMap<>();
        announce.put("aId", aid);
        announce.put("start", start);
        service.getAnnounceComment(new Gson().toJson(announce), new ServiceResult<List<NewCommentBean>>(mActivity) {
            @Override
            public void success(List<NewCommentBean> comments) {
                commentRefreshLayout.setRefreshing(false);
                if (comments == null || comments.size() == 0) {
                    if (start == 0) {
                        commentRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                        commentEmptyView.showEmpty();
                    } else {
                        Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
                    }
                } else {
                    if (start == 0) {
                        commentBeans.clear();
                    }
                    commentBeans.addAll(0, comments);
                    commentAdapter.notifyDataSetChanged();
                    if (!comments.isEmpty()) {
                        commentListView.setSelection(comments.size() - 1);
                    }
                }
            }

            @Override
            public void error() {
                commentRefreshLayout.setRefreshing(false);
                Utils.showToast(mActivity, R.string.load_failed);
            }
        });
    }

    private void getRankData(final int start) {
        // No request is made while the refresh layout is not yet injected; the spinner is turned
        // on before the call and off in both callbacks.
        if (rankRefreshLayout == null) {
            return;
        }
        rankRefreshLayout.setRefreshing(true);
        Map<String, Object> announce = new HashMap<>();
        announce.put("aId", aid);
        announce.put("start", start);
        service.getAnnounceEnrollByAid(new Gson().toJson(announce), new ServiceResult<List<AnnounceEnrollBean>>(mActivity) {
            @Override
            public void success(List<AnnounceEnrollBean> announceRanks) {
                rankRefreshLayout.setRefreshing(false);
                // An empty first page limits pulling to TOP and shows the empty view; a non-empty
                // page is appended after the existing rows, unlike comments.
                if (announceRanks == null || announceRanks.size() == 0) {
                    if (start == 0) {
                        rankRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        rankEmptyView.showEmpty();
                    } else {
                        Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
                    }
                } else {
                    if (start == 0) {
                        mData.clear();
                    }
                    mData.addAll(announceRanks);
                    rankAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error() {
                rankRefreshLayout.setRefreshing(false);
                Utils.showToast(mActivity, R.string.load_failed);
            }
        });
    }

    /**
     * Reads mData directly, so each change to mData is followed by notifyDataSetChanged.
     */
    private class RankingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnnounceEnrollBean announceEnrollBean = mData.get(position);
            ViewHolder holder;
            // A row is reused only if it carries a ViewHolder tag. The vote listener is attached
            // once when the row is inflated and reads the position from the button's tag, so
            // rebinding only has to update that tag.
            if (convertView == null || (convertView.getTag()) == null) {
                convertView = View.inflate(mActivity, R.layout.announce_rank_item, null);
                holder = new ViewHolder();
                holder.ivRankIcon = (ImageView) convertView.findViewById(R.id.iv_rank_icon);
                holder.tvRankIcon = (TextView) convertView.findViewById(R.id.tv_rank_icon);
                holder.ivUserAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tvUserRank = (TextView) convertView.findViewById(R.id.tv_user_rank);
                convertView.findViewById(R.id.bt_announce_vote).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRankPostion = (int) v.getTag();
                        showGiftPan();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            // Set on every bind so that a recycled row's vote button reports its current position.
            convertView.findViewById(R.id.bt_announce_vote).setTag(position);
            // The first three rows get medal backgrounds; resource 0 clears the background on
            // every other row.
            if (position == 0) {
                holder.ivRankIcon.setBackgroundResource(R.drawable.icon1_first);
            } else if (position == 1) {
                holder.ivRankIcon.setBackgroundResource(R.drawable.icon1_second);
            } else if (position == 2) {
                holder.ivRankIcon.setBackgroundResource(R.drawable.icon1_third);
            } else {
                holder.ivRankIcon.setBackgroundResource(0);
            }
            // Rank text is position + 1, so position 0 shows "1"; from position 999, which is rank
            // 1000, it shows "..".
            if (position >= 999) {
                holder.tvRankIcon.setText("..");
            } else {
                holder.tvRankIcon.setText((position + 1) + "");
            }
            holder.ivUserAvatar.setStarPic(announceEnrollBean.getuPic());
            holder.tvUserName.setText(announceEnrollBean.getrNickname());
            // Shows the count through contrlNum, where 7 becomes "007", and the plain count in the
            // contribution text.
            int num = announceEnrollBean.getrNum();
            String srtNum = contrlNum(num);
            holder.tvNum.setText(srtNum);
            holder.tvUserRank.setText(getString(R.string.announce_contribution_poll, announceEnrollBean.getrNum()));
            return convertView;
        }

        /**
         * Caches the row's child views so a reused row skips the findViewById lookups.
         */
        private class ViewHolder {
            public int position;
            ImageView ivRankIcon;
            TextView tvRankIcon;
            UserAvatarView ivUserAvatar;
            TextView tvNum;
            TextView tvUserName;
            TextView tvUserRank;
        }
    }

    // Pads the number with leading zeros to at least three digits
    private String contrlNum(int num) {
        String strNum;
        // Example: 7 gives "007", 42 gives "042", and 150 or more is left as it is.
        if (num < 10) {
            strNum = "00" + num;
        } else if (num < 100) {
            strNum = "0" + num;
        } else {
            strNum = num + "";
        }
        return strNum;
    }
}
