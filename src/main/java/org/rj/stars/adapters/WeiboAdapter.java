/*
 * Shows one user's blog posts as a dated timeline list. The constructor first fills the list from
 * a per-user JSON cache in SharedPreferences, then asks HomePageService for the newest page.
 * refreshData replaces the list and rewrites the cache, while moreData appends older pages keyed
 * by the last row's id. When no more rows exist, moreData adds an empty BlogBean whose user is
 * null, and getView draws that row as the end-of-list view. getView writes each row's position
 * into its clickable views as a string tag, and onClick reads that tag back to pick the post to
 * open.
 */
package org.rj.stars.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BarDetailActivity_;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.MomentDetailActivity_;
import org.rj.stars.activities.PlayerActivity;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.VideoBean;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.compents.SizeManager;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.interfaces.UpdateData;
import org.rj.stars.services.HomePageService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.Utils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as both the list's data source and the click listener for every row's clickable parts, so
 * one onClick serves all rows and tells them apart by the position string tag set in getView.
 */
public class WeiboAdapter extends BaseAdapter implements UpdateData, View.OnClickListener {

    /**
     * Page size sent with both the first-page request and every later page request.
     */
    private static final int LOAD_COUNT = 10;

    /**
     * Rows in display order. A trailing BlogBean with a null user marks the end of the data.
     * getView, showDate (which reads the previous row), onClick, deleteWeibo and updateWeiboNum
     * all index into this list.
     */
    private List<BlogBean> mData;
    /**
     * Preferences file "blog_cache", keyed by the user id as a string, holding the row list as
     * JSON.
     */
    private SharedPreferences mPreference;

    private Context mContext;
    private BaseActivity baseActivity;
    private HomePageService mService;

    // some padding value
    private int firstSpaceH;
    /**
     * Pixel heights given to the Space above a row: firstSpaceH for row 0, diffSpaceH when the day
     * changes from the previous row, and sameSpaceH when it does not.
     */
    private int diffSpaceH;
    private int sameSpaceH;
    private int bigTextPadding;
    /**
     * While true, the empty row keeps its loading state. It becomes false only after a successful
     * refresh, so a failed first request leaves the loading state showing.
     */
    private boolean isFirst=true;
    //列表为空时显示加载中或空提示
    private EmptyView mEmptyView;

    private UserBean mUser;
    /**
     * Its direction is set to BOTH on each refresh and to TOP once no older posts remain, which
     * turns pull-up loading on and off.
     */
    private SwipyRefreshLayout mRefreshLayout;

    /**
     * The order matters. mUser must be set before loadCache because the cache key is its id, and
     * mPreference and mData must exist before loadCache runs. The cached rows are in place before
     * refreshData starts, so they show while the request runs.
     */
    public WeiboAdapter(BaseActivity activity, UserBean user, SwipyRefreshLayout refreshLayout) {

        mContext = activity;
        baseActivity=activity;
        mUser = user;
        mRefreshLayout = refreshLayout;

        mPreference = mContext.getSharedPreferences("blog_cache", Context.MODE_PRIVATE);

        // The service proxy comes from the application-wide RestAdapter.
        mService = StarApplication.mRestAdapter.create(HomePageService.class);

        mData = new ArrayList<>();

        loadCache();

        Resources res = mContext.getResources();
        firstSpaceH = res.getDimensionPixelSize(R.dimen.homepage_first_padding);
        diffSpaceH = res.getDimensionPixelSize(R.dimen.homepage_diff_day_padding);
        sameSpaceH = res.getDimensionPixelSize(R.dimen.homepage_same_day_padding);

        bigTextPadding = res.getDimensionPixelSize(R.dimen.homepage_big_text_padding);
        mEmptyView=new EmptyView(mContext);
        mEmptyView.setEmptyString(mContext.getString(R.string.homepage_weibo_empty));
        mEmptyView.showLoading();
        // No callback is passed here; the result only updates mData and the cache.
        refreshData(null);
    }

