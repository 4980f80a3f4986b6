// Stand-in for Mob's SMSSDK (SMS sign-in service): init and the codes of events/results; codes are made and checked by gui.RegisterPage.
package cn.smssdk;

import android.content.Context;

public class SMSSDK {

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;

    /** No keys are checked by this stand-in. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }
}
