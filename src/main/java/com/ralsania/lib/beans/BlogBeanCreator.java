/*
 * Framework factory that rebuilds BlogBean through its protected Parcel constructor and allocates
 * BlogBean arrays.
 */
package com.ralsania.lib.beans;

import android.os.Parcel;
import android.os.Parcelable;

final class BlogBeanCreator implements Parcelable.Creator<BlogBean> {
    @Override
    public BlogBean createFromParcel(Parcel source) {
        return new BlogBean(source);
    }

    @Override
    public BlogBean[] newArray(int size) {
        return new BlogBean[size];
    }
}
