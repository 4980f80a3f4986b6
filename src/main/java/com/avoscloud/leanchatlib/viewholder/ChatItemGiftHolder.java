/*
 * Shows a gift chat message as a caption, a gift image and a time. The constructor stores isLeft
 * before initView looks up the views. bindData picks the received or sent caption from isLeft,
 * loads the image through the app-wide image loader and formats the message timestamp. A failed
 * cast or load is caught and logged.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.model.AVIMGiftMessage;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.TimeUtil;

public class ChatItemGiftHolder extends CommonViewHolder {

    protected TextView contentView;
    protected ImageView ivGift;
    // true when the gift was received, false when it was sent
    protected boolean isLeft;

    public ChatItemGiftHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, R.layout.chat_item_gift_layout);
        this.isLeft = isLeft;
        initView();
    }

    protected TextView timeView;
    protected AVIMMessage message;

    public void initView() {
        contentView = (TextView) itemView.findViewById(R.id.chat_gift_tv_content);
        ivGift = (ImageView) itemView.findViewById(R.id.iv_gift_thumb);
        timeView = (TextView) itemView.findViewById(R.id.chat_left_tv_time);
    }

    /**
     * Callers decide whether the time label shows; GONE also removes the space the label takes.
     */
    public void showTimeView(boolean isShow) {
        timeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindData(Object o) {
        try {
            AVIMGiftMessage giftMessage = (AVIMGiftMessage) o;

            if (isLeft) {
                contentView.setText(R.string.receive_gift_string);
            } else {
                contentView.setText(R.string.send_gift_string);
            }

            // The message text is passed to the image loader as the image URI, using the shared
            // gift display options.
            StarApplication.mImageLoader.displayImage(giftMessage.getText(), ivGift, StarApplication.giftDisplayOptions);

            timeView.setText(TimeUtil.getPmIntervalTime(giftMessage.getTimestamp()));
        } catch (Exception e) {
            LogUtil.e("ChatItemGiftHolder", "Object Change to AVIMGiftMessage failed: " + e.getMessage());
        }
    }
}
