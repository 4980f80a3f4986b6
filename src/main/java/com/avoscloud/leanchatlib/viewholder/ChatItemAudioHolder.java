package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;

import org.rj.stars.R;

/**
 * 语音消息：显示时长，点击播放
 */
public class ChatItemAudioHolder extends ChatItemHolder {
    private static MediaPlayer player;
    protected TextView contentView;

    public ChatItemAudioHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_text_layout, null));
        contentView = (TextView) itemView.findViewById(R.id.chat_item_text_content);
        setContentBackgroud(contentView);
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        if (o instanceof AVIMAudioMessage) {
            final AVIMAudioMessage audioMessage = (AVIMAudioMessage) o;
            contentView.setText("[语音] " + Math.round(audioMessage.getDuration()) + "''");
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(TextUtils.isEmpty(audioMessage.getLocalFilePath())
                            ? audioMessage.getFileUrl() : audioMessage.getLocalFilePath());
                }
            });
        }
    }

    private static void play(String source) {
        try {
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("ChatItemAudioHolder", "play failed: " + source, e);
        }
    }
}
