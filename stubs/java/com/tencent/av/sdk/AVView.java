// Stand-in for the Tencent AV SDK (live video device): the description of a requested video view.
package com.tencent.av.sdk;

public class AVView {

    public int videoSrcType;
    public int viewSizeType;
}
