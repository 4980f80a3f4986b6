package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物
 */
public class GiftBean implements Parcelable {
    private int id;
    private String name;
    private String image_url;
    private double price;//星币
    private int popularity;//送出后增加的人气

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public double getPrice() {
        return price;
    }

    public int getPopularity() {
        return popularity;
    }

    /**
     * 礼物消息中的json，键与字段同名
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("name", name);
        jsonObject.put("image_url", image_url);
        jsonObject.put("price", price);
        jsonObject.put("popularity", popularity);
        return jsonObject;
    }

    public GiftBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image_url);
        dest.writeDouble(this.price);
        dest.writeInt(this.popularity);
    }

    protected GiftBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.image_url = in.readString();
        this.price = in.readDouble();
        this.popularity = in.readInt();
    }

    public static final Parcelable.Creator<GiftBean> CREATOR = new Parcelable.Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
