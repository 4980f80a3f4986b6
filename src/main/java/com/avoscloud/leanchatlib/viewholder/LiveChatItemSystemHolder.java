/*
 * Shows live-room system messages in a reused chat row and picks a layout by the numeric msgId
 * attribute. bindData parses msgId and sends the attributes to one of four renderers; an absent or
 * zero msgId goes to the default renderer. The lightening and follow renderers add a brand icon
 * and a click listener. That listener opens PopupForLive with the sender's uid, nickname, the
 * conversation id, the isAnchor flag and the mask view given to the constructor. Each renderer
 * catches its own failures and blanks the row.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avoscloud.leanchatlib.model.AVIMLiveSystemMessage;
import com.avoscloud.leanchatlib.utils.SpannableStringUtil;

import java.util.Map;

import org.rj.stars.R;
import org.rj.stars.utils.PopupForLive;

public class LiveChatItemSystemHolder extends CommonViewHolder {
    private TextView tvText;
    private View vLayer;//遮罩层
    /**
     * Passed to the popup, and in showFollowMsg chooses between the followed-you and
     * followed-the-anchor wording.
     */
    private boolean isAnchor;

    public LiveChatItemSystemHolder(Context context, ViewGroup root, boolean isAnchor, View vLayer) {
        super(context, root, R.layout.live_item_text_layout);
        tvText = (TextView) itemView.findViewById(R.id.tv_live_text);
        itemView.getBackground().setAlpha(75);
        this.isAnchor = isAnchor;
        this.vLayer = vLayer;
    }

    @Override
    public void bindData(Object o) {
        try {
            // Stays 0 when attributes or msgId are missing, which routes to showDefaultMsg.
            int msgId = 0;
            AVIMLiveSystemMessage message = (AVIMLiveSystemMessage) o;    //解析
            final String convId = message.getConversationId();

            Map<String, Object> attrInfo = message.getAttrs();    //得到消息属性
            if (attrInfo != null && attrInfo.get("msgId") != null) {
                // Parsing through toString accepts both numeric and string values; a non-numeric
                // value throws NumberFormatException and the outer catch blanks the row without
                // logging.
                msgId = Integer.valueOf(attrInfo.get("msgId").toString());
            }

            // 1001: 点亮, 1002: 关注, 1003: 禁言
            if (msgId == 1001) {
                showLighteningMsg(convId, attrInfo);
            } else if (msgId == 1002) {
                showFollowMsg(convId, attrInfo);
            } else if (msgId == 1003) {
                showShutUpMsg(attrInfo);
            } else {
                showDefaultMsg(attrInfo);
            }
        } catch (Exception e) {
            tvText.setText("");
        }
    }

    /**
     * 显示点亮消息
     */
    private void showLighteningMsg(final String convId, Map<String, Object> attrInfo) {
        try {
            // The cast to int unboxes only an Integer; a null or other numeric type throws and the
            // catch blanks the row.
            final int uid = (int) attrInfo.get("uid");
            final String nickname = (String) attrInfo.get("nickname");
            int tRank = 0;
            if (attrInfo.get("tRank") != null) {
                tRank = (Integer) attrInfo.get("tRank");
            }
            SpannableString brandSpan = SpannableStringUtil.getBrandPic(tRank);
            tvText.setText(brandSpan);
            SpannableString spanText = new SpannableString(nickname + "："+"点亮了");
            // The colored range is nickname.length()+1, so it covers the nickname and the
            // full-width colon; for "Bob" it is 0..4 over "Bob：".
            spanText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.live_chat_username)),
                    0, nickname.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvText.append(spanText);

            //爱心图标
            SpannableString heartSpan = SpannableStringUtil.getHeartSpan();
            tvText.append(heartSpan);

            // The listener is set again on each bind, so the reused TextView always opens the
            // popup for the current message's uid and nickname.
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupForLive pop = new PopupForLive(getContext(), vLayer);
                    pop.showLiveFouceInfoMenu(uid, isAnchor, convId, nickname);
                }
            });
        } catch (Exception e) {
            tvText.setText("");
            Log.e("LiveChatItemSysHolder", "showLighteningMsg failed!!!", e);
        }
    }


    /**
     * 显示关注消息
     */
    private void showFollowMsg(final String convId, Map<String, Object> attrInfo) {
        try {
            final int uid = (int) attrInfo.get("uid");
            final String nickname = (String) attrInfo.get("nickname");
            int tRank = 0;
            if (attrInfo.get("tRank") != null) {
                tRank = (Integer) attrInfo.get("tRank");
            }
            SpannableString brandSpan = SpannableStringUtil.getBrandPic(tRank);
            tvText.setText(brandSpan);
            SpannableString spanText = null;
            // The anchor sees "followed you", while other viewers see "followed the anchor".
            if (isAnchor) {
                spanText = new SpannableString(nickname + ":关注了你");
            } else {
                spanText = new SpannableString(nickname + ":关注了主播");
            }
            // Two ranges split at the colon; for "Amy:关注了你" the username color covers 0..4 and the
            // system color covers 4..8.
            SpannableStringUtil.setColor(spanText, 0, nickname.length() + 1, R.color.live_chat_username);
            SpannableStringUtil.setColor(spanText, nickname.length() + 1, spanText.length(), R.color.live_chat_system);
            tvText.append(spanText);

            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupForLive pop = new PopupForLive(getContext(), vLayer);
                    pop.showLiveFouceInfoMenu(uid, isAnchor, convId, nickname);
                }
            });
        } catch (Exception e) {
            tvText.setText("");
            Log.e("LiveChatItemSysHolder", "showFollowMsg failed!!!", e);
        }

    }

    /**
     * 显示禁言消息
     */
    private void showShutUpMsg( Map<String, Object> attrInfo) {
        try {
            final String shutupNickname = (String) attrInfo.get("shutupNickname");
            // Only shutupNickname is read; no icon or click listener is set for this kind.
            SpannableString spanText = new SpannableString(shutupNickname + "被禁言");
            SpannableStringUtil.setColor(spanText, 0, spanText.length(), R.color.live_chat_system);
            tvText.setText(spanText);
        } catch (Exception e) {
            tvText.setText("");
            Log.e("LiveChatItemSysHolder", "showShutUpMsg failed!!!", e);
        }
    }
    /**
     * 显示默认的系统消息，无复杂格式
     */
    private void showDefaultMsg(Map<String, Object> attrInfo) {
        try {
            if (attrInfo != null && attrInfo.get("text") != null) {
                String msg = attrInfo.get("text").toString();

                // The prefix "直播消息：" is exactly five characters, which is why the two color ranges
                // below split at index 5.
                SpannableString spanText = new SpannableString("直播消息："+msg);
                SpannableStringUtil.setColor(spanText, 0, 5, R.color.live_chat_username);
                SpannableStringUtil.setColor(spanText, 5, spanText.length(), R.color.live_chat_system);
                tvText.setText(spanText);
            } else {
                // Clears stale text from an earlier binding when there is no text attribute.
                tvText.setText("");
            }
        } catch (Exception e) {
            tvText.setText("");
            Log.e("LiveChatItemSysHolder", "showDefaultMsg failed!!!", e);
        }
    }
}
