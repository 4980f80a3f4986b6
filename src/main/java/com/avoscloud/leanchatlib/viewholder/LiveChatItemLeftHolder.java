/*
 * Shows a live-room "left" notice in a reused chat row. The nickname is read from the bound
 * AVIMLiveLeftMessage's attributes, the fixed left phrase is added after it, and the whole line is
 * colored with the system color. No brand icon is shown. Any failure clears the row and is logged.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avoscloud.leanchatlib.model.AVIMLiveLeftMessage;
import com.avoscloud.leanchatlib.utils.SpannableStringUtil;

import java.util.Map;

import org.rj.stars.R;

public class LiveChatItemLeftHolder extends CommonViewHolder {
    private TextView tvText;

    public LiveChatItemLeftHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.live_item_text_layout);
        tvText = (TextView) itemView.findViewById(R.id.tv_live_text);
        itemView.getBackground().setAlpha(75);
    }

    @Override
    public void bindData(Object o) {
        try {
            AVIMLiveLeftMessage message = (AVIMLiveLeftMessage) o;    //解析
            Map<String, Object> attrs = message.getAttrs();    //得到消息属性
            // A missing nickname makes toString throw NullPointerException, which the catch turns
            // into an empty row.
            String nickname = attrs.get("nickname").toString();
            SpannableString spanText = new SpannableString(nickname + " 离开了直播间");
            SpannableStringUtil.setColor(spanText, 0, spanText.length(), R.color.live_chat_system);
            // setText, not append, so content left from a previous binding of this reused view is
            // replaced.
            tvText.setText(spanText);
        } catch (Exception e) {
            Log.e("LiveChatItemLeftHolder", "bindData failed!!!", e);
            tvText.setText("");
        }
    }
}
