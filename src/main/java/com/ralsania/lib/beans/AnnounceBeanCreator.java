/*
 * Framework factory for AnnounceBean: createFromParcel passes the Parcel to the bean's protected
 * constructor, and newArray allocates typed arrays.
 */
package com.ralsania.lib.beans;

import android.os.Parcel;
import android.os.Parcelable;

final class AnnounceBeanCreator implements Parcelable.Creator<AnnounceBean> {
    @Override
    public AnnounceBean createFromParcel(Parcel source) {
        return new AnnounceBean(source);
    }

    @Override
    public AnnounceBean[] newArray(int size) {
        return new AnnounceBean[size];
    }
}
