package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.rj.stars.R;
import org.rj.stars.emoji.EmoticonsTextView;

/**
 * 文字消息
 */
public class ChatItemTextHolder extends ChatItemHolder {
    protected EmoticonsTextView contentView;

    public ChatItemTextHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_text_layout, null));
        contentView = (EmoticonsTextView) itemView.findViewById(R.id.chat_item_text_content);
        setContentBackgroud(contentView);
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        if (o instanceof AVIMTextMessage) {
            contentView.setText(((AVIMTextMessage) o).getText());
        } else {
            contentView.setText("");
        }
    }
}
