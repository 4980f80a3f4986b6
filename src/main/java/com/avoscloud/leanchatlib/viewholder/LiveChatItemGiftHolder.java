/*
 * Renders a live-room gift line as one styled TextView. bindData reads the sender uid and
 * nickname, popularity, gift name and id, and an optional tRank from the message attributes. It
 * builds the text in order: a rank badge, the colored sender-and-gift text, an inline gift icon,
 * and for the anchor a popularity suffix. Tapping the text opens a PopupForLive on vLayer and
 * makes that layer visible. Any failure is logged and clears the text.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avoscloud.leanchatlib.model.AVIMLiveGiftMessage;
import com.avoscloud.leanchatlib.utils.SpannableStringUtil;

import java.util.Map;

import org.rj.stars.R;
import org.rj.stars.utils.LiveGiftUtils;
import org.rj.stars.utils.PopupForLive;
import org.rj.stars.utils.Utils;

public class LiveChatItemGiftHolder extends CommonViewHolder {

    private TextView tvText;
    private View vLayer;
    private boolean isAnchor;

    public LiveChatItemGiftHolder(Context context, ViewGroup root, boolean isAnchor, View v) {
        super(context, root, R.layout.live_item_text_layout);
        tvText = (TextView) itemView.findViewById(R.id.tv_live_text);
        // Alpha runs from 0 to 255, so 75 leaves the row background at about 29% opacity.
        itemView.getBackground().setAlpha(75);
        this.isAnchor = isAnchor;
        vLayer = v;
    }

    @Override
    public void bindData(Object o) {
        try {
            AVIMLiveGiftMessage message = (AVIMLiveGiftMessage) o;
            Map<String, Object> attrInfo = message.getAttrs();

            // These casts unbox Integers, so a missing uid or popularity key throws and is handled
            // by the catch below. giftId is parsed from toString, so it accepts a number or a
            // numeric string.
            final int uid = (Integer) attrInfo.get("uid");
            final String nickname = (String) attrInfo.get("nickname");
            final String convId = message.getConversationId();
            int popularity = (Integer) attrInfo.get("popularity");
            String giftName = (String) attrInfo.get("giftName");
            int giftId = Integer.valueOf(attrInfo.get("giftId").toString());

            // tRank is optional and defaults to 0 when the key is absent.
            int tRank = 0;
            if (attrInfo.get("tRank") != null) {
                tRank = (Integer) attrInfo.get("tRank");
            }
            SpannableString brandSpan = SpannableStringUtil.getBrandPic(tRank);
            // setText replaces the previous content, so a reused row starts fresh before the
            // appends below.
            tvText.setText(brandSpan);

            SpannableString spanText = new SpannableString(nickname + " 送了一个" + giftName);
            SpannableStringUtil.setColor(spanText, 0, spanText.length(), R.color.live_chat_system);
            tvText.append(spanText);
            // The icon follows the gift name and comes before the anchor-only suffix.
            addImageSpan(giftId);

            if (isAnchor) {
                SpannableString spannableEnd = new SpannableString(", 你的人气+" + popularity);
                SpannableStringUtil.setColor(spannableEnd, 0, spannableEnd.length(), R.color.live_chat_system);
                tvText.append(spannableEnd);
            }

            // The listener captures this bind's uid, nickname and conversation id.
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示pop，
                    PopupForLive pop = new PopupForLive(getContext(), vLayer);
                    pop.showLiveFouceInfoMenu(uid, isAnchor, convId, nickname);
                    vLayer.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e("LiveChatItemGiftHolder", "bindData failed!!!", e);
            // Clearing the text stops a reused row from still showing the previous message.
            tvText.setText("");
        }
    }

    private void addImageSpan(int giftId) {
        // When no bitmap exists for the gift id, no icon is added and the line is text only.
        Bitmap imgRes = LiveGiftUtils.getInstance(getContext()).getResourceById(giftId);
        if (imgRes != null) {
            SpannableString spanString = new SpannableString(" ");//空格，图片位置
            Drawable drawable = new BitmapDrawable(getContext().getResources(), imgRes);
            // The icon is a 17 dp square, for example 51 px at 3x density.
            drawable.setBounds(0, 0, Utils.dpToPx(getContext(), 17), Utils.dpToPx(getContext(), 17));//图片大小
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The image span covers exactly the one space character, index 0 to 1.
            spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvText.append(spanString);
        }
    }
}
