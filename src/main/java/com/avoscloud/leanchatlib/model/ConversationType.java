package com.avoscloud.leanchatlib.model;

public enum ConversationType {
  Single(0), Group(1);

  /**
   * 对话类型的key，如果要创建提供此类型的对话（Conversation），则需要在 attributes 中提供此项
   */
  public static final String TYPE_KEY = "type";

  /**
   * 对话属性的key，在对话（Conversation）的 attributes 中设置包含有此key
   * 注意：此项只针对 {@link com.avos.avoscloud.im.v2.AVIMConversation#setAttribute(String, Object)} 方式设置的属性，直接包含在 attributes 里不需要此项。
   * 通常用 {@link com.avos.avoscloud.im.v2.AVIMConversationQuery#whereEqualTo(String, Object)} 属性名前面需要加上此项
   */
  public static final String ATTR_TYPE_KEY = "attr.type";

  int value;

  ConversationType(int value) {
    this.value = value;
  }

  /**
   * Any value of 2 or more maps to Group. A negative value throws ArrayIndexOutOfBoundsException
   * from the values() lookup.
   */
  public static ConversationType fromInt(int i) {
    return i < 2 ? values()[i] : Group;
  }

  public int getValue() {
    return value;
  }
}
