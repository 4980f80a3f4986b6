/*
 * Holds the server return codes as constants, grouped into numeric ranges per feature area as the
 * header lists. Codes 0 to 3 repeat the values ServiceResult switches on; every other code reaches
 * otherCode.
 */
package org.rj.stars.services.result;

// 1~9
// 10001~10999 一般
// 10101-10199 送礼物
// 10201-10299 充值
// 10301-10399 关注
// 10501-10599 邀请
// 10601-10699 认证
// 10701-10799 注册
// 10801-10899 直播
public class ResultCode {

    public static final int SUCCESS = 0;
    public static final int NO_LOGIN = 1;
    public static final int PARAM_ERROR = 2;
    public static final int ERROR = 3;

    /**
     * Same value as ServiceResult.NO_THIS_ID; SendGiftResult routes it to noThisId.
     */
    public static final int NO_THIS_ID = 10001;

    // 10101-10199 送礼物
    public static final int GIFT_10101 = 10101;// 不能给自己送
    public static final int GIFT_10102 = 10102;// 不可送

    // 10201-10299 充值
    public static final int COIN_10201 = 10201;// 余额不足
    /**
     * SendGiftResult has no branch for this code, so it falls to the unrecognised-code toast
     * there.
     */
    public static final int COIN_10202 = 10202;
    
    // 10301-10399 关注
    public static final int FANS_10301 = 10301;// 关注已达上限

    /**
     * Lies in the 10401 range, which the range list above does not name.
     */
    public static final int ANNOUNCE_10401 = 10401;

    // 10501-10599 邀请
    public static final int INVITER_10501 = 10501;
    public static final int INVITER_10502 = 10502;
    public static final int INVITER_10503 = 10503;

    // 10601-10699 认证
    public static final int USER_AUTH_10601 = 10601;
    public static final int USER_AUTH_10602 = 10602;
    public static final int USER_AUTH_10603 = 10603;
    public static final int USER_AUTH_10604 = 10604;
    public static final int USER_AUTH_10605 = 10605;
    public static final int USER_AUTH_10606 = 10606;

    // 10701-10799 注册
    public static final int REGISTER_10701 = 10701;
    public static final int REGISTER_10702 = 10702;

    // 10801-10899 直播
    public static final int LIVE_10801 = 10801;
    public static final int LIVE_10802 = 10802;

}
