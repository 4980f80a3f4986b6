/*
 * Holds sender details shown with a text message: user id, nickname, avatar, two ranks kept as
 * strings and a user type name. It is filled from a UserBean, through setters, or rebuilt from a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order. equals and
 * hashCode use all six fields, and toString renders them as single-quoted, JSON-like text.
 */
package com.avoscloud.leanchatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.rj.stars.beans.UserBean;

/**
 * 类功能描述：封装自定义属性，用户头像文字消息里面
 */

public class AttrInfo implements Parcelable {
    /**
     * {"s_uid":Integer,"s_nick":Sting,"s_head":String,"s_tyrantRank":"sting",
     * "s_starRank":"sting","type":sting $UserBean.type$}
     */

    private int s_uid;
    private String s_nick;
    private String s_head;
    private String s_tyrantRank;
    private String s_starRank;
    private String type;

    public AttrInfo() {
    }

    /**
     * Ranks become text through String.valueOf and the type becomes getType().name(), so a null
     * bean or a null type throws NullPointerException.
     */
    public AttrInfo(UserBean userBean) {
        this.s_uid = userBean.getId();
        this.s_nick = userBean.getNickname();
        this.s_head = userBean.getAvatar();
        this.s_tyrantRank = String.valueOf(userBean.getT_rank());
        this.s_starRank = String.valueOf(userBean.getS_rank());
        this.type = userBean.getType().name();
    }

    public int getS_uid() {
        return s_uid;
    }

    public void setS_uid(int s_uid) {
        this.s_uid = s_uid;
    }

    public String getS_nick() {
        return s_nick;
    }

    public void setS_nick(String s_nick) {
        this.s_nick = s_nick;
    }

    public String getS_head() {
        return s_head;
    }

    public void setS_head(String s_head) {
        this.s_head = s_head;
    }

    public String getS_tyrantRank() {
        return s_tyrantRank;
    }

    public void setS_tyrantRank(String s_tyrantRank) {
        this.s_tyrantRank = s_tyrantRank;
    }

    public String getS_starRank() {
        return s_starRank;
    }

    public void setS_starRank(String s_starRank) {
        this.s_starRank = s_starRank;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the int id, then nick, head, tyrant rank, star rank and type. The Parcel
        // constructor reads in exactly this order, so both must change together.
        dest.writeInt(this.s_uid);
        dest.writeString(this.s_nick);
        dest.writeString(this.s_head);
        dest.writeString(this.s_tyrantRank);
        dest.writeString(this.s_starRank);
        dest.writeString(this.type);
    }

    /**
     * A read order that differs from writeToParcel would shift later strings into the wrong
     * fields.
     */
    protected AttrInfo(Parcel in) {
        this.s_uid = in.readInt();
        this.s_nick = in.readString();
        this.s_head = in.readString();
        this.s_tyrantRank = in.readString();
        this.s_starRank = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<AttrInfo> CREATOR = new Parcelable.Creator<AttrInfo>() {
        @Override
        public AttrInfo createFromParcel(Parcel source) {
            return new AttrInfo(source);
        }

        @Override
        public AttrInfo[] newArray(int size) {
            return new AttrInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match, not instanceof, so an instance of a subclass never equals an
        // AttrInfo.
        if (o == null || getClass() != o.getClass()) return false;

        AttrInfo attrInfo = (AttrInfo) o;

        // The int id is checked first. Each string then counts as equal when both sides are null
        // or when equals() holds.
        if (s_uid != attrInfo.s_uid) return false;
        if (s_nick != null ? !s_nick.equals(attrInfo.s_nick) : attrInfo.s_nick != null)
            return false;
        if (s_head != null ? !s_head.equals(attrInfo.s_head) : attrInfo.s_head != null)
            return false;
        if (s_tyrantRank != null ? !s_tyrantRank.equals(attrInfo.s_tyrantRank) : attrInfo.s_tyrantRank != null)
            return false;
        if (s_starRank != null ? !s_starRank.equals(attrInfo.s_starRank) : attrInfo.s_starRank != null)
            return false;
        return type != null ? type.equals(attrInfo.type) : attrInfo.type == null;

    }

    @Override
    public int hashCode() {
        // Starts from the id and folds in each string with multiplier 31, using 0 for null, so
        // equal objects hash alike. Example: id 7 with all strings null gives 7·31^5 = 200404057.
        int result = s_uid;
        result = 31 * result + (s_nick != null ? s_nick.hashCode() : 0);
        result = 31 * result + (s_head != null ? s_head.hashCode() : 0);
        result = 31 * result + (s_tyrantRank != null ? s_tyrantRank.hashCode() : 0);
        result = 31 * result + (s_starRank != null ? s_starRank.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Strings are quoted but not escaped, and a null field prints as 'null'. Example: id 5
        // with nick "a" starts {'s_uid':5,'s_nick':'a'.
        return "{'s_uid':" + s_uid +
                ",'s_nick':'" + s_nick + '\'' +
                ",'s_head':'" + s_head + '\'' +
                ",'s_tyrantRank':'" + s_tyrantRank + '\'' +
                ",'s_starRank':'" + s_starRank + '\'' +
                ",'type':'" + type + '\'' +
                '}';
    }
}
