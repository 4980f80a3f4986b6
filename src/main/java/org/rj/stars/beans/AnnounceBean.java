/*
 * Mutable record of about thirty fields that Android can pass between components as a Parcel. A
 * Parcel holds no field names, only a sequence of values, so writeToParcel and the Parcel
 * constructor must visit the fields in exactly the same order with matching calls. CREATOR is the
 * entry point Android uses to rebuild an instance through that constructor. Boxed Integer and Long
 * fields travel with writeValue and readValue so a null survives, while primitive fields use
 * writeInt and readInt. The getters and setters do no checking or conversion, and toString covers
 * only part of the fields.
 */
package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnounceBean implements Parcelable {

    /**
     * Boxed, like aMid and the three Long times, so it can stay null when unset; the parcel code
     * keeps that null by using writeValue rather than writeInt.
     */
    private Integer aId;
    private String aTitle;
    private String aContent;
    private String bg;

    /**
     * Primitive counts default to 0 when unset and are written with writeInt, so they can never
     * carry null.
     */
    private int clickNum;
    private int enrollCount;
    private int commentCount;
    private boolean top;

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getEnrollCount() {
        return enrollCount;
    }

    public void setEnrollCount(int enrollCount) {
        this.enrollCount = enrollCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * Declared after the first group, yet written to the parcel before it: parcel order follows
     * writeToParcel, not declaration order.
     */
    private Long aStarttime;
    private Long aEndtime;
    private String aAddress;
    private Integer aMid;
    private String commpanyName;
    private int aSex;
    private String aCity;
    private int aType;
    private String aSexvar;
    private Long aTime;
    private int aStatus;
    private String aPic;
    private int isTp;
    private int isCity;
    private int isBm;
    private String timeVar;
    private String aRepic;
    private String aRecontent;
    private String repid;

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public String getaTitle() {
        return aTitle;
    }

    public void setaTitle(String aTitle) {
        this.aTitle = aTitle;
    }

    public String getaContent() {
        return aContent;
    }

    public void setaContent(String aContent) {
        this.aContent = aContent;
    }

    public Long getaStarttime() {
        return aStarttime;
    }

    public void setaStarttime(Long aStarttime) {
        this.aStarttime = aStarttime;
    }

    public Long getaEndtime() {
        return aEndtime;
    }

    public void setaEndtime(Long aEndtime) {
        this.aEndtime = aEndtime;
    }

    public String getaAddress() {
        return aAddress;
    }

    public void setaAddress(String aAddress) {
        this.aAddress = aAddress;
    }

    public Integer getaMid() {
        return aMid;
    }

    public void setaMid(Integer aMid) {
        this.aMid = aMid;
    }

    public String getCommpanyName() {
        return commpanyName;
    }

    public void setCommpanyName(String commpanyName) {
        this.commpanyName = commpanyName;
    }

    public int getaSex() {
        return aSex;
    }

    public void setaSex(int aSex) {
        this.aSex = aSex;
    }

    public String getaCity() {
        return aCity;
    }

    public void setaCity(String aCity) {
        this.aCity = aCity;
    }

    public int getaType() {
        return aType;
    }

    public void setaType(int aType) {
        this.aType = aType;
    }

    public String getaSexvar() {
        return aSexvar;
    }

    public void setaSexvar(String aSexvar) {
        this.aSexvar = aSexvar;
    }

    public Long getaTime() {
        return aTime;
    }

    public void setaTime(Long aTime) {
        this.aTime = aTime;
    }

    public int getaStatus() {
        return aStatus;
    }

    public void setaStatus(int aStatus) {
        this.aStatus = aStatus;
    }

    public String getaPic() {
        return aPic;
    }

    public void setaPic(String aPic) {
        this.aPic = aPic;
    }

    public int getIsTp() {
        return isTp;
    }

    public void setIsTp(int isTp) {
        this.isTp = isTp;
    }

    public int getIsCity() {
        return isCity;
    }

    public void setIsCity(int isCity) {
        this.isCity = isCity;
    }

    public int getIsBm() {
        return isBm;
    }

    public void setIsBm(int isBm) {
        this.isBm = isBm;
    }

    public String getTimeVar() {
        return timeVar;
    }

    public void setTimeVar(String timeVar) {
        this.timeVar = timeVar;
    }

    public String getaRepic() {
        return aRepic;
    }

    public void setaRepic(String aRepic) {
        this.aRepic = aRepic;
    }

    public String getaRecontent() {
        return aRecontent;
    }

    public void setaRecontent(String aRecontent) {
        this.aRecontent = aRecontent;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    /**
     * Returns 0 to tell Android that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.aId);
        dest.writeString(this.aTitle);
        dest.writeString(this.aContent);
        dest.writeValue(this.aStarttime);
        dest.writeValue(this.aEndtime);
        dest.writeString(this.aAddress);
        dest.writeValue(this.aMid);
        dest.writeString(this.commpanyName);
        dest.writeInt(this.aSex);
        dest.writeString(this.aCity);
        dest.writeInt(this.aType);
        dest.writeString(this.aSexvar);
        dest.writeValue(this.aTime);
        dest.writeInt(this.aStatus);
        dest.writeString(this.aPic);
        dest.writeInt(this.isTp);
        dest.writeInt(this.isCity);
        dest.writeInt(this.isBm);
        dest.writeString(this.timeVar);
        dest.writeString(this.aRepic);
        dest.writeString(this.aRecontent);
        dest.writeString(this.repid);
        dest.writeString(this.bg);
        dest.writeInt(this.clickNum);
        dest.writeInt(this.enrollCount);
        dest.writeInt(this.commentCount);
        // The boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
    }

    /**
     * No-argument constructor for callers that fill the bean through its setters.
     */
    public AnnounceBean() {
    }

    /**
     * Reads in the same order that writeToParcel wrote. Each readValue passes the boxed type's
     * class loader and casts the result back, so a stored null comes back as null.
     */
    protected AnnounceBean(Parcel in) {
        this.aId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.aTitle = in.readString();
        this.aContent = in.readString();
        this.aStarttime = (Long) in.readValue(Long.class.getClassLoader());
        this.aEndtime = (Long) in.readValue(Long.class.getClassLoader());
        this.aAddress = in.readString();
        this.aMid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.commpanyName = in.readString();
        this.aSex = in.readInt();
        this.aCity = in.readString();
        this.aType = in.readInt();
        this.aSexvar = in.readString();
        this.aTime = (Long) in.readValue(Long.class.getClassLoader());
        this.aStatus = in.readInt();
        this.aPic = in.readString();
        this.isTp = in.readInt();
        this.isCity = in.readInt();
        this.isBm = in.readInt();
        this.timeVar = in.readString();
        this.aRepic = in.readString();
        this.aRecontent = in.readString();
        this.repid = in.readString();
        this.bg = in.readString();
        this.clickNum = in.readInt();
        this.enrollCount = in.readInt();
        this.commentCount = in.readInt();
        // Any non-zero byte reads as true, so the 1 written for true restores true and the 0
        // restores false.
        this.top = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field when unmarshalling. createFromParcel
     * delegates to the protected Parcel constructor, and newArray only allocates an empty array of
     * the requested size.
     */
    public static final Parcelable.Creator<AnnounceBean> CREATOR = new Parcelable.Creator<AnnounceBean>() {
        @Override
        public AnnounceBean createFromParcel(Parcel source) {
            return new AnnounceBean(source);
        }

        @Override
        public AnnounceBean[] newArray(int size) {
            return new AnnounceBean[size];
        }
    };

    /**
     * Lists the fields from aId through repid. bg, clickNum, enrollCount, commentCount and top are
     * not included.
     */
    @Override
    public String toString() {
        return 	"AnnounceBean{" +
                "aId=" + aId +
                ", aTitle='" + aTitle + '\'' +
                ", aContent='" + aContent + '\'' +
                ", aStarttime=" + aStarttime +
                ", aEndtime=" + aEndtime +
                ", aAddress='" + aAddress + '\'' +
                ", aMid=" + aMid +
                ", commpanyName='" + commpanyName + '\'' +
                ", aSex=" + aSex +
                ", aCity='" + aCity + '\'' +
                ", aType=" + aType +
                ", aSexvar='" + aSexvar + '\'' +
                ", aTime=" + aTime +
                ", aStatus=" + aStatus +
                ", aPic='" + aPic + '\'' +
                ", isTp=" + isTp +
                ", isCity=" + isCity +
                ", isBm=" + isBm +
                ", timeVar='" + timeVar + '\'' +
                ", aRepic='" + aRepic + '\'' +
                ", aRecontent='" + aRecontent + '\'' +
                ", repid='" + repid + '\'' +
                '}';
    }
}
