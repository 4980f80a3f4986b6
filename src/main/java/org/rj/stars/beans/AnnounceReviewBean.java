/*
 * Mutable record of ten fields that Android can pass as a Parcel. writeToParcel and the Parcel
 * constructor must share one order: aId, aPic, aTitle, repid, aRecontent, clickNum, picNum, bg,
 * aCity, aType. That order differs from the order of declaration, and CREATOR rebuilds instances
 * through the constructor.
 */
package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnounceReviewBean implements Parcelable {


    private String bg;
    private String aCity;
    private String aPic;
    private String aTitle;
    private String repid;
    private String aRecontent;
    private int clickNum;

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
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

    /**
     * Declared between the accessors. Its place in the class has no effect on parcel order, where
     * it is written last.
     */
    private int aType;

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public String getaPic() {
        return aPic;
    }

    public void setaPic(String aPic) {
        this.aPic = aPic;
    }

    public String getaTitle() {
        return aTitle;
    }

    public void setaTitle(String aTitle) {
        this.aTitle = aTitle;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public String getaRecontent() {
        return aRecontent;
    }

    public void setaRecontent(String aRecontent) {
        this.aRecontent = aRecontent;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    /**
     * aId is boxed and travels with writeValue, so null survives; picNum is a plain int.
     */
    private Integer aId;
    private int picNum;

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.aId);
        dest.writeString(this.aPic);
        dest.writeString(this.aTitle);
        dest.writeString(this.repid);
        dest.writeString(this.aRecontent);
        dest.writeInt(this.clickNum);
        dest.writeInt(this.picNum);
        dest.writeString(this.bg);
        dest.writeString(this.aCity);
        dest.writeInt(this.aType);
    }

    public AnnounceReviewBean() {
    }

    /**
     * Mirrors writeToParcel read for read. The readValue result is cast back to Integer, using
     * Integer's class loader.
     */
    protected AnnounceReviewBean(Parcel in) {
        this.aId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.aPic = in.readString();
        this.aTitle = in.readString();
        this.repid = in.readString();
        this.aRecontent = in.readString();
        this.clickNum = in.readInt();
        this.picNum = in.readInt();
        this.bg = in.readString();
        this.aCity = in.readString();
        this.aType = in.readInt();
    }

    public static final Creator<AnnounceReviewBean> CREATOR = new Creator<AnnounceReviewBean>() {
        @Override
        public AnnounceReviewBean createFromParcel(Parcel source) {
            return new AnnounceReviewBean(source);
        }

        @Override
        public AnnounceReviewBean[] newArray(int size) {
            return new AnnounceReviewBean[size];
        }
    };
}
