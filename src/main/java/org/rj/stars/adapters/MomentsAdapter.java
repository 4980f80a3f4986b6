/*
 * Binds a list of BlogBean posts to the rows of a list view, inflating one moment_item layout per
 * row and reusing rows through a ViewHolder kept in the row's tag. getView fills in the author,
 * text, image grid, attached post, video and counters, and writes positions or ids into view tags.
 * The shared click handlers later read those tags back to open an image dialog, the video player,
 * the moment detail screen or a user homepage. Images load asynchronously, and each ImageView's
 * "position index url" tag decides whether a reload is needed and whether a finished load still
 * belongs to that view. The collapsed state of post text is kept per list position in one
 * SparseBooleanArray.
 */
package org.rj.stars.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BarDetailActivity_;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MomentDetailActivity_;
import org.rj.stars.activities.PlayerActivity;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.compents.SizeManager;
import org.rj.stars.ui.ExpandableTextView;
import org.rj.stars.ui.FlowLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

/**
 * The adapter itself handles clicks on the avatar, video, comment and gift views, while image
 * cells use the separate imageClickListener.
 */
public class MomentsAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private BaseActivity baseActivity;
    private List<BlogBean> blogBeans;
    /**
     * Shared across calls and reassigned at the start of every getView, so it only refers to the
     * current row during a single getView call.
     */
    ViewHolder holder;

    /**
     * Pixel side of each small grid cell; it is computed once so every row uses the same cell
     * size.
     */
    private int mImageSize;
    /**
     * Size code matched to mImageSize, appended to multi-image URLs by
     * SizeManager.appendImageSize.
     */
    private int multiSizeType;

    /**
     * Keyed by list position and handed with the position to ExpandableTextView.setText, so the
     * state follows the post rather than the recycled view.
     */
    private SparseBooleanArray mCollapsedStatus;

    /**
     * The same activity serves as both the Context and the BaseActivity; the list is kept by
     * reference, not copied.
     */
    public MomentsAdapter(BaseActivity context, List<BlogBean> blogBeans) {
        this.context = context;
        this.baseActivity = context;
        this.blogBeans = blogBeans;
        mImageSize = ViewUtils.getMomentSmallImageSize(this.context);
        multiSizeType = SizeManager.getSuitSize(mImageSize);
        mCollapsedStatus = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return blogBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so code that needs a post indexes blogBeans directly, as the click handlers
        // do.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a row is first inflated, which works because the
        // handlers read row data from view tags instead of capturing a position.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.moment_item, null);
            holder = new ViewHolder();
            holder.userAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_moment_user_avatar);
            holder.userName = (UserNameView) convertView.findViewById(R.id.tv_moment_user_name);
            holder.blogText = (ExpandableTextView) convertView.findViewById(R.id.tv_moment_content_text);
            holder.imageContainer = (FrameLayout) convertView.findViewById(R.id.moment_images_container);
            holder.singleView = (ImageView) convertView.findViewById(R.id.iv_single_image);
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
            holder.commentLayout = convertView.findViewById(R.id.moment_comment_label);
            holder.giftLayout = convertView.findViewById(R.id.moment_gift_label);
            holder.userAvatar.setOnClickListener(this);
            holder.videoContainer.setOnClickListener(this);
            holder.commentLayout.setOnClickListener(this);
            holder.giftLayout.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BlogBean blogBean = blogBeans.get(position);

        List<String> images = blogBean.getImages();

        holder.userAvatar.setUserBean(blogBean.getUser());
        holder.userName.setUserBean(blogBean.getUser());

        // Read back by onClick to find which post's author to open.
        holder.userAvatar.setTag(position);

        if (TextUtils.isEmpty(blogBean.getContent())) {
            holder.blogText.setVisibility(View.GONE);
        } else {
            holder.blogText.setVisibility(View.VISIBLE);
            holder.blogText.setText(blogBean.getContent(), mCollapsedStatus, position);
        }

        if (images == null || images.size() == 0) {
            holder.imageContainer.setVisibility(View.GONE);
        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);

            if (images.size() == 1) {
                holder.singleView.setVisibility(View.VISIBLE);
                holder.multiView.setVisibility(View.GONE);
                // A single image is loaded with size type 360. When the tag already names this URL
                // the load is skipped, but the tag is still rewritten because a recycled row may
                // now sit at a different position, which imageClickListener reads.
                if (!isSameTag(images.get(0), holder.singleView)) {
                    holder.singleView.setTag("" + position + " 0 " + images.get(0));
                    displayImage(images.get(0), holder.singleView, 360);
                } else {
                    holder.singleView.setTag("" + position + " 0 " + images.get(0));
                }
            } else {
                holder.singleView.setVisibility(View.GONE);
                holder.multiView.setVisibility(View.VISIBLE);
                for (int i = 0; i < holder.multiView.getChildCount(); ++i) {
                    ImageView imageView = (ImageView) holder.multiView.getChildAt(i);
                    // A null tag marks a cell that has never been bound, so its listener and
                    // square size are set only once. Later tags, even trimmed ones, keep this from
                    // repeating.
                    if (imageView.getTag() == null) {
                        imageView.setOnClickListener(imageClickListener);
                        FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = mImageSize;
                        params.height = mImageSize;
                        imageView.setLayoutParams(params);
                    }
                    if (images.size() == 4) {
                        // four images fill cells 0, 1, 3 and 4 so they form a 2x2 grid
                        if (i != 0 && i != 1 && i != 3 && i != 4) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            // j maps the cell to the image index: cell 3 shows image 2 and cell 4
                            // shows image 3. The tag stores j so a click opens the right image.
                            int j = i;
                            if(i == 3){
                                j = 2;
                            }
                            if(i == 4){
                                j = 3;
                            }
                            if (isSameTag(images.get(j), imageView)) {
                                LogUtil.d("moment", ("same image"));
                                imageView.setTag("" + position + " " + j + " " + images.get(j));
                            } else {
                                imageView.setTag("" + position + " " + j + " " + images.get(j));
                                displayImage(images.get(j), imageView, multiSizeType);
                            }
                        }
                    } else {
                        // For other counts, cell i shows image i; cells past the image count are
                        // hidden, and images past the number of cells get no cell.
                        if (i < images.size()) {
                            imageView.setVisibility(View.VISIBLE);
                            if (!isSameTag(images.get(i), imageView)) {
                                imageView.setTag("" + position + " " + i + " " + images.get(i));
                                displayImage(images.get(i), imageView, multiSizeType);
                            } else {
                                imageView.setTag("" + position + " " + i + " " + images.get(i));
                            }
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }

        // A post type of 0 or missing post content hides the extra block. Type 1 opens via
        // AnnounceItemClickListener with the post id, type 2 opens BarDetailActivity_, and any
        // other type hides the block.
        if (blogBean.getPostType() == 0 || blogBean.getPostContent() == null) {
            holder.extraContainer.setVisibility(View.GONE);
        } else {

            if(blogBean.getPostType() == 1) {
                holder.extraContainer.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder.extraThumb, blogBean.getPostContent().getThumb(), R.drawable.default_image);
                holder.extraName.setText(blogBean.getPostContent().getTitle());
                holder.extraContainer.setTag(position);

                // A new listener is set on every bind because it carries this row's post id,
                // replacing the one from the row's previous post.
                holder.extraContainer.setOnClickListener(new AnnounceItemClickListener(baseActivity, blogBean.getPostContent().getId()));

            }else if(blogBean.getPostType() == 2){
                holder.extraContainer.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder.extraThumb, blogBean.getPostContent().getThumb(), R.drawable.default_image);
                holder.extraName.setText(blogBean.getPostContent().getTitle());
                holder.extraContainer.setTag(position);

                holder.extraContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(baseActivity, BarDetailActivity_.class);
                        // The attached post's id is sent under the key "enrollId".
                        intent.putExtra("enrollId", blogBean.getPostContent().getId());
                        baseActivity.startActivity(intent);

                    }
                });

            } else {
                holder.extraContainer.setVisibility(View.GONE);
            }
        }

        // The video id goes into the container's tag for onClick to pass to PlayerActivity.
        if (blogBean.getVideo() == null) {
            holder.videoContainer.setVisibility(View.GONE);
        } else {
            holder.videoContainer.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.videoThumb, blogBean.getVideo().getVideo_thumb(), R.drawable.default_image);
            holder.videoName.setText(blogBean.getVideo().getVideo_title());
            holder.videoContainer.setTag(blogBean.getVideo().getVideo_id());
        }

        holder.publishTime.setText(Utils.getIntervalTime(context, blogBean.getCreated()));

        holder.giftCount.setText(context.getString(R.string.gift_count, blogBean.getGifts()));
        holder.commentCount.setText(context.getString(R.string.comment_count, blogBean.getComments()));

        // Stored as strings and parsed back with Integer.parseInt in onClick.
        holder.commentLayout.setTag("" + position);
        holder.giftLayout.setTag("" + position);
        return convertView;
    }

    private void displayImage(final String url, final ImageView imageView, int imageType) {

        // An empty URL shows the placeholder without starting any load.
        if (TextUtils.isEmpty(url)) {
            LogUtil.d("moment", "image is empty");
            imageView.setImageResource(R.drawable.default_image);
        } else {

            // Every callback except onLoadingStarted checks that the view's tag still names this
            // URL, because the view may have been rebound to another post by the time the load
            // finishes.
            StarApplication.mImageLoader.loadImage(SizeManager.appendImageSize(url, imageType), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Sets the placeholder without a tag check, so it also clears whatever the
                    // view showed before.
                    imageView.setImageResource(R.drawable.default_image);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (isSameTag(url, imageView)) {
                        imageView.setImageResource(R.drawable.default_image);
                        if (imageView.getTag() != null) {
                            int ix = imageView.getTag().toString().lastIndexOf(" ");
                            imageView.setTag(imageView.getTag().toString().substring(0, ix));
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (isSameTag(url, imageView)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // A cancelled load is treated like a failure: placeholder shown and URL
                    // trimmed from the tag.
                    if (isSameTag(url, imageView)) {
                        imageView.setImageResource(R.drawable.default_image);
                        if (imageView.getTag() != null) {
                            int ix = imageView.getTag().toString().lastIndexOf(" ");
                            imageView.setTag(imageView.getTag().toString().substring(0, ix));
                        }
                    }
                }
            });

        }

    }

    // image tags have the form "<position> <index> <url>"
    private boolean isSameTag(String url, ImageView imageView) {
        // Only a three-part tag is compared. A trimmed two-part tag, or a tag whose URL holds a
        // space, gives false and so forces a reload.
        if (imageView.getTag() != null) {
            String[] tagPart = imageView.getTag().toString().split(" ");
            if (tagPart.length == 3) {
                return url.equals(tagPart[2]);
            }
        }
        return false;
    }

    /**
     * The first two tag parts give the list position and the image index. For example, "2 3 url"
     * opens post 2's full image list starting at its fourth image, and a trimmed tag "2 3" still
     * works.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String s = v.getTag().toString();
            if (!TextUtils.isEmpty(s)) {
                String[] poss = s.split(" ");
                int pos1 = Integer.parseInt(poss[0]);
                int pos2 = Integer.parseInt(poss[1]);
                List<String> urls = blogBeans.get(pos1).getImages();
                ImageDialog dialog = new ImageDialog(context, urls, pos2);
                dialog.show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on view id, and each branch reads the data it needs from the tag set in
        // getView.
        switch (v.getId()) {
            case R.id.video_container:
                // A missing tag means no video was bound, so nothing is started.
                if (v.getTag() != null) {
                    String videoId = v.getTag().toString();
                    Intent intent = new Intent(context, PlayerActivity.class);
                    intent.putExtra("video_id", videoId);
                    context.startActivity(intent);
                }
                break;
            case R.id.moment_comment_label:
            case R.id.moment_gift_label:
                // Mode 1 for the comment label and 2 for the gift label. The post, its position
                // and the mode are sent to MomentDetailActivity_, which is started for a result
                // with request code 101; the cast relies on the context being an Activity.
                int mode;
                if (v.getId() == R.id.moment_comment_label) {
                    mode = 1;
                } else {
                    mode = 2;
                }
                int pos = Integer.parseInt(v.getTag().toString());
                Intent moment_intent = new Intent(context, MomentDetailActivity_.class);
                moment_intent.putExtra("moment", blogBeans.get(pos));
                moment_intent.putExtra("moment_position", pos);
                moment_intent.putExtra("show_mode", mode);
                ((Activity) context).startActivityForResult(moment_intent, 101);
                break;
            case R.id.iv_moment_user_avatar: {
                // The avatar tag holds the position, which is resolved to the post's user, and
                // that user's id is passed to HomepageNewActivity_.
                String tagString = v.getTag().toString();
                if (tagString != null) {
                    int position = Integer.parseInt(tagString);
                    UserBean userBean = blogBeans.get(position).getUser();
                    Intent homepage = new Intent(context, HomepageNewActivity_.class);
                    homepage.putExtra("user_id", userBean.getId());
                    context.startActivity(homepage);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Holds one row's child views so findViewById runs only when the row is inflated. It is stored
     * as the tag of the row's root view.
     */
    private class ViewHolder {
        public UserAvatarView userAvatar;
        public UserNameView userName;
        public ExpandableTextView blogText;
        public FrameLayout imageContainer;
        public ImageView singleView;
        public ImageView videoThumb;
        public TextView videoName;
        public View videoContainer;
        public View extraContainer;
        public ImageView extraThumb;
        public TextView extraName;
        public FlowLayout multiView;
        public TextView publishTime;

        public TextView giftCount;
        public TextView commentCount;
        public View commentLayout;
        public View giftLayout;
    }
}
