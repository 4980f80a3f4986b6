/*
 * Holds a record built from a UserBean, a text string, a string list, a VideoBean, a PostContent,
 * several ints, a position string, coordinates and two object lists, with getters and setters, and
 * makes it Parcelable. writeToParcel flattens the scalar fields and the nested Parcelables in a
 * fixed order that the protected Parcel constructor mirrors. BlogBeanCreator, exposed as CREATOR,
 * calls that constructor. The nested Builder fills content, images, video and coordinates on a
 * fresh bean through chained calls.
 */
package com.ralsania.lib.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BlogBean implements Parcelable {
    private int id;
    private UserBean user;
    /**
     * content, images and video have package access, so other classes in this package can write
     * them directly without the setters.
     */
    String content;
    List<String> images;
    VideoBean video;
    private int created;
    private int popularity;
    private int interaction;
    private String position;
    /**
     * Coordinates are primitive doubles, so an unset location reads as 0.0, which cannot be told
     * apart from a real 0.0.
     */
    double longitude;
    double latitude;

    private int postType;
    private PostContent postContent;

    private List<SentGift> sentGifts;
    private List<CommentGiftBean> commentGiftBeans;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public VideoBean getVideo() {
        return video;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    /**
     * getGifts and setGifts read and write popularity, and getComments and setComments read and
     * write interaction. The parcel and toString carry these values under the field names.
     */
    public int getGifts() {
        return popularity;
    }

    public int getComments() {
        return interaction;
    }

    public void setGifts(int popularity) {
        this.popularity = popularity;
    }

    public void setComments(int interaction) {
        this.interaction = interaction;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public PostContent getPostContent() {
        return postContent;
    }

    public void setPostContent(PostContent postContent) {
        this.postContent = postContent;
    }

    public List<CommentGiftBean> getCommentGiftBeans() {
        return commentGiftBeans;
    }

    public void setCommentGiftBeans(List<CommentGiftBean> commentGiftBeans) {
        this.commentGiftBeans = commentGiftBeans;
    }

    public List<SentGift> getSentGifts() {
        return sentGifts;
    }

    public void setSentGifts(List<SentGift> sentGifts) {
        this.sentGifts = sentGifts;
    }

    @Override
    public String toString() {
        return "BlogBean{" +
                "id=" + id +
                ", user=" + user +
                ", content='" + content + '\'' +
                ", images=" + images +
                ", video=" + video +
                ", created=" + created +
                ", popularity=" + popularity +
                ", interaction=" + interaction +
                ", position='" + position + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", postType=" + postType +
                ", postContent=" + postContent +
                ", sentGifts=" + sentGifts +
                ", commentGiftBeans=" + commentGiftBeans +
                '}';
    }

    /**
     * Leaves every reference field, including both lists, null and every number at 0.
     */
    public BlogBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // writeParcelable records the object's class before its data and writes a null marker when
        // user is null, so readParcelable in the constructor returns null in that case. The flags
        // value 0 requests no special write behaviour.
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.content);
        // writeStringList stores the size followed by each string. createStringArrayList in the
        // constructor rebuilds the list as a new ArrayList, so whatever List type a caller set is
        // not kept.
        dest.writeStringList(this.images);
        dest.writeParcelable(this.video, 0);
        dest.writeInt(this.created);
        dest.writeInt(this.popularity);
        dest.writeInt(this.interaction);
        dest.writeString(this.position);
        // Doubles are written raw, so longitude must come before latitude on both sides or the two
        // values swap.
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.postType);
        dest.writeParcelable(this.postContent, 0);
    }

    /**
     * Reads in the same order as writeToParcel. Each nested object is resolved with its own
     * class's loader so the framework can locate UserBean, VideoBean and PostContent.
     */
    protected BlogBean(Parcel in) {
        this.id = in.readInt();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.content = in.readString();
        this.images = in.createStringArrayList();
        this.video = in.readParcelable(VideoBean.class.getClassLoader());
        this.created = in.readInt();
        this.popularity = in.readInt();
        this.interaction = in.readInt();
        this.position = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.postType = in.readInt();
        this.postContent = in.readParcelable(PostContent.class.getClassLoader());
    }

    public static final Creator<BlogBean> CREATOR = new BlogBeanCreator();

    /**
     * Wraps one BlogBean created in the constructor. Each setter mutates that same instance and
     * returns the Builder for chaining.
     */
    public static class Builder {
        private BlogBean blogBean;

        public Builder() {
            blogBean = new BlogBean();
        }

        /**
         * Returns the wrapped instance itself, not a copy. Calling build twice yields the same
         * object, and setter calls made after build still change the bean already returned.
         */
        public BlogBean build() {
            return blogBean;
        }

        public Builder setContent(String content) {
            blogBean.content = content;
            return this;
        }

        public Builder setImages(List<String> images) {
            blogBean.images = images;
            return this;
        }

        public Builder setVideoBean(VideoBean bean) {
            blogBean.video = bean;
            return this;
        }

        public Builder setLongitude(double longitude) {
            blogBean.longitude = longitude;
            return this;
        }

        public Builder setLatitude(double latitude) {
            blogBean.latitude = latitude;
            return this;
        }
    }
}
