// Stand-in for the Umeng update SDK (update service): the answers to an update check.
package com.umeng.update;

public class UpdateStatus {

    public static final int No = 1;
}
