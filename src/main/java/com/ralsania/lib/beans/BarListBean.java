/*
 * Public-field record. endTimeLong is a primitive long defaulting to 0, while id and type can be
 * null.
 */
package com.ralsania.lib.beans;

import java.io.Serializable;

public class BarListBean implements Serializable {
    public Integer id;
    public String title;
    public String pic;
    public long endTimeLong;
    public String address;
    public Integer type;
}
