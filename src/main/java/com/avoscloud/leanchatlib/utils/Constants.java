package com.avoscloud.leanchatlib.utils;

/**
 * 聊天页面 intent 参数的键（与 org.rj.stars.utils.Constant 中的同名键一致）
 */
public class Constants {
    private static final String PREFIX = "com.avoscloud.leanchatlib.";

    public static final String MEMBER_ID = PREFIX + "member_id";
    public static final String CONVERSATION_ID = PREFIX + "conversation_id";
}
