/*
 * Mutable comment record that Android can pass as a Parcel, holding its own ids, text and counts
 * plus two nested UserBean objects. writeToParcel and the public Parcel constructor share one
 * field order, and CREATOR rebuilds instances through that constructor.
 */
package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable {
    private int id;
    private int post_id;
    private String content;
    private UserBean from_user;
    private UserBean to_user;
    private int created;
    private int praises;

    public CommentBean() {
    }

    public int getId() {
        return id;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getContent() {
        return content;
    }

    public UserBean getFrom_user() {
        return from_user;
    }

    public int getCreated() {
        return created;
    }

    public int getPraises() {
        return praises;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom_user(UserBean from_user) {
        this.from_user = from_user;
    }

    public UserBean getTo_user() {
        return to_user;
    }

    public void setTo_user(UserBean to_user) {
        this.to_user = to_user;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public void setPraises(int praises) {
        this.praises = praises;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.post_id);
        dest.writeString(this.content);
        // Passes the caller's flags on to the nested UserBean writes. from_user is written before
        // to_user, so the constructor must read them in that order too.
        dest.writeParcelable(this.from_user, flags);
        dest.writeParcelable(this.to_user, flags);
        dest.writeInt(this.created);
        dest.writeInt(this.praises);
    }

    /**
     * Public, unlike the protected Parcel constructors of the other parcelable beans. It reads the
     * seven values in the order written and loads each UserBean with UserBean's class loader.
     */
    public CommentBean(Parcel source) {
        this.id = source.readInt();
        this.post_id = source.readInt();
        this.content = source.readString();
        this.from_user = source.readParcelable(UserBean.class.getClassLoader());
        this.to_user = source.readParcelable(UserBean.class.getClassLoader());
        this.created = source.readInt();
        this.praises = source.readInt();
    }

    /**
     * Looked up by Android when unmarshalling; newArray only allocates an array of nulls of size
     * i.
     */
    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel parcel) {
            return new CommentBean(parcel);
        }

        @Override
        public CommentBean[] newArray (int i) {
            return new CommentBean[i];
        }
    };
}
