package org.rj.stars.utils;

import java.util.regex.Pattern;

/**
 * 文本中可点击部分的匹配规则：@某人、网址、#话题#
 */
public class LinkPatterns {

    public static final Pattern mentionPattern = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");

    public static final Pattern httpPattern = Pattern.compile("http://[a-zA-Z0-9+&@#/%?=~_\\-|!:,.;]*[a-zA-Z0-9+&@#/%=~_|]");

    public static final Pattern httpsPattern = Pattern.compile("https://[a-zA-Z0-9+&@#/%?=~_\\-|!:,.;]*[a-zA-Z0-9+&@#/%=~_|]");

    public static final Pattern topicPattern = Pattern.compile("#[^#\\s]+#");
}
