/*
 * One sent-gift record holding an id, the gift, a creation value, the sender and the receiver. It
 * is Parcelable, so it can pass between Android components and be rebuilt through CREATOR.
 */
package com.ralsania.lib.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SentGift implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, gift, created, from_user, to_user is the parcel layout. The Parcel
		// constructor mirrors it exactly, and any mismatch shifts every later read.
		dest.writeInt(id);
		dest.writeParcelable(gift, flags);
		dest.writeInt(created);
		dest.writeParcelable(from_user, flags);
		dest.writeParcelable(to_user, flags);
	}

	public SentGift() {
	}

	public SentGift(Parcel in) {
		id = in.readInt();
		// Each nested Parcelable is read with its own class's loader, GiftBean here and UserBean
		// for the two users, to resolve the class name stored in the parcel.
		gift = in.readParcelable(GiftBean.class.getClassLoader());
		created = in.readInt();
		from_user = in.readParcelable(UserBean.class.getClassLoader());
		to_user = in.readParcelable(UserBean.class.getClassLoader());
	}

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

	public static final Creator<SentGift> CREATOR = new Creator<SentGift>() {
		public SentGift createFromParcel(Parcel source) {
			return new SentGift(source);
		}

		public SentGift[] newArray(int size) {
			return new SentGift[size];
		}
	};
}
