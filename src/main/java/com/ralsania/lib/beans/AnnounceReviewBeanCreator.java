/*
 * Framework factory for AnnounceReviewBean: createFromParcel calls the bean's protected
 * constructor, and newArray allocates arrays of the requested size.
 */
package com.ralsania.lib.beans;

import android.os.Parcel;
import android.os.Parcelable;

final class AnnounceReviewBeanCreator implements Parcelable.Creator<AnnounceReviewBean> {
    @Override
    public AnnounceReviewBean createFromParcel(Parcel source) {
        return new AnnounceReviewBean(source);
    }

    @Override
    public AnnounceReviewBean[] newArray(int size) {
        return new AnnounceReviewBean[size];
    }
}
