package org.rj.stars.beans;

/**
 * 申请成为星模时填写的资料
 */
public class ApplyStarBean {
    private String realname;
    private String phone;
    private String experience;

    public String getRealname() {
        return realname;
    }

    public String getPhone() {
        return phone;
    }

    public String getExperience() {
        return experience;
    }
}
