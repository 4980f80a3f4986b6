/*
 * Binds a list of moment posts to list rows and routes taps on them. getView inflates or reuses a
 * row, caches its child views in a ViewHolder, then fills in the text, the images, an optional
 * linked item, an optional video, and a comment and gift block built by showCommentInfo. Images
 * load through displayImage, which stores each target's URL in the view tag as "<position> <index>
 * <url>", so that isSameTag can drop results that arrive after the view was rebound. Shared click
 * listeners read the row position or video id back from these tags and look the item up in
 * blogBeans, so that list must still match the rows on screen.
 */
package org.rj.stars.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BarDetailActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MomentDetailActivity_;
import org.rj.stars.activities.MomentsNewActivity;
import org.rj.stars.activities.PlayerActivity;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.CommentGiftBean;
import org.rj.stars.beans.SentGift;
import org.rj.stars.beans.UserBean;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.compents.SizeManager;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.ui.ExpandableTextView;
import org.rj.stars.ui.FlowLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class MomentsNewAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Kept with its concrete type so comment rows can call showInput on it; context holds the same
     * object and is used for inflation, strings and plain activity starts.
     */
    private MomentsNewActivity activity;
    /**
     * Opens a gallery dialog over all images of the moment, starting at the tapped one. It reads
     * only the first two fields of the tag (moment position, image index), so it still works after
     * a failed load has cut the URL off the tag.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            if (!TextUtils.isEmpty(tag)) {
                String[] poss = tag.split(" ");
                int pos1 = Integer.parseInt(poss[0]);
                int pos2 = Integer.parseInt(poss[1]);
                List<String> urls = blogBeans.get(pos1).getImages();

                ImageDialog dialog = new ImageDialog(context, urls, pos2);
                dialog.show();
            }
        }
    };
    private List<BlogBean> blogBeans;
    private Context context;
    /**
     * Pixel edge of each thumbnail in the multi-image grid; it is applied to a grid child only the
     * first time that child is bound.
     */
    private int mImageSize;
    /**
     * Size type appended to multi-image URLs, derived once from mImageSize so requested images
     * match the thumbnail size.
     */
    private int multiSizeType;
    /**
     * Handed to every ExpandableTextView bind together with the row position, so expand state
     * lives here rather than in the recycled view.
     */
    private SparseBooleanArray mCollapsedStatus;

    public MomentsNewAdapter(MomentsNewActivity activity, List<BlogBean> blogBeans) {
        this.context = activity;
        this.activity = activity;
        this.blogBeans = blogBeans;
        mImageSize = ViewUtils.getMomentSmallImageSize(context);
        multiSizeType = SizeManager.getSuitSize(mImageSize);
        mCollapsedStatus = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return blogBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of one row so findViewById runs only when a row is first inflated; it
     * is stored as the row view's tag.
     */
    private class ViewHolder {
        public UserAvatarView userAvatar;
        public UserNameView userName;
        public ExpandableTextView blogText;
        public FrameLayout imageContainer;
        public ImageView singleView;
        public FlowLayout multiView;
        public TextView publishTime;
        public TextView commentCount;
        public TextView giftCount;
        public View videoContainer;
        public ImageView videoThumb;
        public TextView videoName;
        public LinearLayout layoutCommentsAndGifts, layoutCommentDetail;
        public TextView tvCommentMore, tvReply;
        public FlowLayout layoutGiftDetail;
        public View layoutGift;
        public View extraContainer;
        public ImageView extraThumb;
        public TextView extraName;
    }

    /**
     * Shared field reassigned on every getView call; showCommentInfo gets it as a parameter rather
     * than reading the field.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Click listeners are attached only here, once per inflated row; per-item data reaches
        // them through view tags refreshed on every bind below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.moment_new_item, null);
            holder = new ViewHolder();
            holder.userAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_moment_user_avatar);
            holder.userName = (UserNameView) convertView.findViewById(R.id.tv_moment_user_name);
            holder.blogText = (ExpandableTextView) convertView.findViewById(R.id.tv_moment_content_text);
            holder.imageContainer = (FrameLayout) convertView.findViewById(R.id.moment_images_container);
            holder.singleView = (ImageView) convertView.findViewById(R.id.iv_single_image);
            // The single image and every grid image share imageClickListener, which needs the
            // "<position> <index> ..." tag set during binding.
            holder.singleView.setOnClickListener(imageClickListener);
            holder.multiView = (FlowLayout) convertView.findViewById(R.id.fl_multi_images);
            holder.videoContainer = convertView.findViewById(R.id.video_container);
            holder.videoThumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
            holder.videoName = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.extraContainer = convertView.findViewById(R.id.extra_container);
            holder.extraThumb = (ImageView) convertView.findViewById(R.id.iv_extra_thumb);
            holder.extraName = (TextView) convertView.findViewById(R.id.tv_extra_name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.tv_moment_publish_time);
            holder.giftCount = (TextView) convertView.findViewById(R.id.tv_moment_gift_count);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_moment_comment_count);
            holder.tvCommentMore = (TextView) convertView.findViewById(R.id.tv_comment_more);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.layoutGiftDetail = (FlowLayout) convertView.findViewById(R.id.layout_gift_detail);
            holder.layoutCommentDetail = (LinearLayout) convertView.findViewById(R.id.layout_comment_detail);
            holder.layoutCommentsAndGifts = (LinearLayout) convertView.findViewById(R.id.layout_comment_and_gift);
            holder.layoutGift = convertView.findViewById(R.id.layout_gift);
            // The adapter's own onClick handles avatar, video, counts, "more" and reply taps by
            // switching on the view id.
            holder.userAvatar.setOnClickListener(this);
            holder.videoContainer.setOnClickListener(this);

            holder.commentCount.setOnClickListener(this);
            holder.giftCount.setOnClickListener(this);
            holder.tvCommentMore.setOnClickListener(this);
            holder.tvReply.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BlogBean blogBean = blogBeans.get(position);
        List<String> images = blogBean.getImages();

        holder.userAvatar.setUserBean(blogBean.getUser());
        holder.userName.setUserBean(blogBean.getUser());
        // The avatar's tag is an Integer position; onClick turns it into a string and parses it
        // back.
        holder.userAvatar.setTag(position);

        if (TextUtils.isEmpty(blogBean.getContent())) {
            holder.blogText.setVisibility(View.GONE);
        } else {
            holder.blogText.setVisibility(View.VISIBLE);
            holder.blogText.setText(blogBean.getContent(), mCollapsedStatus, position);
        }
        // Null and empty image lists both hide the whole image area.
        if (images == null || images.size() == 0) {
            holder.imageContainer.setVisibility(View.GONE);
        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            if (images.size() == 1) {
                holder.singleView.setVisibility(View.VISIBLE);
                holder.multiView.setVisibility(View.GONE);
                // If the view already shows this URL, the load is skipped, but the tag is still
                // rewritten because a recycled row can show the same URL for another position, and
                // the image click must open the right moment.
                if (!isSameTag(images.get(0), holder.singleView)) {
                    holder.singleView.setTag(position + " 0 " + images.get(0));
                    // The single image asks for the fixed size type 360 rather than multiSizeType.
                    displayImage(images.get(0), holder.singleView, 360);
                } else {
                    holder.singleView.setTag(position + " 0 " + images.get(0));
                }
            } else {
                holder.singleView.setVisibility(View.GONE);
                holder.multiView.setVisibility(View.VISIBLE);
                // Only as many images as the grid has children can show; children beyond the image
                // count are hidden.
                for (int i = 0; i < holder.multiView.getChildCount(); i++) {
                    ImageView imageView = (ImageView) holder.multiView.getChildAt(i);
                    // A grid child with no tag has never been bound, so this is the one-time setup
                    // of its listener and size; after the first bind every child shown carries a
                    // tag.
                    if (imageView.getTag() == null) {
                        imageView.setOnClickListener(imageClickListener);
                        FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = mImageSize;
                        params.height = mImageSize;
                        imageView.setLayoutParams(params);
                    }
                    if (images.size() == 4) {
                        // four images are laid out as a 2x2 grid, skipping the third cell
                        if (i == 0 || i == 1 || i == 3 || i == 4) {
                            imageView.setVisibility(View.VISIBLE);
                            // Children 0, 1, 3 and 4 show images 0, 1, 2 and 3: for i = 3 the code
                            // uses j = 2 and for i = 4 it uses j = 3, and child 2 stays hidden.
                            int j = i;
                            if (i == 3) {
                                j = 2;
                            }
                            if (i == 4) {
                                j = 3;
                            }
                            if (!isSameTag(images.get(j), imageView)) {
                                imageView.setTag(position + " " + j + " " + images.get(j));
                                displayImage(images.get(j), imageView, multiSizeType);
                            } else {
                                imageView.setTag(position + " " + j + " " + images.get(j));
                                LogUtil.d("moment", "same image");
                            }
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    } else {
                        if (i < images.size()) {
                            imageView.setVisibility(View.VISIBLE);
                            if (!isSameTag(images.get(i), imageView)) {
                                imageView.setTag(position + " " + i + " " + images.get(i));
                                displayImage(images.get(i), imageView, multiSizeType);
                            } else {
                                imageView.setTag(position + " " + i + " " + images.get(i));
                            }
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Post type 0, or no post content, hides the linked item block.
        if (blogBean.getPostType() == 0 || blogBean.getPostContent() == null) {
            holder.extraContainer.setVisibility(View.GONE);
        } else {
            if (blogBean.getPostType() == 1) {
                holder.extraContainer.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder.extraThumb,
                        SizeManager.getSizeUrlWithRes(context,
                                blogBean.getPostContent().getThumb(),
                                R.dimen.small_size),
                        R.drawable.default_image);
                holder.extraName.setText(blogBean.getPostContent().getTitle());
                holder.extraContainer.setTag(position);
                // A new listener is set on every bind, so a recycled row always opens the item it
                // now shows.
                holder.extraContainer.setOnClickListener(
                        new AnnounceItemClickListener(activity,
                                blogBean.getPostContent().getId()));
            } else if (blogBean.getPostType() == 2) {
                holder.extraContainer.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder.extraThumb,
                        SizeManager.getSizeUrlWithRes(context,
                                blogBean.getPostContent().getThumb(),
                                R.dimen.small_size),
                        R.drawable.default_image);
                holder.extraName.setText(blogBean.getPostContent().getTitle());
                holder.extraContainer.setTag(position);
                // Type 2 opens the detail screen with the content id passed under "enrollId"; any
                // other type hides the block.
                holder.extraContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, BarDetailActivity_.class);
                        intent.putExtra("enrollId", blogBean.getPostContent().getId());
                        activity.startActivity(intent);
                    }
                });
            } else {
                holder.extraContainer.setVisibility(View.GONE);
            }

        }
        if (blogBean.getVideo() == null) {
            holder.videoContainer.setVisibility(View.GONE);
        } else {
            holder.videoContainer.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.videoThumb,
                    blogBean.getVideo().getVideo_thumb(), R.drawable.default_image);
            holder.videoName.setText(blogBean.getVideo().getVideo_title());
            // The video id is stored as the tag and read back in onClick to start the player.
            holder.videoContainer.setTag(blogBean.getVideo().getVideo_id());
        }

        showCommentInfo(holder, blogBean);
        holder.publishTime.setText(Utils.getIntervalTime(context, blogBean.getCreated()));
        holder.giftCount.setText(context.getString(R.string.gift_count, blogBean.getGifts()));
        holder.commentCount.setText(context.getString(R.string.comment_count, blogBean.getComments()));
        // Position tags are stored as strings so onClick can parse them with Integer.parseInt.
        holder.commentCount.setTag("" + position);
        holder.giftCount.setTag("" + position);
        holder.tvCommentMore.setTag("" + position);
        holder.tvReply.setTag("" + position);
        return convertView;
    }

    /**
     * Builds the comment and gift block of one row from the moment's preview lists; since rows are
     * recycled, both child layouts are cleared and rebuilt on every call.
     */
    private void showCommentInfo(final ViewHolder holder, final BlogBean blogBean) {
        // Hides the whole block when the comment count is zero or there are no preview comment
        // entries, even if gifts exist.
        if (blogBean == null || holder == null || blogBean.getComments() == 0
                || blogBean.getCommentGiftBeans() == null || blogBean.getCommentGiftBeans().size() == 0) {
            holder.layoutCommentsAndGifts.setVisibility(View.GONE);
            return;
        }
        holder.layoutCommentsAndGifts.setVisibility(View.VISIBLE);
        // The "more" link appears only when the moment reports more than 50 comments; at exactly
        // 50 it stays hidden.
        if (blogBean.getComments() > 50) {
            holder.tvCommentMore.setVisibility(View.VISIBLE);
        } else {
            holder.tvCommentMore.setVisibility(View.GONE);
        }
        //评论详情数据
        if (blogBean.getCommentGiftBeans() != null && blogBean.getCommentGiftBeans().size() > 0) {
            holder.layoutCommentDetail.setVisibility(View.VISIBLE);
            // Clearing first stops a recycled row from keeping comment rows from the moment it
            // showed before.
            holder.layoutCommentDetail.removeAllViews();
            // flag records whether any comment row was added; if every entry has null content, the
            // detail list is hidden.
            boolean flag = false;
            for (int i = 0; i < blogBean.getCommentGiftBeans().size(); i++) {
                final CommentGiftBean comment = blogBean.getCommentGiftBeans().get(i);
                // Entries without content are skipped; the list can hold such entries beside real
                // comments.
                if (comment.getContent() == null) {
                    continue;
                }
                flag = true;
                View commentDetail = View.inflate(context, R.layout.item_moment_comment, null);
                TextView tvUsername = (TextView) commentDetail.findViewById(R.id.tv_user_name);
                tvUsername.setText(comment.getFrom_user().getNickname());
                tvUsername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsAgent.singleClick("9.2");
                        Intent intent = new Intent(context, HomepageNewActivity_.class);
                        intent.putExtra("user_id", comment.getFrom_user().getId());
                        context.startActivity(intent);
                    }
                });
                EmoticonsTextView etv = (EmoticonsTextView) commentDetail.findViewById(R.id.etv_content);
                etv.setEmojiSize((int) (etv.getTextSize()));
                // No target user, or a target with the same id as the author, shows the comment
                // after a plain colon; otherwise the reply_header string with the target's
                // nickname comes first.
                if (comment.getTo_user() == null || comment.getTo_user().getId() == comment.getFrom_user().getId()) {
                    etv.setText("：" + comment.getContent());
                } else {
                    etv.setText(context.getString(R.string.reply_header, comment.getTo_user().getNickname())
                            + comment.getContent());
                    // The tag holds the target user's id in a form that EmoticonsTextView or other
                    // handlers can read.
                    etv.setTag("ANALYGENTREPORT:9.2:ANALYGENTREPORTid_" + comment.getTo_user().getId());

                }
                // Tapping a comment row opens input on this moment with the comment's author as
                // the reply target.
                commentDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showInput(blogBean, comment.getFrom_user());
                    }
                });
                holder.layoutCommentDetail.addView(commentDetail);
            }
            if (!flag) {
                holder.layoutCommentDetail.setVisibility(View.GONE);
            }
        } else {
            holder.layoutCommentDetail.setVisibility(View.GONE);
        }
        //评论详情数据
        //礼物详情数据
        if (blogBean.getSentGifts() != null && blogBean.getSentGifts().size() > 0) {
            holder.layoutGift.setVisibility(View.VISIBLE);
            // Gift views are also rebuilt from scratch each bind; every gift adds a name and an
            // icon, plus a separator before the next one, so 3 gifts give 8 child views.
            holder.layoutGiftDetail.removeAllViews();
            // The same bottom padding goes on names, icons and separators so they line up in the
            // flow layout.
            int bottomPadding = Utils.dpToPx(activity, 5);
            for (int i = 0; i < blogBean.getSentGifts().size(); i++) {
                final SentGift sentGift = blogBean.getSentGifts().get(i);
                TextView tvUsername = new TextView(activity);
                tvUsername.setText(sentGift.getFrom_user().getNickname());
                tvUsername.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvUsername.setTextColor(activity.getResources().getColor(R.color.moment_comment_name_color));
                tvUsername.getPaint().setFakeBoldText(true);
                tvUsername.setPadding(0, 0, 0, bottomPadding);
                holder.layoutGiftDetail.addView(tvUsername);
                tvUsername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HomepageNewActivity_.class);
                        intent.putExtra("user_id", sentGift.getFrom_user().getId());
                        context.startActivity(intent);
                    }
                });
                // The icon starts as the local gift drawable, which stays visible until the remote
                // image arrives.
                ImageView ivGift = new ImageView(activity);
                ivGift.setImageResource(R.drawable.ico_gift);
                ivGift.setPadding(0, 0, 0, bottomPadding);
                ImageLoader.loadImage(ivGift, sentGift.getGift().getImage_url(),
                        R.drawable.ico_gift);
                StarApplication.mImageLoader.displayImage(sentGift.getGift().getImage_url(),
                        ivGift, StarApplication.giftDisplayOptions);
                holder.layoutGiftDetail.addView(ivGift);
                // Layout params exist only after addView, so sizing must follow it; the height
                // adds bottomPadding so the padding does not shrink the 18dp icon.
                ivGift.getLayoutParams().width = Utils.dpToPx(activity, 18);
                ivGift.getLayoutParams().height = Utils.dpToPx(activity, 18) + bottomPadding;

                // The separator is left out after the last gift.
                if (i != blogBean.getSentGifts().size() - 1) {
                    TextView tvDivision = new TextView(activity);
                    tvDivision.setText("，");
                    tvDivision.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvDivision.setTextColor(activity.getResources().getColor(R.color.moment_comment_name_color));
                    tvDivision.getPaint().setFakeBoldText(true);
                    tvDivision.setPadding(5, 0, 0, bottomPadding);
                    holder.layoutGiftDetail.addView(tvDivision);
                }
            }
        } else {
            holder.layoutGift.setVisibility(View.GONE);
        }
        //礼物详情数据
    }

    /**
     * Loads a resized image into imageView, using the view's tag to tell whether the view still
     * wants this URL when the result arrives; callers set the tag before calling.
     */
    private void displayImage(String url, final ImageView imageView, int imageType) {
        // An empty URL shows the default image right away and never reaches the loader.
        if (TextUtils.isEmpty(url)) {
            LogUtil.d("moment", "image is empty");
            imageView.setImageResource(R.drawable.default_image);
            return;
        }
        // The loader fetches the bitmap without binding it to the view, so each callback sets the
        // image itself.
        StarApplication.mImageLoader.loadImage(SizeManager.appendImageSize(url,
                imageType), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // The placeholder is shown at once so a recycled view does not keep showing the
                // previous moment's image during the load.
                imageView.setImageResource(R.drawable.default_image);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Only a view whose tag still names this URL is changed; a view rebound to another
                // image in the meantime is left alone.
                if (isSameTag(url, imageView)) {
                    imageView.setImageResource(R.drawable.default_image);
                    if (imageView.getTag() != null) {
                        // Cutting the URL leaves "<position> <index>", so isSameTag returns false
                        // next time and the image is requested again, while imageClickListener can
                        // still parse the tag.
                        int urlStart = imageView.getTag().toString().lastIndexOf(" ");
                        imageView.setTag(imageView.getTag().toString().substring(0, urlStart));
                    }
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A late result for a view now showing another URL is dropped, so rows do not
                // flash wrong images.
                if (isSameTag(url, imageView)) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancelled load is treated like a failed one: placeholder shown and URL removed
                // from the tag so the next bind retries.
                if (isSameTag(url, imageView)) {
                    imageView.setImageResource(R.drawable.default_image);
                    if (imageView.getTag() != null) {
                        int urlStart = imageView.getTag().toString().lastIndexOf(" ");
                        imageView.setTag(imageView.getTag().toString().substring(0, urlStart));
                    }
                }
            }
        });

    }

    // tags have the form "<position> <index> <url>"
    private boolean isSameTag(String url, ImageView imageView) {
        // Returns true only if the tag has exactly three space-separated fields and the third
        // equals url; a missing tag, a tag cut after a failure, or a URL with spaces in it all
        // give false.
        if (imageView.getTag() != null) {
            String[] tags = imageView.getTag().toString().split(" ");
            if (tags.length == 3) {
                return url.equals(tags[2]);
            }
        }
        return false;
    }

    /**
     * Handles taps on the views that the adapter registered itself in getView, each tag set during
     * the last bind.
     */
    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        switch (v.getId()) {
            case R.id.video_container:
                if (tag != null) {
                    String videoId = v.getTag().toString();
                    Intent intent = new Intent(context, PlayerActivity.class);
                    intent.putExtra("video_id", videoId);
                    context.startActivity(intent);
                }
                break;
            case R.id.iv_moment_user_avatar:
                AnalyticsAgent.singleClick("9.1");
                if (tag != null) {
                    // The position came from the avatar's Integer tag.
                    int position = Integer.parseInt(tag);
                    UserBean user = blogBeans.get(position).getUser();
                    Intent intent = new Intent(context, HomepageNewActivity_.class);
                    intent.putExtra("user_id", user.getId());
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_reply:
                AnalyticsAgent.singleClick("9.3");
                if (tag != null) {
                    int p = Integer.parseInt(tag);
                    // The reply button opens input on this moment with the moment's author as the
                    // target.
                    activity.showInput(blogBeans.get(p), blogBeans.get(p).getUser());
                }
                break;
            case R.id.tv_moment_comment_count:
            case R.id.tv_moment_gift_count:
            case R.id.tv_comment_more:
                // Comment count and "more" open the detail screen in mode 1, the gift count in
                // mode 2.
                int mode = v.getId() == R.id.tv_moment_comment_count ||
                        v.getId() == R.id.tv_comment_more ? 1 : 2;
                int pos = Integer.parseInt(v.getTag().toString());
                Intent i = new Intent(context, MomentDetailActivity_.class);
                // The whole moment goes along with its position, and the result comes back to the
                // hosting activity under request code 101.
                i.putExtra("moment", blogBeans.get(pos));
                i.putExtra("moment_position", pos);
                i.putExtra("show_mode", mode);
                ((Activity) context).startActivityForResult(i, 101);
                break;
            default:
                break;
        }
    }

}
