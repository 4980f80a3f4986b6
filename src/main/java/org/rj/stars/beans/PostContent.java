package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动态附带的内容(通告或活动)：id、缩略图和标题
 */
public class PostContent implements Parcelable {
    private Integer id;
    private String thumb;
    private String title;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PostContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.thumb);
        dest.writeString(this.title);
    }

    protected PostContent(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.thumb = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<PostContent> CREATOR = new Parcelable.Creator<PostContent>() {
        @Override
        public PostContent createFromParcel(Parcel source) {
            return new PostContent(source);
        }

        @Override
        public PostContent[] newArray(int size) {
            return new PostContent[size];
        }
    };
}
