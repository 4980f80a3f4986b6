/*
 * Records one gift transfer, holding the gift, the sending and receiving users, an id and an int
 * created value, and lets it cross Android Parcel boundaries. writeToParcel and the Parcel
 * constructor must handle the fields in the same order (id, gift, created, sender, recipient),
 * because a Parcel is read back by position, not by name.
 */
package org.rj.stars.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SentGift implements Parcelable {
	private int id;
	private GiftBean gift;
	private int created;
	private UserBean from_user;
	private UserBean to_user;

	public int getId() {
		return id;
	}

	public GiftBean getGift() {
		return gift;
	}

	public int getCreated() {
		return created;
	}

	public UserBean getFrom_user() {
		return from_user;
	}

	public UserBean getTo_user() {
		return to_user;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGift(GiftBean gift) {
		this.gift = gift;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public void setFrom_user(UserBean from_user) {
		this.from_user = from_user;
	}

	public void setTo_user(UserBean to_user) {
		this.to_user = to_user;
	}

	/**
	 * Needed alongside the Parcel constructor, since declaring any constructor removes Java's
	 * default one.
	 */
	public SentGift() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		// writeParcelable stores the object's class name ahead of its data, so GiftBean must
		// itself be Parcelable and the reading side must resolve that name.
		dest.writeParcelable(this.gift, flags);
		dest.writeInt(this.created);
		dest.writeParcelable(this.from_user, flags);
		dest.writeParcelable(this.to_user, flags);
	}

	public SentGift(Parcel source) {
		this.id = source.readInt();
		// The class loader passed here lets readParcelable find the GiftBean class named in the
		// stream; UserBean's loader is used the same way for both users.
		this.gift = source.readParcelable(GiftBean.class.getClassLoader());
		this.created = source.readInt();
		this.from_user = source.readParcelable(UserBean.class.getClassLoader());
		this.to_user = source.readParcelable(UserBean.class.getClassLoader());
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild SentGift objects and to
	 * allocate arrays of them.
	 */
	public static final Parcelable.Creator<SentGift> CREATOR = new Parcelable.Creator<SentGift>() {
		@Override
		public SentGift createFromParcel(Parcel source) {
			return new SentGift(source);
		}

		@Override
		public SentGift[] newArray(int size) {
			return new SentGift[size];
		}
	};
}
