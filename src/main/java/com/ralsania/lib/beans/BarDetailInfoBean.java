/*
 * Groups one BarBean, an enrollStatus int and a list of ActivityEnroll entries as public fields.
 */
package com.ralsania.lib.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BarDetailInfoBean implements Serializable {
    public BarBean activity;
    public int enrollStatus;
    public ArrayList<ActivityEnroll> enroll;
}
