/*
 * Serializable holder of an activity, its enroll list and an int enrollStatus.
 */
package org.rj.stars.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BarDetailInfoBean implements Serializable {

    public BarBean activity;

    public ArrayList<ActivityEnroll> enroll;

    public int enrollStatus;
}
