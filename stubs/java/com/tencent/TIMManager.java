// Stand-in for the Tencent TIM SDK (live video server): the SDK entry; init and environment only, no network.
package com.tencent;

import android.content.Context;

public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private Context context;
    private int env;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setEnv(int env) {
        this.env = env;
    }
}
