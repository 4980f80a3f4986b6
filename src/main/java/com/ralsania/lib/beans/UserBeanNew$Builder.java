/*
 * Fluent builder that creates one UserBeanNew in its constructor and forwards each setter to it,
 * returning itself so calls can be chained.
 */
package com.ralsania.lib.beans;

import com.ralsania.lib.utils.Gender;

public class UserBeanNew$Builder {

  private UserBeanNew userBean;

  public UserBeanNew$Builder() {
    userBean = new UserBeanNew();
  }

  /**
   * Returns the same instance every time, so setters called after build still change the object
   * already handed out; use a new builder for each user.
   */
  public UserBeanNew build() {
    return userBean;
  }

  public UserBeanNew$Builder setId(int id) {
    userBean.setId(id);
    return this;
  }

  public UserBeanNew$Builder setNickname(String nickname) {
    userBean.setNickname(nickname);
    return this;
  }

  public UserBeanNew$Builder setAvatar(String avatar) {
    userBean.setAvatar(avatar);
    return this;
  }

  public UserBeanNew$Builder setLocal_city(String local_city) {
    userBean.setLocal_city(local_city);
    return this;
  }

  public UserBeanNew$Builder setGender(Gender gender) {
    userBean.setGender(gender);
    return this;
  }

  public UserBeanNew$Builder setCareer(String career) {
    userBean.setCareer(career);
    return this;
  }

  public UserBeanNew$Builder setCompany(String company) {
    userBean.setCompany(company);
    return this;
  }

  public UserBeanNew$Builder setBirthday(String birthday) {
    userBean.setBirthday(birthday);
    return this;
  }


}
