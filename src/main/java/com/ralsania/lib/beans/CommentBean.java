/*
 * Holds one comment on a post (its id, post id, text, sender and addressee users, creation value
 * and praise count) and can cross Android component boundaries as a Parcelable. writeToParcel and
 * the Parcel constructor must agree field by field, and CREATOR is the entry point Android uses to
 * rebuild instances.
 */
package com.ralsania.lib.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the parcel layout; the Parcel constructor reads the same seven
		// values in exactly this order, so adding or reordering a field means changing both
		// methods.
		dest.writeInt(id);
		dest.writeInt(post_id);
		dest.writeString(content);
		dest.writeParcelable(from_user, flags);
		dest.writeParcelable(to_user, flags);
		dest.writeInt(created);
		dest.writeInt(praises);
	}

	public CommentBean() {
	}

	public CommentBean(Parcel in) {
		id = in.readInt();
		post_id = in.readInt();
		content = in.readString();
		// UserBean's class loader lets readParcelable resolve the class name that writeParcelable
		// stored for each nested user.
		from_user = in.readParcelable(UserBean.class.getClassLoader());
		to_user = in.readParcelable(UserBean.class.getClassLoader());
		created = in.readInt();
		praises = in.readInt();
	}

	private int id;
	private int post_id;
	private String content;
	private UserBean from_user;
	private UserBean to_user;
	private int created;
	private int praises;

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

	public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
		public CommentBean createFromParcel(Parcel source) {
			return new CommentBean(source);
		}

		public CommentBean[] newArray(int size) {
			return new CommentBean[size];
		}
	};

}
