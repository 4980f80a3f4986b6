package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一场直播：主播、房间和会话
 */
public class LiveInfo implements Parcelable {
    private int id;//liveId
    private int uid;//主播的用户id
    private String nickname;
    private String avatar;
    private String city;
    private String subject;
    private String coverUrl;
    private int audiences;
    private int popularity;
    private String convId;//直播间的聊天会话
    private String roomId;//视频房间号
    private String liveUserId;//主播的直播账号
    private int cloudType;
    private long orderTime;//列表分页用的时间

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getSubject() {
        return subject;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getAudiences() {
        return audiences;
    }

    public int getPopularity() {
        return popularity;
    }

    public String getConvId() {
        return convId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getLiveUserId() {
        return liveUserId;
    }

    public int getCloudType() {
        return cloudType;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public LiveInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.city);
        dest.writeString(this.subject);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.audiences);
        dest.writeInt(this.popularity);
        dest.writeString(this.convId);
        dest.writeString(this.roomId);
        dest.writeString(this.liveUserId);
        dest.writeInt(this.cloudType);
        dest.writeLong(this.orderTime);
    }

    protected LiveInfo(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.city = in.readString();
        this.subject = in.readString();
        this.coverUrl = in.readString();
        this.audiences = in.readInt();
        this.popularity = in.readInt();
        this.convId = in.readString();
        this.roomId = in.readString();
        this.liveUserId = in.readString();
        this.cloudType = in.readInt();
        this.orderTime = in.readLong();
    }

    public static final Parcelable.Creator<LiveInfo> CREATOR = new Parcelable.Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel source) {
            return new LiveInfo(source);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
