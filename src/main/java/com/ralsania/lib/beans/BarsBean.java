/*
 * Pairs one pic string with a list of BarListBean entries.
 */
package com.ralsania.lib.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BarsBean implements Serializable {
    public String pic;
    public ArrayList<BarListBean> list;
}
