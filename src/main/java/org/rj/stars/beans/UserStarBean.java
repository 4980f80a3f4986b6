package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 星模认证申请信息
 */
public class UserStarBean implements Parcelable {
    private String realname;
    private String career;
    private String experience;
    private String photo;//照片地址，逗号分隔
    private int state;//1.审核通过 2.审核失败 其他.审核中
    private String rejectReason;

    public String getRealname() {
        return realname;
    }

    public String getCareer() {
        return career;
    }

    public String getExperience() {
        return experience;
    }

    public String getPhoto() {
        return photo;
    }

    public int getState() {
        return state;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public UserStarBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realname);
        dest.writeString(this.career);
        dest.writeString(this.experience);
        dest.writeString(this.photo);
        dest.writeInt(this.state);
        dest.writeString(this.rejectReason);
    }

    protected UserStarBean(Parcel in) {
        this.realname = in.readString();
        this.career = in.readString();
        this.experience = in.readString();
        this.photo = in.readString();
        this.state = in.readInt();
        this.rejectReason = in.readString();
    }

    public static final Parcelable.Creator<UserStarBean> CREATOR = new Parcelable.Creator<UserStarBean>() {
        @Override
        public UserStarBean createFromParcel(Parcel source) {
            return new UserStarBean(source);
        }

        @Override
        public UserStarBean[] newArray(int size) {
            return new UserStarBean[size];
        }
    };
}
