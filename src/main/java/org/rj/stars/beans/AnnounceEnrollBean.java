/*
 * Plain mutable record with getters and setters only, and no parcel or string conversion. Most
 * ids, the count rNum and the time rTime are boxed, so an unset value reads as null, and unboxing
 * it into an int or long throws NullPointerException. number and rStatus are primitive and read as
 * 0 when unset.
 */
package org.rj.stars.beans;

public class AnnounceEnrollBean {


    /**
     * A primitive int beside the boxed fields, so it never holds null and needs no null check
     * before arithmetic.
     */
    private int number;
    private Integer rId;
    private Integer uId;
    private String rNickname;
    private Integer rNum;
    private String rPic;
    private String rRealname;
    private String rPhone;
    private String rRevew;
    private Integer aId;
    /**
     * Boxed Long, so it stays null until set; a caller doing long arithmetic on it must check for
     * null first.
     */
    private Long rTime;
    private int rStatus;
    private String uPic;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Integer getrId() {
        return rId;
    }

    public void setrId(Integer rId) {
        this.rId = rId;
    }

    public Integer getuId() {
        return uId;
    }

    public void setuId(Integer uId) {
        this.uId = uId;
    }

    public String getrNickname() {
        return rNickname;
    }

    public void setrNickname(String rNickname) {
        this.rNickname = rNickname;
    }

    public Integer getrNum() {
        return rNum;
    }

    public void setrNum(Integer rNum) {
        this.rNum = rNum;
    }

    public String getrPic() {
        return rPic;
    }

    public void setrPic(String rPic) {
        this.rPic = rPic;
    }

    public String getrRealname() {
        return rRealname;
    }

    public void setrRealname(String rRealname) {
        this.rRealname = rRealname;
    }

    public String getrPhone() {
        return rPhone;
    }

    public void setrPhone(String rPhone) {
        this.rPhone = rPhone;
    }

    public String getrRevew() {
        return rRevew;
    }

    public void setrRevew(String rRevew) {
        this.rRevew = rRevew;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public Long getrTime() {
        return rTime;
    }

    public void setrTime(Long rTime) {
        this.rTime = rTime;
    }

    public int getrStatus() {
        return rStatus;
    }

    public void setrStatus(int rStatus) {
        this.rStatus = rStatus;
    }

    public String getuPic() {
        return uPic;
    }

    public void setuPic(String uPic) {
        this.uPic = uPic;
    }
}
