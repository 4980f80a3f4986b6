package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatlib.model.AVIMAnnounceMessage;
import com.avoscloud.leanchatlib.model.AVIMGiftMessage;

import org.rj.stars.StarApplication;

/**
 * 消息的一句话摘要（会话列表、通知栏）
 */
public class MessageHelper {

    public static String outlineOfMsg(AVIMTypedMessage message) {
        if (message instanceof AVIMTextMessage) {
            String text = ((AVIMTextMessage) message).getText();
            return text == null ? "" : text;
        } else if (message instanceof AVIMImageMessage) {
            return StarApplication.IMAGE_TEXT;
        } else if (message instanceof AVIMVideoMessage) {
            return "[视频]";
        } else if (message instanceof AVIMAudioMessage) {
            return "[语音]";
        } else if (message instanceof AVIMGiftMessage) {
            return StarApplication.GIFT_TEXT;
        } else if (message instanceof AVIMAnnounceMessage) {
            String text = ((AVIMAnnounceMessage) message).getText();
            return text == null ? "" : text;
        }
        return "";
    }
}
