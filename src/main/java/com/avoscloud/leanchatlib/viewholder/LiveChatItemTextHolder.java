/*
 * Shows a user chat message in a reused live-room row. It reads uid, nickname, text and an
 * optional tRank from the AVIMLiveTextMessage attributes and sets the brand icon for tRank. It
 * then appends "nickname：text", with only the nickname and colon in the username color. Tapping
 * the row opens PopupForLive for the sender, using the conversation id, the isAnchor flag and the
 * mask view. A missing uid, nickname or text, or a wrongly typed value, is logged and blanks the
 * row.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avoscloud.leanchatlib.model.AVIMLiveTextMessage;
import com.avoscloud.leanchatlib.utils.SpannableStringUtil;

import java.util.Map;

import org.rj.stars.R;
import org.rj.stars.utils.PopupForLive;

public class LiveChatItemTextHolder extends CommonViewHolder {
    private View vLayer;//遮罩层
    private TextView tvText;
    private boolean isAnchor;

    /**
     * This form leaves vLayer unset; the four-argument form chains here and then stores the mask
     * view.
     */
    public LiveChatItemTextHolder(Context context, ViewGroup root, boolean isAnchor) {
        super(context, root, R.layout.live_item_text_layout);
        tvText = (TextView) itemView.findViewById(R.id.tv_live_text);
        itemView.getBackground().setAlpha(75);
        this.isAnchor=isAnchor;
    }
    public LiveChatItemTextHolder(Context context, ViewGroup root, boolean isAnchor,View vLayer) {
        this(context, root, isAnchor);
        this.vLayer=vLayer;
    }
    @Override
    public void bindData(Object o) {
        try {
            AVIMLiveTextMessage message = (AVIMLiveTextMessage) o;    //解析
            Map<String, Object> attrInfo = message.getAttrs();    //得到消息属性
            // uid, nickname and text are all required; a null here throws before anything is
            // drawn.
            final int uid = (int) attrInfo.get("uid");
            String nickname=attrInfo.get("nickname").toString();
            final String convId=message.getConversationId();
            String text=attrInfo.get("text").toString();
            int tRank =0;
            if (attrInfo.get("tRank") != null) {
                tRank = (Integer) attrInfo.get("tRank");
            }
            SpannableString brandSpan = SpannableStringUtil.getBrandPic(tRank);
            tvText.setText(brandSpan);
            SpannableString spanText = new SpannableString(nickname+"："+text);
            // Range 0..nickname.length()+1 covers the nickname and the full-width colon, so for
            // "Li：hi" it colors 0..3 and the message text keeps the view's default color.
            SpannableStringUtil.setColor(spanText, 0, nickname.length() + 1, R.color.live_chat_username);
            tvText.append(spanText);
            // The anonymous listener captures the nickname through this final copy.
            final String finalNickname = nickname;
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupForLive pop = new PopupForLive(getContext(), vLayer);
                    pop.showLiveFouceInfoMenu(uid, isAnchor, convId, finalNickname);
                }
            });
        } catch (Exception e) {
            Log.e("LiveChatItemTextHolder", "bindData failed!!!", e);
            tvText.setText("");
        }
    }
}
