// Stand-in for the Tencent AV SDK's video surface: a plain View (no video is drawn).
package com.tencent.av.opengl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GLRootView extends View {

    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
