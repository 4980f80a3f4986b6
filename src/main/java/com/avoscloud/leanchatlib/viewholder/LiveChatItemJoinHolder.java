/*
 * Shows a live-room "joined" notice in a reused chat row. The bound AVIMLiveJoinMessage's
 * attribute map supplies a nickname and an optional tRank. The tRank picks a brand icon span,
 * which is set first, and then the nickname plus the fixed joined phrase is appended in the system
 * color. Any failure while reading or casting attributes is logged, and the row is left blank.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avoscloud.leanchatlib.model.AVIMLiveJoinMessage;
import com.avoscloud.leanchatlib.utils.SpannableStringUtil;

import java.util.Map;

import org.rj.stars.R;

public class LiveChatItemJoinHolder extends CommonViewHolder {
    private TextView tvText;

    public LiveChatItemJoinHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.live_item_text_layout);
        tvText = (TextView) itemView.findViewById(R.id.tv_live_text);
        // setAlpha works on a 0–255 scale, so this background is drawn partly transparent.
        itemView.getBackground().setAlpha(75);
    }

    @Override
    public void bindData(Object o) {
        try {
            AVIMLiveJoinMessage message = (AVIMLiveJoinMessage) o;    //解析
            Map<String, Object> attrs = message.getAttrs();    //得到消息属性
            String nickname = attrs.get("nickname").toString();

            //品牌图标
            int tRank = 0;
            // tRank defaults to 0 when absent; a value that is not an Integer throws
            // ClassCastException and lands in the catch.
            if (attrs.get("tRank") != null) {
                tRank = (Integer) attrs.get("tRank");
            }
            SpannableString brandSpan = SpannableStringUtil.getBrandPic(tRank);
            // setText comes before append so the icon leads the line and any text from an earlier
            // bind is replaced.
            tvText.setText(brandSpan);
            SpannableString spanText = new SpannableString(nickname + "进入了直播间");
            SpannableStringUtil.setColor(spanText, 0, spanText.length(), R.color.live_chat_system);
            tvText.append(spanText);
        } catch (Exception e) {
            Log.e("LiveChatItemJoinHolder", "bindData failed!!!", e);
            tvText.setText("");
        }
    }
}
