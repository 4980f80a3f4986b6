package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播间礼物
 */
public class LiveGiftBean implements Parcelable {
    private int id;
    private String name;
    private String imageUrl;
    private int price;//星币
    private int popularity;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getPopularity() {
        return popularity;
    }

    public LiveGiftBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.price);
        dest.writeInt(this.popularity);
    }

    protected LiveGiftBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.price = in.readInt();
        this.popularity = in.readInt();
    }

    public static final Parcelable.Creator<LiveGiftBean> CREATOR = new Parcelable.Creator<LiveGiftBean>() {
        @Override
        public LiveGiftBean createFromParcel(Parcel source) {
            return new LiveGiftBean(source);
        }

        @Override
        public LiveGiftBean[] newArray(int size) {
            return new LiveGiftBean[size];
        }
    };
}
