// Stand-in for the Tencent AV SDK (live video device): result codes.
package com.tencent.av.sdk;

public class AVError {

    public static final int AV_OK = 0;
    public static final int AV_ERR_FAILED = 1;
}