    @Override
    public int getCount() {
        // When the list is empty it still reports one row so getView can return the empty view.
        // For example, 0 posts gives 1 row and 3 posts give 3 rows.
        return mData.size() > 0 ? mData.size() : 1;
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


        // Empty data: the single row is the shared EmptyView instead of a post.
        if (mData.size() == 0 && position == 0) {//当Emptyview显示的时候

            // Before the first successful refresh it stays in loading mode; after that an empty
            // list means there really are no posts.
            if(!isFirst)
                mEmptyView.showEmpty();

            return mEmptyView;
        }else if (mData.get(position).getUser() == null){
            return View.inflate(mContext, R.layout.no_more_view, null);
        }else {

            ViewHolder holder;
            // A recycled view without a holder tag, such as the end-marker view, cannot be reused
            // as a post row, so a new item layout is inflated.
            if (convertView == null||convertView.getTag() == null) {

                convertView = View.inflate(mContext, R.layout.homepage_weibo_item, null);
                holder = new ViewHolder();
                holder.mImageContainer = (FrameLayout) convertView.findViewById(R.id.homepage_weibo_image_container);
                holder.tvDay = (TextView) convertView.findViewById(R.id.tv_homepage_weibo_dd);
                holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_homepage_weibo_mm);
                holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_homepage_weibo_location);
                holder.tvContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_homepage_weibo_text);
                holder.tvImageCount = (TextView) convertView.findViewById(R.id.tv_homepage_weibo_image_count);
                holder.timeLayout = convertView.findViewById(R.id.homepage_time_layout);
                holder.space = (Space) convertView.findViewById(R.id.space);
                holder.videoContainer = convertView.findViewById(R.id.video_container);
                // Listeners are attached once, at inflation, to the adapter itself; the row they
                // act on is decided at click time from the tag written at the end of this method.
                holder.videoContainer.setOnClickListener(this);
                holder.ivVideoThumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
                holder.tvVideoName = (TextView) convertView.findViewById(R.id.tv_video_name);
                holder.extraContainer=convertView.findViewById(R.id.extra_container);
                holder.ivExtraThumb=(ImageView)convertView.findViewById(R.id.iv_extra_thumb);
                holder.tvExtraName=(TextView)convertView.findViewById(R.id.tv_extra_name);
                holder.contentLayout = convertView.findViewById(R.id.content_container);
                holder.contentLayout.setOnClickListener(this);
                holder.commentCount = (TextView)convertView.findViewById(R.id.tv_homepage_comment_count);
                holder.giftCount = (TextView)convertView.findViewById(R.id.tv_homepage_gift_count);

                // set image view

