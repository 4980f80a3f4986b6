/*
 * Serializable data holder with four int fields and two String fields, each exposed through a
 * getter and setter that perform no checks. The ints read as 0 and the strings as null until they
 * are set. No serialVersionUID is declared, so Java derives one from the class shape, and adding
 * or removing a field changes it.
 */
package com.ralsania.lib.beans;

import java.io.Serializable;

public class AnEnrollReview implements Serializable {

    private int rId;
    private String uPic;
    private String nickName;
    private int rNum;
    private int uId;
    private int aId;

    public int getrId() {
        return rId;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    public String getuPic() {
        return uPic;
    }

    public void setuPic(String uPic) {
        this.uPic = uPic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getrNum() {
        return rNum;
    }

    public void setrNum(int rNum) {
        this.rNum = rNum;
    }

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }
}
