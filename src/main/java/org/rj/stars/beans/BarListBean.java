/*
 * Serializable item with public fields; the boxed id and type may be null, while endTimeLong
 * defaults to 0.
 */
package org.rj.stars.beans;

import java.io.Serializable;

public class BarListBean implements Serializable {

    public String address;
    public Integer id;
    public long endTimeLong;
    public String pic;
    public String title;
    public Integer type;
}
