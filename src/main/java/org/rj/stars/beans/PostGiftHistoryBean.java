/*
 * Gift record for a post: id, name, image URL, prices, amount, popularity, two ratios and a
 * description, all boxed so any of them can be null. The three string setters trim surrounding
 * whitespace on the way in and keep null as null.
 */
package org.rj.stars.beans;

public class PostGiftHistoryBean {

  private Integer id;
  private String name;
  private String imageUrl;
  /**
   * The Double and Integer wrappers let an unset value stay null; unboxing a null into a primitive
   * throws NullPointerException.
   */
  private Double price;
  private Double rmbPrice;
  private Integer amount;
  private Double popularity;
  private Double rmbRatio;
  private Double popuRatio;
  private String desc;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // For example, " Rose " is stored as "Rose", and a null name stays null instead of failing on
    // trim.
    this.name = name == null ? null : name.trim();
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl == null ? null : imageUrl.trim();
  }

  public Double getPrice() {
    return price;
  }

  public void setPrice(Double price) {
    this.price = price;
  }

  public Double getRmbPrice() {
    return rmbPrice;
  }

  public void setRmbPrice(Double rmbPrice) {
    this.rmbPrice = rmbPrice;
  }

  public Integer getAmount() {
    return amount;
  }

  public void setAmount(Integer amount) {
    this.amount = amount;
  }

  public Double getPopularity() {
    return popularity;
  }

  public void setPopularity(Double popularity) {
    this.popularity = popularity;
  }

  public Double getRmbRatio() {
    return rmbRatio;
  }

  public void setRmbRatio(Double rmbRatio) {
    this.rmbRatio = rmbRatio;
  }

  public Double getPopuRatio() {
    return popuRatio;
  }

  public void setPopuRatio(Double popuRatio) {
    this.popuRatio = popuRatio;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc == null ? null : desc.trim();
  }
}
