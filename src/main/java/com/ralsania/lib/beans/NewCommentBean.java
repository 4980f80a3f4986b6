/*
 * Holds one comment with its sender and recipient, an optional gift, text and a creation time. The
 * id is a boxed Integer, so it stays null until it is set.
 */
package com.ralsania.lib.beans;

public class NewCommentBean {

  private Integer id;
  private CommentUserBean fromUser;
  private CommentUserBean toUser;
  private PostGiftHistoryBean gift;
  private String content;
  /**
   * Stored as a long, unlike the int creation value in CommentBean, so values beyond the int range
   * fit.
   */
  private long created;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public CommentUserBean getFromUser() {
    return fromUser;
  }

  public void setFromUser(CommentUserBean fromUser) {
    this.fromUser = fromUser;
  }

  public CommentUserBean getToUser() {
    return toUser;
  }

  public void setToUser(CommentUserBean toUser) {
    this.toUser = toUser;
  }

  public PostGiftHistoryBean getGift() {
    return gift;
  }

  public void setGift(PostGiftHistoryBean gift) {
    this.gift = gift;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public long getCreated() {
    return created;
  }

  public void setCreated(long created) {
    this.created = created;
  }
}
