/*
 * Shows a paged list of gift records fetched from GiftService, each with its sender, gift image
 * and value, and an optional linked post. init first shows any cached list, then loads the first
 * page with start 0. After that, pulling from the top calls refresh and pulling from the bottom
 * calls loadMore, and both go through getGifts. mGifts is the single list that the paging code
 * edits and GiftsAdapter reads. Only a reload with start 0 rewrites the JSON cache, and tapping a
 * row, an avatar or a post author opens post detail or a user homepage.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.SentGift;
import org.rj.stars.compents.SizeManager;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.services.GiftService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 负责显示所有的对自己的礼物请求
 */
@EActivity(R.layout.listview_layout)
public class AllGiftsActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Key under which the first page of gifts is stored as JSON through BaseActivity's loadCache
     * and saveCache.
     */
    private final static String CACHE_NAME = "all_my_gifts";

    /**
     * Page size sent with each request. A direction-0 page shorter than this counts as the last
     * one, so the footer appears and bottom pulls stop.
     */
    private final static int ROW_COUNT = 10;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;
    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.empty_view)
    EmptyView mEmptyView;
    /**
     * Anchor id last chosen by loadMore or refresh; getGifts uses its own parameter of the same
     * name, not this field.
     */
    private int start;
    /**
     * Backing list read directly by GiftsAdapter. The id of its first element anchors refresh and
     * the id of its last element anchors loadMore.
     */
    private List<GiftService.AllGiftHolder> mGifts;
    private GiftsAdapter mAdapter;
    private GiftService mService;
    /**
     * Current user's id, used to pick the "received" or "sent out" wording and to name the
     * preferences file holding the unread counter.
     */
    private int mMyId;
    /**
     * Footer row shown once no older page is left; it starts hidden.
     */
    private View noMoreView;

    @AfterViews
    void init() {
        setCurrentModuleId("14");
        mMyId = SessionManager.getmInstance(this).getID();
        // Both pull directions are allowed at first; getGifts narrows this to TOP when a short
        // page arrives.
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mRefreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        mRefreshLayout.setOnRefreshListener(this);
        // Converts 10dp into pixels for the row gap.
        mListView.setDividerHeight((int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        noMoreView = View.inflate(this, R.layout.no_more_view, null);
        // The footer is added as not selectable so taps on it never reach onItemClick, and it is
        // added before setAdapter.
        mListView.addFooterView(noMoreView, null, false);
        ViewUtils.hideNomoreView(noMoreView);

        mGifts = new ArrayList<GiftService.AllGiftHolder>();
        // The cache is read before the adapter is attached, so cached rows render at once while
        // the network request runs.
        getCache();
        mAdapter = new GiftsAdapter();
        mListView.setAdapter(mAdapter);
        mService = StarApplication.mRestAdapter.create(GiftService.class);
        mEmptyView.showLoading();
        mEmptyView.setEmptyString(getString(R.string.no_gift_record));
        mRefreshLayout.setRefreshing(true);
        // start 0 with direction 0 is a full reload: on success it replaces any cached rows and
        // rewrites the cache.
        getGifts(0, 0);

        // clear the unread gift counter
        getSharedPreferences("org.rj.stars.msg_" + mMyId, MODE_PRIVATE).edit().putInt("new_gift", 0).apply();
    }

    /**
     * Pages downward from the last row, e.g. a list whose last id is 41 requests getGifts(41, 0);
     * with an empty list start stays 0 and this acts as a full reload.
     */
    private void loadMore() {
        start = 0;
        if (mGifts.size() > 0) {
            start = mGifts.get((mGifts.size() - 1)).id;
        }
        getGifts(start, 0);
    }

    /**
     * Pulls rows from before the first one with direction 1, e.g. a first id of 50 requests
     * getGifts(50, 1); with an empty list start is 0.
     */
    private void refresh() {
        start = 0;
        if (mGifts.size() > 0) {
            start = mGifts.get(0).id;
        }
        getGifts(start, 1);
    }

    /**
     * Direction 0 appends the returned rows, or replaces the list when start is 0, while direction
     * 1 reverses them and inserts them at the front. Every outcome stops the refresh spinner.
     */
    private void getGifts(final int start, final int direct) {
        LogUtil.d("gift", "get gifts start id:" + start);
        mService.getAllGifts(start, ROW_COUNT, direct, new Callback<List<GiftService.AllGiftHolder>>() {
            @Override
            public void success(List<GiftService.AllGiftHolder> allGiftsHolders, Response response) {
                LogUtil.d("gifts", "get gifts return:" + (allGiftsHolders == null ? 0 : allGiftsHolders.size()));
                if (allGiftsHolders != null && allGiftsHolders.size() != 0) {

                    if (direct == 0) {
                        int last_size = mGifts.size();
                        // Only this full-reload path saves the cache, so only a first page is ever
                        // persisted and later pages are not.
                        if (start == 0) {
                            mGifts.clear();
                            mGifts.addAll(allGiftsHolders);
                            saveCache();
                        } else {
                            mGifts.addAll(allGiftsHolders);
                        }
                        mAdapter.notifyDataSetChanged();
                        // A short page, e.g. 7 rows when ROW_COUNT is 10, shows the footer and
                        // limits swiping to TOP, so loadMore can no longer be triggered.
                        if (allGiftsHolders.size() < ROW_COUNT) {
                            ViewUtils.showNomoreView(noMoreView);
                            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                        }
                    } else {
                        // Reversed before inserting at index 0, e.g. a response [A, B, C] ahead of
                        // old rows X gives [C, B, A, X].
                        Collections.reverse(allGiftsHolders);
                        mGifts.addAll(0, allGiftsHolders);
                        mAdapter.notifyDataSetChanged();
                        // For direction 1 a short page counts as the end only when the list was
                        // empty before (start 0).
                        if (start == 0 && allGiftsHolders.size() < ROW_COUNT) {
                            if (allGiftsHolders.size() > 0) {
                                ViewUtils.showNomoreView(noMoreView);
                                mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                        }
                    }
                    mRefreshLayout.setRefreshing(false);
                } else {
                    // Null or empty response: if the user paged down an existing list, the toast
                    // says "no more"; for a refresh or an empty first load it says "no update".
                    if (direct == 0 && mGifts.size() > 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.no_update);
                    }
                    // Cached or earlier rows stay visible; the empty state is shown only when
                    // there is nothing to list.
                    if (mGifts.size() == 0) {
                        mEmptyView.showEmpty();
                    }
                    mRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // The error state sits in the empty view, which the ListView shows only while the
                // adapter has no rows.
                Utils.showToast(getApplicationContext(), R.string.load_failed);
                mRefreshLayout.setRefreshing(false);
                mEmptyView.showError();
                LogUtil.d("gifts", "get gifts failed:" + error.getMessage());
            }
        });
    }


    /**
     * Deserialises the cached JSON into the list. The TypeToken supplies the generic element type
     * that Gson cannot read at runtime, and with no cache the list is left as it is.
     */
    private void getCache() {
        String cache = loadCache(CACHE_NAME);
        if (cache != null) {
            Gson gson = new Gson();
            List<GiftService.AllGiftHolder> cacheList = gson.fromJson(cache, new TypeToken<List<GiftService.AllGiftHolder>>() {
            }.getType());
            mGifts.clear();
            mGifts.addAll(cacheList);
        }
    }

    /**
     * Serialises the whole current list; called only after a full reload.
     */
    private void saveCache() {
        Gson gson = new Gson();
        String cache = gson.toJson(mGifts);
        saveCache(CACHE_NAME, cache);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refresh();
        } else {
            loadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts header rows to turn a list position into an index in mGifts.
        int pos = position - mListView.getHeaderViewsCount();
        BlogBean blogBean = mGifts.get(pos).post;
        // Gifts without a linked post ignore the tap.
        if (blogBean != null) {
            Intent intent = new Intent(this, MomentDetailActivity_.class);
            intent.putExtra("moment", blogBean);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 with RESULT_OK reloads from the top with the spinner shown; any other
        // result goes to the base class.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            mRefreshLayout.setRefreshing(true);
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Renders each element of mGifts into a row. It also acts as the click listener for the sender
     * avatar and the post author name, whose tags hold a numeric user id.
     */
    private class GiftsAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Holder for the row being bound; it is reassigned on every getView call and only valid
         * during that call.
         */
        private ViewHolder mHolder;
        private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");

        @Override
        public int getCount() {
            return mGifts.size();
        }

        @Override
        public Object getItem(int position) {
            return mGifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its view lookups are stored in the tag, with click
            // listeners attached once. A recycled row reuses the stored holder.
            if (convertView == null) {
                convertView = View.inflate(AllGiftsActivity.this, R.layout.my_gift_item, null);
                mHolder = new ViewHolder();
                mHolder.giftAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_gift_user_avatar);
                mHolder.giftAvatar.setOnClickListener(this);
                mHolder.giftName = (UserNameView) convertView.findViewById(R.id.tv_gift_user_name);
                mHolder.giftTime = (TextView) convertView.findViewById(R.id.tv_gift_time);
                mHolder.giftContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_gift_sender);
                mHolder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift_image);
                mHolder.giftValue = (TextView) convertView.findViewById(R.id.tv_gift_value);
                mHolder.postContainer = convertView.findViewById(R.id.rl_post_container);
                mHolder.postAvatar = (ImageView) convertView.findViewById(R.id.iv_post_image);
                mHolder.postVideoLabel = convertView.findViewById(R.id.iv_post_video_label);
                mHolder.postName = (TextView) convertView.findViewById(R.id.tv_post_user_name);
                mHolder.postName.setOnClickListener(this);
                mHolder.postContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_post_content);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            GiftService.AllGiftHolder giftHolder = mGifts.get(position);
            BlogBean blogBean = giftHolder.post;

            SentGift gift = giftHolder.gift;

            mHolder.giftAvatar.setUserBean(gift.getFrom_user());
            // The tag is the bare numeric id so onClick can parse it with Integer.parseInt.
            mHolder.giftAvatar.setTag("" + gift.getFrom_user().getId());
            mHolder.giftName.setUserBean(gift.getFrom_user());
            // The timestamp is in seconds; the 1000L factor keeps the product in long, e.g.
            // 1,500,000,000 s gives 1,500,000,000,000 ms, well past the int maximum.
            mHolder.giftTime.setText(mDateFormat.format(new Date(gift.getCreated() * 1000L)));
            // If the recipient is the current user the row says the gift was received; otherwise
            // it names the recipient's nickname.
            if (gift.getTo_user().getId() == mMyId) {
                mHolder.giftContent.setText(R.string.receive_gift);
            } else {
                mHolder.giftContent.setText(getString(R.string.sent_out_gift, gift.getTo_user().getNickname()));
            }
            mHolder.giftContent.setTag("id_" + gift.getTo_user().getId());

            StarApplication.mImageLoader.displayImage(gift.getGift().getImage_url(), mHolder.giftImage, StarApplication.giftDisplayOptions);
            mHolder.giftValue.setText("(" + getString(R.string.gift_popularity, gift.getGift().getPopularity()) + ")");

            // Every branch sets the visibility of both the thumbnail and the video label, so a
            // recycled row never keeps the previous post's state. The first image wins over a
            // video thumbnail.
            if (blogBean == null) {
                mHolder.postContainer.setVisibility(View.GONE);
            } else {
                mHolder.postContainer.setVisibility(View.VISIBLE);
                if (blogBean.getImages() != null && blogBean.getImages().size() > 0) {
                    mHolder.postAvatar.setVisibility(View.VISIBLE);
                    mHolder.postVideoLabel.setVisibility(View.GONE);
                    String url = blogBean.getImages().get(0);
                    // Rewrites the image URL for the size given by the comment_post_image_size
                    // dimension.
                    url = SizeManager.getSizeUrlWithRes(getApplicationContext(), url, R.dimen.comment_post_image_size);
                    StarApplication.mImageLoader.displayImage(url, mHolder.postAvatar,
                            StarApplication.defaultDisplayOptions);
                } else if (blogBean.getVideo() != null) {
                    mHolder.postAvatar.setVisibility(View.VISIBLE);
                    mHolder.postVideoLabel.setVisibility(View.VISIBLE);
                    StarApplication.mImageLoader.displayImage(blogBean.getVideo().getVideo_thumb(), mHolder.postAvatar,
                            StarApplication.defaultDisplayOptions);
                } else {
                    mHolder.postAvatar.setVisibility(View.GONE);
                    mHolder.postVideoLabel.setVisibility(View.GONE);
                }
                mHolder.postName.setText(blogBean.getUser().getNickname() + ":");
                mHolder.postName.setTag("" + blogBean.getUser().getId());
                // Preview text is the content plus one IMAGE_TEXT per image plus VIDEO_TEXT when
                // there is a video, e.g. "hi" with two images becomes "hi" + IMAGE_TEXT +
                // IMAGE_TEXT.
                StringBuilder builder = new StringBuilder();
                if (blogBean.getContent() != null) {
                    builder.append(blogBean.getContent());
                }
                if (blogBean.getImages() != null) {
                    int count = blogBean.getImages().size();
                    for (int i = 0; i < count; i++) {
                        builder.append(StarApplication.IMAGE_TEXT);
                    }
                }
                if (blogBean.getVideo() != null) {
                    builder.append(StarApplication.VIDEO_TEXT);
                }
                mHolder.postContent.setText(builder.toString());
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The avatar and the post name share this handler: the tag is parsed as a user id and
            // that user's homepage is opened, and a null tag does nothing.
            switch (v.getId()) {
                case R.id.iv_gift_user_avatar:
                case R.id.tv_post_user_name: {
                    Object t = v.getTag();
                    if (t != null) {
                        int uid = Integer.parseInt(t.toString());
                        Intent i = new Intent(AllGiftsActivity.this, HomepageNewActivity_.class);
                        i.putExtra("user_id", uid);
                        startActivity(i);
                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Cached child views of one row, so findViewById runs only when a row is inflated.
         */
        private class ViewHolder {
            public UserAvatarView giftAvatar;
            public UserNameView giftName;
            public TextView giftTime;
            public EmoticonsTextView giftContent;
            public ImageView giftImage;
            public TextView giftValue;

            public View postContainer;
            public ImageView postAvatar;
            public View postVideoLabel;
            public TextView postName;
            public EmoticonsTextView postContent;

        }

    }

    /**
     * The custom action bar is rebuilt on every resume, before the base class's onResume.
     */
    @Override
    protected void onResume() {
        initActionBar();
        super.onResume();
    }

    /**
     * Installs the custom action bar view with its title; both the menu_people view and the back
     * area finish the activity.
     */
    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar
                .setCustomView(R.layout.actionbar_customview_message);
        View customNav = actionBar.getCustomView();

        TextView title = (TextView) customNav.findViewById(R.id.sendId);
        title.setText(R.string.gifts_notice);

        View home = customNav
                .findViewById(R.id.menu_people);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllGiftsActivity.this.finish();
            }
        });

        customNav.findViewById(R.id.layout_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AllGiftsActivity.this.finish();
                    }
                });
    }

}
