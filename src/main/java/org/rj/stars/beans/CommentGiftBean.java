package org.rj.stars.beans;

/**
 * 动态的评论，或送出的礼物(gift不为空时)
 */
public class CommentGiftBean {
    private int id;
    private String content;
    private UserBean from_user;
    private UserBean to_user;
    private GiftBean gift;
    private int created;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public UserBean getFrom_user() {
        return from_user;
    }

    public UserBean getTo_user() {
        return to_user;
    }

    public GiftBean getGift() {
        return gift;
    }

    public int getCreated() {
        return created;
    }
}
