package org.rj.stars.beans;

/**
 * 可搜索的用户；keywords 为以逗号开头、逗号分隔的关键字，如 ",昵称,拼音"
 */
public class SearchBean {
    private UserBean user;
    private String keywords;

    public SearchBean(UserBean user, String keywords) {
        this.user = user;
        this.keywords = keywords;
    }

    public UserBean getUser() {
        return user;
    }

    public String getKeywords() {
        return keywords;
    }
}
