/*
 * Feeds a chat ListView from one conversation's messages using five row kinds: a timestamp row,
 * sent and received text-or-image rows, and sent and received gift rows. getView asks
 * getItemViewType for the kind and passes the work to one builder per kind. The text and gift
 * builders reuse recycled rows through holders kept in the view tag. Timestamp rows are inflated
 * fresh on each call. The adapter is also the click listener for image thumbnails and opens the
 * tapped picture in a dialog.
 */
package org.rj.stars.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.db.DBHelper;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

@SuppressWarnings({"rawtypes"})
public class ConversationAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<Message> mData;
    // Source of the message list and the peer user; read only in the constructor.
    private Conversation mConversion;
    // Kind of the row most recently built; overwritten on every getView call, so it carries
    // nothing from one row to the next.
    private int mViewType;
    // Holder of the row being filled; on each call it is reassigned from the recycled view's tag
    // or to a new instance.
    private ImageTextHolder mImageTextHolder;
    private GiftHolder mGiftHolder;

    // Row kinds returned by getItemViewType; ListView needs them to run from 0 to
    // getViewTypeCount() - 1, so adding a kind means raising that count as well.
    private final static int MSG_TYPE_TIME = 0;
    private final static int MSG_TYPE_SEND_IMAGE_TEXT = 1;
    private final static int MSG_TYPE_SEND_GIFT = 2;
    private final static int MSG_TYPE_RECEIVE_IMAGE_TEXT = 3;
    private final static int MSG_TYPE_RECEIVE_GIFT = 4;
    // Signed-in user, whose avatar appears on sent rows.
    private UserBean me;
    // Other party of the conversation, whose avatar appears on received rows.
    private UserBean toUser;


    public ConversationAdapter(Context context, Conversation conversation) {
        super();
        mContext = context;
        mConversion = conversation;
        mData = mConversion.getMessages();
        me = SessionManager.getmInstance(context).getUser();
        toUser = mConversion.getToUser();
    }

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
        // The position doubles as the id, so an id follows the slot, not the message, when
        // messages are inserted ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mViewType = getItemViewType(position);
        switch (mViewType) {
            case MSG_TYPE_TIME:
                convertView = getTimeView(position);
                break;
            case MSG_TYPE_SEND_IMAGE_TEXT:
            case MSG_TYPE_RECEIVE_IMAGE_TEXT:
                convertView = getImageTextView(position, convertView);
                break;
            case MSG_TYPE_SEND_GIFT:
            case MSG_TYPE_RECEIVE_GIFT:
                convertView = getGiftView(position, convertView);
                break;
            // getItemViewType only returns 0 to 4, so no case reaches here; convertView would come
            // back unchanged.
            default:
                break;
        }
        return convertView;
    }

    private View getImageTextView(final int position, View convertView) {
        Message chatBean = mData.get(position);

        // A row is reused only when its tag is an ImageTextHolder; ListView recycles by view type,
        // so a reused row was built for the same sent or received layout.
        if (convertView != null && convertView.getTag() != null && (convertView.getTag() == null || convertView.getTag() instanceof ImageTextHolder)) {
            mImageTextHolder = (ImageTextHolder) convertView.getTag();
        } else {
            // The sent and received layouts share view ids, so one holder type serves both.
            switch (getItemViewType(position)) {
                case MSG_TYPE_SEND_IMAGE_TEXT:
                    convertView = View.inflate(mContext, R.layout.conv_sent_item, null);
                    break;
                case MSG_TYPE_RECEIVE_IMAGE_TEXT:
                    convertView = View.inflate(mContext, R.layout.conv_receive_item, null);
                    break;
            }
            mImageTextHolder = new ImageTextHolder();
            mImageTextHolder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_conv_avatar);
            mImageTextHolder.etvContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_conv_content);
            mImageTextHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_conv_image);
            mImageTextHolder.flImageContainer = convertView.findViewById(R.id.fl_image_container);
            mImageTextHolder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_conv_status);
            // The avatar user and its click handler are bound only when the row is inflated; they
            // stay correct on reuse because a recycled row returns for the same direction.
            if (chatBean.getDirection() == IMHelper.SENT_OUT) {

                mImageTextHolder.ivAvatar.setUserBean(me);
                mImageTextHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, HomepageActivity_.class);
                        intent.putExtra("user_id", me.getId());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                mImageTextHolder.ivAvatar.setUserBean(toUser);
                // Peers of type K get no click handler, so tapping their avatar does nothing.
                if (toUser.getType() != UserType.K) {
                    mImageTextHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, HomepageActivity_.class);
                            intent.putExtra("user_id", toUser.getId());
                            mContext.startActivity(intent);
                        }
                    });
                }
            }

            convertView.setTag(mImageTextHolder);
        }

        // A message with an image shows only the image, and any text it has is hidden.
        if (chatBean.getImage() != null) {
            mImageTextHolder.flImageContainer.setVisibility(View.VISIBLE);
            mImageTextHolder.etvContent.setVisibility(View.GONE);
            // The URL is kept in the image view's tag, so a reused row that already shows this
            // picture is not loaded again; onClick reads the same tag.
            if (mImageTextHolder.ivImage.getTag() == null || !mImageTextHolder.ivImage.getTag().toString().equals(chatBean.getImage())) {
                mImageTextHolder.ivImage.setTag(chatBean.getImage());
                // Local file URIs load with the local display options, and other URLs use the
                // loader's defaults.
                if (chatBean.getImage().startsWith("file")) {
                    StarApplication.mImageLoader.displayImage(chatBean.getImage(), mImageTextHolder.ivImage,
                            StarApplication.localDisplayOptions);
                } else {
                    StarApplication.mImageLoader.displayImage(chatBean.getImage(), mImageTextHolder.ivImage);
                }
                mImageTextHolder.ivImage.setOnClickListener(this);
            }
        } else {
            mImageTextHolder.flImageContainer.setVisibility(View.GONE);
            mImageTextHolder.etvContent.setText(chatBean.getText());
            mImageTextHolder.etvContent.setVisibility(View.VISIBLE);
        }
        // Status icons appear only on sent messages.
        if (chatBean.getDirection() == IMHelper.SENT_OUT) {
            if (chatBean.getStatus() == IMHelper.STATUS_SUCCESS) {
                mImageTextHolder.ivStatus.setVisibility(View.GONE);
            } else if (chatBean.getStatus() == IMHelper.STATUS_FAILED) {
                mImageTextHolder.ivStatus.setVisibility(View.VISIBLE);
                mImageTextHolder.ivStatus.setImageResource(R.drawable.icon_error);
            } else if (chatBean.getStatus() == IMHelper.STATUS_SENDING) {
                // created is in seconds, so the clock is divided down first; created 1000 with a
                // clock of 1301000 ms gives 1301 - 1000 = 301, which is over 300, so the message
                // is marked failed.
                long deltaTime = (System.currentTimeMillis()/1000) - chatBean.getCreated();
                //if send failure for 5 mintues, we have to set it failed
                if (deltaTime > 300) {
                    // The status changes in memory and is stored through DBHelper, keyed by peer
                    // id and creation time; this happens only when the row is drawn.
                    chatBean.setStatus(IMHelper.STATUS_FAILED);
                    DBHelper.getInstance(mContext).onMessageFailed(toUser.getId(), chatBean.getCreated());
                    mImageTextHolder.ivStatus.setVisibility(View.VISIBLE);
                    mImageTextHolder.ivStatus.setImageResource(R.drawable.icon_error);
                } else {
                    mImageTextHolder.ivStatus.setVisibility(View.VISIBLE);
                    mImageTextHolder.ivStatus.setImageResource(R.drawable.progress_round);
                    // progress_round is used as an AnimationDrawable and started so the spinner
                    // animates.
                    AnimationDrawable animationDrawable = (AnimationDrawable) mImageTextHolder.ivStatus.getDrawable();
                    animationDrawable.start();
                }
            }
        }

        // Records which list position this row now shows.
        mImageTextHolder.position = position;
        return convertView;
    }

    private View getGiftView(int position, View convertView) {
        // Gift rows are reused only when the recycled row carries a GiftHolder; otherwise a fresh
        // gift layout is inflated.
        if (convertView != null && convertView.getTag() != null && (convertView.getTag() == null || convertView.getTag() instanceof GiftHolder)) {
            mGiftHolder = (GiftHolder) convertView.getTag();
        } else {
            mGiftHolder = new GiftHolder();
            convertView = View.inflate(mContext, R.layout.conv_gift_item, null);
            mGiftHolder.textView = (TextView) convertView.findViewById(R.id.tv_gift_descri);
            mGiftHolder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift_image);
            convertView.setTag(mGiftHolder);
        }
        Message convBean = mData.get(position);
        // One layout serves both directions, and only the caption string differs.
        if (convBean.getDirection() == IMHelper.SENT_OUT) {
            mGiftHolder.textView.setText(R.string.send_gift_string);
        } else {
            mGiftHolder.textView.setText(R.string.receive_gift_string);
        }
        // The gift picture is loaded only when both the message gift and its nested gift bean
        // exist; otherwise a stock gift icon is shown.
        if (convBean.getGift() != null && convBean.getGift().getGift() != null) {
            StarApplication.mImageLoader.displayImage(convBean.getGift().getGift().getImage_url(), mGiftHolder.giftImage,
                    StarApplication.giftDisplayOptions);
        } else {
            mGiftHolder.giftImage.setImageResource(R.drawable.ico_gift);
        }


        mGiftHolder.position = position;
        return convertView;
    }

    // Inflates a new view on every call and ignores any recycled view.
    private View getTimeView(int position) {
        View timeView = View.inflate(mContext, R.layout.item_conv_time, null);
        TextView tv = (TextView) timeView.findViewById(R.id.tv_conv_time);
        // Formats the message's created time in seconds into the timestamp label.
        tv.setText(Utils.getConvTime(mContext, mData.get(position).getCreated()));
        return timeView;
    }

    @Override
    public int getViewTypeCount() {
        // 表示有几种类型 0时间 1在发 2送礼 3在收 4收礼
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end maps to the timestamp kind instead of failing on the list
        // lookup.
        if (position >= mData.size()) {
            return 0;
        }

        Message chatBean = mData.get(position);
        // Within each direction, the presence of a gift chooses between the gift kind and the
        // text/image kind.
        switch (chatBean.getDirection()) {
            case IMHelper.RECEIVED:
                if (chatBean.getGift() != null) {
                    return MSG_TYPE_RECEIVE_GIFT;
                }
                return MSG_TYPE_RECEIVE_IMAGE_TEXT;
            case IMHelper.SENT_OUT:
                if (chatBean.getGift() != null) {
                    return MSG_TYPE_SEND_GIFT;
                }
                return MSG_TYPE_SEND_IMAGE_TEXT;
            case IMHelper.TIME:
                return MSG_TYPE_TIME;
            // An unknown direction is logged and treated as a timestamp row.
            default:
                LogUtil.d("im", "unknow im");
                break;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only image thumbnails are routed here; the avatar clicks have their own listeners.
        switch (v.getId()) {
            case R.id.iv_conv_image:
                Object obj = v.getTag();
                if (obj != null) {
                    List<String> images = new ArrayList<String>();
                    images.add(obj.toString());
                    // Opens a one-image list at index 0.
                    ImageDialog imageDialog = new ImageDialog(mContext,images,0);
                    imageDialog.show();
                }
                break;
            default:
                break;
        }
    }

    // Views of a text/image row, cached in the row's tag so findViewById runs only when the row is
    // first inflated.
    private class ImageTextHolder extends MsgItemHolder {
        UserAvatarView ivAvatar;
        EmoticonsTextView etvContent;
        ImageView ivImage;
        ImageView ivStatus;
        View flImageContainer;

    }

    // Views of a gift row, cached the same way.
    private class GiftHolder extends MsgItemHolder {
        TextView textView;
        ImageView giftImage;
    }
}