                holder.singleLayout = (LinearLayout) convertView.findViewById(R.id.ll_homepage_one_image);
                holder.twoLayout = (LinearLayout) convertView.findViewById(R.id.ll_homepage_two_images);
                holder.threeLayout = (LinearLayout) convertView.findViewById(R.id.ll_homepage_three_images);
                holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_homepage_more_images);

                holder.commentLayout = convertView.findViewById(R.id.moment_comment_label);
                holder.giftLayout = convertView.findViewById(R.id.moment_gift_label);
                holder.commentLayout.setOnClickListener(this);
                holder.giftLayout.setOnClickListener(this);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BlogBean blog = mData.get(position);
            // showDate needs the position so it can compare this post's day with the previous
            // row's.
            showDate(blog.getCreated(),holder,position);

            if(!TextUtils.isEmpty(blog.getPosition())){
                holder.tvLocation.setVisibility(View.VISIBLE);
                holder.tvLocation.setText(blog.getPosition());
            }else{
                holder.tvLocation.setVisibility(View.GONE);
            }

            showImage(blog.getImages(),holder,position);

            if(!TextUtils.isEmpty(blog.getContent())){
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(blog.getContent());
            }else{
                holder.tvContent.setVisibility(View.GONE);
            }

            // Rows are recycled, so both branches reset the text background, size and padding. A
            // null image list gets the large 16sp padded text bubble; otherwise the text is 14sp,
            // unpadded, and the container gets the images background.
            if(blog.getImages() == null){
                holder.tvImageCount.setVisibility(View.GONE);
                holder.mImageContainer.setVisibility(View.GONE);
                if(holder.tvContent.getVisibility() == View.VISIBLE){
                    holder.tvContent.setBackgroundResource(R.drawable.weibo_text_bg);
                    holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    holder.tvContent.setPadding(bigTextPadding,bigTextPadding,bigTextPadding,bigTextPadding);
                }
                holder.contentLayout.setBackgroundResource(0);
            }else{

                holder.tvImageCount.setVisibility(View.VISIBLE);
                holder.mImageContainer.setVisibility(View.VISIBLE);
                holder.tvImageCount.setText(mContext.getString(R.string.weibo_image_count,blog.getImages().size()));
                if(holder.tvContent.getVisibility() == View.VISIBLE){
                    holder.tvContent.setBackgroundResource(0);
                    holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    holder.tvContent.setPadding(0,0,0,0);
                }
                holder.contentLayout.setBackgroundResource(R.drawable.weibo_images_bg);
            }

            if(blog.getVideo() == null){
                holder.videoContainer.setVisibility(View.GONE);
            }else{
                holder.videoContainer.setVisibility(View.VISIBLE);
                // Video thumbnails are always requested at size 180 through the same tag-guarded
                // loader as the post images.
                loadImage(blog.getVideo().getVideo_thumb(),holder.ivVideoThumb, 180);
                holder.tvVideoName.setText(blog.getVideo().getVideo_title());
            }

            // postType 0 or missing post content hides the extra block. Type 1 opens an
            // announcement by content id, type 2 opens BarDetailActivity_ with "enrollId", and any
            // other type hides it. The listener is replaced on every bind because the view may
            // have served a different post before.
            if(blog.getPostType()==0||blog.getPostContent()==null){
                holder.extraContainer.setVisibility(View.GONE);
            }else{
                if(blog.getPostType()==1){
                    holder.extraContainer.setVisibility(View.VISIBLE);
                    loadImage(blog.getPostContent().getThumb(),holder.ivExtraThumb, 180);
                    holder.tvExtraName.setText(blog.getPostContent().getTitle());
                    holder.extraContainer.setOnClickListener(new AnnounceItemClickListener(baseActivity,blog.getPostContent().getId()));

                }else if(blog.getPostType()==2){
                    holder.extraContainer.setVisibility(View.VISIBLE);
                    loadImage(blog.getPostContent().getThumb(),holder.ivExtraThumb, 180);
                    holder.tvExtraName.setText(blog.getPostContent().getTitle());
                    holder.extraContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(baseActivity, BarDetailActivity_.class);
                            // The anonymous listener captures this bind's blog, so a click uses
                            // the post that was shown when the listener was set.
                            intent.putExtra("enrollId", blog.getPostContent().getId());
                            baseActivity.startActivity(intent);
                        }
                    });
                }else{
                    holder.extraContainer.setVisibility(View.GONE);
                }

            }





            // Positions are stored as decimal strings and parsed back with Integer.parseInt in
            // onClick. They are rewritten on every bind so a recycled view never points at its old
            // row.
            holder.contentLayout.setTag(position + "");
            holder.videoContainer.setTag(position + "");
            holder.extraContainer.setTag(position+"");
            // Comment and gift totals are formatted through string resources, so their wording
            // lives in the resources.
            holder.commentCount.setText(mContext.getString(R.string.comment_count, blog.getComments()));
            holder.giftCount.setText(mContext.getString(R.string.popularity_count, blog.getGifts()));

            holder.commentLayout.setTag(position + "");
            holder.giftLayout.setTag(position + "");
            return convertView;
        }
    }

    /**
     * Sets the spacing and date-header visibility by comparing with the previous row, then fills
     * the day and month labels. created is in seconds, so it is scaled to milliseconds for Time.
     */
    private void showDate(long created, ViewHolder holder, int position) {
        Time ct = new Time();
        ct.set(created * 1000);

        Time now = new Time();
        now.setToNow();

        // Same calendar year and year-day as the previous row hides the header and uses the
        // smaller gap. A different day shows the header with the larger gap. Row 0 always shows
        // its header with the first-row gap.
        if(position > 0){
            BlogBean lastBean = mData.get(position - 1);
            Time lastTime = new Time();
            lastTime.set(lastBean.getCreated() * 1000L);
            if(lastTime.year == ct.year && lastTime.yearDay == ct.yearDay){//和上条消息同天
                // INVISIBLE keeps the header's layout space, so the date column stays aligned even
                // when the date is hidden.
                holder.timeLayout.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, sameSpaceH);
                holder.space.setLayoutParams(params);
            }else{
                holder.timeLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, diffSpaceH);
                holder.space.setLayoutParams(params);
            }
        }else{
            holder.timeLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, firstSpaceH);
            holder.space.setLayoutParams(params);
        }


        // Within the current year the gap is measured in year-days. For example, today 100 and
        // post 97 gives 3, so a day of 7 shows "07" and the month shows ct.month + 1 because Time
        // months count from 0. A gap of 2 shows day-before-yesterday, 1 shows yesterday, and 0 or
        // a negative gap shows today.
        if(now.year == ct.year){//同一年
            if(now.yearDay - ct.yearDay > 2){
                if(ct.monthDay < 10){
                    holder.tvDay.setText("0" + ct.monthDay);
                }else{
                    holder.tvDay.setText("" + ct.monthDay);
                }
                holder.tvMonth.setText(
                        mContext.getString(R.string.weibo_month_string,ct.month + 1));
                holder.tvMonth.setVisibility(View.VISIBLE);
            }else if(now.yearDay - ct.yearDay == 2){//前天
                holder.tvDay.setText(R.string.day_before_yesterday);
                holder.tvMonth.setVisibility(View.GONE);
            }else if(now.yearDay - ct.yearDay == 1){//昨天
                holder.tvDay.setText(R.string.yesterday);
                holder.tvMonth.setVisibility(View.GONE);
            }else{//今天
                holder.tvDay.setText(R.string.today);
                holder.tvMonth.setVisibility(View.GONE);
            }

        }else{
            // Any post from another year shows the full day and month, even when it was only a day
            // ago. For example, Dec 31 seen on Jan 1 shows "31" and month 12, not yesterday.
            if(ct.monthDay < 10){
                holder.tvDay.setText("0" + ct.monthDay);
            }else{
                holder.tvDay.setText("" + ct.monthDay);
            }
            holder.tvMonth.setText(mContext.getString(R.string.weibo_month_string,ct.month + 1));
            holder.tvMonth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of four prebuilt layouts by image count; with more than four images only the first
     * four are shown. Requested sizes: 1 or 2 images at full size, 3 images with the first at full
     * and the other two at half, and 4 or more all at half.
     */
    private void showImage(List<String> images, ViewHolder holder, int position) {
        if(images != null && images.size() > 0){
            holder.mImageContainer.setVisibility(View.VISIBLE);
            ImageView iv1;
            ImageView iv2;
            ImageView iv3;

            // Container size in pixels; it is handed to SizeManager, which turns it into the URL
            // for a sized image.
            int fullSize = mContext.getResources().getDimensionPixelSize(R.dimen.homepage_weibo_image_container_size);
            switch (images.size()){
                case 1:
                    holder.singleLayout.setVisibility(View.VISIBLE);
                    holder.twoLayout.setVisibility(View.GONE);
                    holder.threeLayout.setVisibility(View.GONE);
                    holder.moreLayout.setVisibility(View.GONE);
                    // Each layout reuses the child ids iv_1 to iv_4, so the lookup is scoped to
                    // the layout that is being shown.
                    iv1 = (ImageView)holder.singleLayout.findViewById(R.id.iv_1);
                    loadImage(images.get(0),iv1,fullSize);
                    break;
                case 2:
                    holder.singleLayout.setVisibility(View.GONE);
                    holder.twoLayout.setVisibility(View.VISIBLE);
                    holder.threeLayout.setVisibility(View.GONE);
                    holder.moreLayout.setVisibility(View.GONE);
                    LinearLayout twoLayout = holder.twoLayout;
                    iv1 = (ImageView)twoLayout.findViewById(R.id.iv_1);
                    iv2 = (ImageView)twoLayout.findViewById(R.id.iv_2);
                    loadImage(images.get(0),iv1,fullSize);
                    loadImage(images.get(1),iv2,fullSize);
                    break;
                case 3:
                    holder.singleLayout.setVisibility(View.GONE);
                    holder.twoLayout.setVisibility(View.GONE);
                    holder.threeLayout.setVisibility(View.VISIBLE);
                    holder.moreLayout.setVisibility(View.GONE);

                    LinearLayout threeLayout = holder.threeLayout;
                    iv1 = (ImageView)threeLayout.findViewById(R.id.iv_1);
                    iv2 = (ImageView)threeLayout.findViewById(R.id.iv_2);
                    iv3 = (ImageView)threeLayout.findViewById(R.id.iv_3);

                    loadImage(images.get(0),iv1,fullSize);
                    loadImage(images.get(1),iv2,fullSize / 2);
                    loadImage(images.get(2),iv3,fullSize / 2);
                    break;
                default:
                    holder.singleLayout.setVisibility(View.GONE);
                    holder.twoLayout.setVisibility(View.GONE);
                    holder.threeLayout.setVisibility(View.GONE);
                    holder.moreLayout.setVisibility(View.VISIBLE);
                    ImageView iv4;
                    LinearLayout moreLayout = holder.moreLayout;
                    iv1 = (ImageView)moreLayout.findViewById(R.id.iv_1);
                    iv2 = (ImageView)moreLayout.findViewById(R.id.iv_2);
                    iv3 = (ImageView)moreLayout.findViewById(R.id.iv_3);
                    iv4 = (ImageView)moreLayout.findViewById(R.id.iv_4);
                    loadImage(images.get(0),iv1,fullSize / 2);
                    loadImage(images.get(1),iv2,fullSize / 2);
                    loadImage(images.get(2),iv3,fullSize / 2);
                    loadImage(images.get(3),iv4,fullSize / 2);
                    break;
            }

        }else{
            holder.mImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads an image asynchronously into a view that may be recycled. The ImageView's tag holds
     * the sized URL it currently expects, and every callback checks that tag before touching the
     * view.
     */
    private void loadImage(String url, final ImageView imageView,int size){

        final String sizedUrl = SizeManager.getSizeUrlWithSize(url,size);

        // Rebinding a view to the URL it already holds skips a second load. Failure and cancel
        // clear the tag so that a later bind retries.
        if(isSameTag(sizedUrl,imageView))
            return;

        imageView.setTag(sizedUrl);

        // By the time a callback fires, the view may have been rebound to another URL. The
        // isSameTag checks drop such stale results instead of showing the wrong picture.
        StarApplication.mImageLoader.loadImage(sizedUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String url, View view) {
                // The placeholder is set here without a tag check, at the start of each load.
                imageView.setImageResource(R.drawable.default_image);
            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
                if(isSameTag(sizedUrl, imageView)){
                    imageView.setImageResource(R.drawable.default_image);
                    imageView.setTag("");
                }

            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                if(isSameTag(sizedUrl, imageView)){
                    imageView.setImageBitmap(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String url, View view) {
                if(isSameTag(sizedUrl, imageView)){
                    imageView.setImageResource(R.drawable.default_image);
                    imageView.setTag("");
                }
            }
        });
    }

    /**
     * A null tag never matches. Otherwise the tag's string form must equal the URL exactly.
     */
    private boolean isSameTag(String url, ImageView imageView){
        return  imageView.getTag() != null
                && url.equals(imageView.getTag().toString());

    }

    @Override
    public void refreshData(final Callback callback) {

        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        mService.getBlogs(
                mUser.getId(),
                0,
                0,
                LOAD_COUNT,
                new retrofit.Callback<List<BlogBean>>() {
                    @Override
                    public void success(List<BlogBean> blogBeans, Response response) {
                        // The whole list is replaced, which also drops any end marker and any
                        // older pages loaded before.
                        mData.clear();
                        mData.addAll(blogBeans);


                        notifyDataSetChanged();

                        // The callback receives the new row count.
                        if(callback != null)
                            callback.success(mData.size());

                        // save to sp
                        saveCache();

                        isFirst = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the list and cache stay as they were, and the callback gets
                        // -1.
                        error.printStackTrace();

                        if(callback != null)
                            callback.failure(-1);

                        Utils.showToast(mContext, R.string.get_data_error);
                    }
                }
        );
    }

    @Override
    public void moreData(final Callback callback) {
        if(mData.size() > 0
                && mData.get(mData.size()-1).getUser() == null){
            if(callback != null)
                callback.failure(-1);

            Utils.showToast(mContext, R.string.homepage_no_more_blogs);
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        }else{
            int since_id = 0;
            if(mData.size() > 0)
                since_id = mData.get(mData.size() - 1).getId();

            mService.getBlogs(
                    mUser.getId(),
                    0,
                    since_id,
                    LOAD_COUNT,
                    new retrofit.Callback<List<BlogBean>>() {
                        @Override
                        public void success(List<BlogBean> blogBeans, Response response) {
                            if(blogBeans != null){
                                // An empty page means the end was reached: pull-up is turned off
                                // and the end marker is appended. The marker is added only when
                                // rows already exist, so an empty list keeps showing the empty
                                // view instead.
                                if(blogBeans.size() == 0){

                                    mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                                    Utils.showToast(mContext, R.string.homepage_no_more_blogs);

                                    if(mData.size() > 0){
                                        mData.add(new BlogBean());
                                        notifyDataSetChanged();
                                    }
                                }else{

                                    // New rows go after the existing ones without removing
                                    // duplicates.
                                    mData.addAll(blogBeans);
                                    notifyDataSetChanged();
                                }
                            }

                            if(callback != null)
                                callback.success(blogBeans == null ? 0 : blogBeans.size());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();

                            if(callback != null)
                                callback.failure(-1);

                            Utils.showToast(mContext, R.string.get_data_error);
                        }
                    }
            );
        }
    }

    /**
     * Serializes the whole current list, including any end marker, under the user id key. commit
     * writes synchronously on the calling thread.
     */
    private void saveCache(){
        Gson gson = new Gson();
        mPreference.edit()
                .putString(mUser.getId() + "", gson.toJson(mData))
                .commit();
    }

    /**
     * Restores rows saved by saveCache for the same user id. A malformed cache throws inside
     * fromJson before clear runs, so the exception is logged and mData is left as it was.
     */
    private void loadCache(){
        try{

                String cache = mPreference.getString(mUser.getId() + "", null);
                if(cache != null){
                    Gson gson = new Gson();

                    List<BlogBean> cacheData = gson.fromJson(cache,
                            new TypeToken<List<BlogBean>>(){}.getType());

                    mData.clear();
                    mData.addAll(cacheData);
                }
            // The restored rows count as not yet confirmed, so an empty list still shows loading
            // until a refresh succeeds.
            isFirst=true;
        }catch (Exception e){
            Log.e("WeiboAdapter", "loadCache falied!!!", e);
        }
    }

    /**
     * Holds the row's child views so a recycled row can be rebound without repeated findViewById
     * calls. It is stored as the root view's tag.
     */
    private class ViewHolder {
        TextView tvDay;
        TextView tvMonth;
        TextView tvLocation;
        EmoticonsTextView tvContent;
        TextView tvImageCount;
        FrameLayout mImageContainer;
        LinearLayout singleLayout;
        LinearLayout twoLayout;
        LinearLayout threeLayout;
        LinearLayout moreLayout;
        View timeLayout;
        Space space;
        View videoContainer;
        View extraContainer;
        ImageView ivExtraThumb;
        ImageView ivVideoThumb;
        TextView tvVideoName;
        TextView tvExtraName;
        View contentLayout;

        TextView commentCount;
        TextView giftCount;

        View commentLayout;
        View giftLayout;

    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null) return;
        
        switch (v.getId()) {
            case R.id.content_container:
            {
                // The detail screen is opened for result with request code 101 and gets the post
                // plus its index, the same index deleteWeibo and updateWeiboNum take.
                int pos = Integer.parseInt(tag.toString());
                BlogBean blogBean = mData.get(pos);

                Intent i = new Intent(mContext, MomentDetailActivity_.class);
                i.putExtra("moment", blogBean);
                i.putExtra("moment_position", pos);
                ((Activity)mContext).startActivityForResult(i, 101);
                break;
            }
            case R.id.video_container:
                int position = Integer.parseInt(v.getTag().toString());
                VideoBean videoBean = mData.get(position).getVideo();
                // A row may have no video, so nothing opens unless a VideoBean is present.
                if (videoBean != null) {
                    Intent intent = new Intent(mContext, PlayerActivity.class);
                    intent.putExtra("video_id", videoBean.getVideo_id());
                    mContext.startActivity(intent);
                }
                break;

            case R.id.moment_comment_label:
            case R.id.moment_gift_label:
                // 1: open on comments, 2: open on gifts
                int mode = v.getId() == R.id.moment_comment_label ? 1 : 2;

                int p = Integer.parseInt(v.getTag().toString());

                Intent in = new Intent(mContext, MomentDetailActivity_.class);
                in.putExtra("moment", mData.get(p));
                in.putExtra("show_mode", mode);
                in.putExtra("moment_position", p);
                ((Activity)mContext).startActivityForResult(in, 101);

                break;
        }
    }

    /**
     * 删除某一条微博
     * @param pos 微博在列表中的位置
     */
    public void deleteWeibo(int pos) {
        // Out-of-range positions are ignored. Removing a row shifts every later index down by one;
        // the rebind after notifyDataSetChanged rewrites their tags.
        if (pos < 0 || pos >= mData.size()) return;

        mData.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * 更新微博详情中的评论或礼物数量
     * @param pos 微博在列表中的位置
     * @param commentNum 评论数量
     * @param popularity 礼物数量
     */
    public void updateWeiboNum(int pos, int commentNum, int popularity) {
        // Only positive counts are written. A value of 0 or below leaves the stored count as it
        // is, so passing 0 for one field updates just the other.
        if (pos < 0 || pos >= mData.size()) return;

        boolean needUpdate = false;

        if (commentNum > 0) {
            mData.get(pos).setComments(commentNum);
            needUpdate = true;
        }

        if (popularity > 0) {
            mData.get(pos).setGifts(popularity);
            needUpdate = true;
        }

        // The list is redrawn only when at least one count changed.
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }
}
