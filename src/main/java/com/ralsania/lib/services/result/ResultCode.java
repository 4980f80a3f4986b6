/*
 * Integer return codes carried in a response's retcode field. Codes 0 to 3 are general outcomes
 * that ServiceResult's switch handles directly. Every other value, including 10001 and the
 * five-digit codes grouped by hundreds (10101, 10201 and so on), reaches otherCode. Subclasses
 * such as SendGiftResult translate some of those into user messages there.
 */
package com.ralsania.lib.services.result;

/**
 * 结果码
 */
public class ResultCode {
    public static final int SUCCESS = 0;  //正常返回

    public static final int NO_LOGIN = 1; //没有登录

    public static final int PARAM_ERROR = 2;  //参数错误

    public static final int ERROR = 3;  //服务器异常

    /**
     * This code is not one of ServiceResult's switch cases, so it arrives through otherCode and is
     * matched there by subclasses.
     */
    public static final int NO_THIS_ID = 10001;  //用户不存在

    public static final int GIFT_10101 = 10101; //不能给自己送礼物

    public static final int GIFT_10102 = 10102; //已经关注过此主播，无法拒收

    public static final int COIN_10201 = 10201; //账户金额不足

    public static final int COIN_10202 = 10202; //没有更多龙币数量了，请稍后尝试更新

    public static final int FANS_10301 = 10301; //关注超过上线

    public static final int ANNOUNCE_10401 = 10401; //没有找到播报消息

    public static final int INVITER_10501 = 10501; //输入邀请码不合法

    public static final int INVITER_10502 = 10502; //Android邀请码奖励增加10个龙币

    public static final int INVITER_10503 = 10503; //不能输入自己的邀请码

    public static final int USER_AUTH_10601 = 10601; //认证大类型类型有误

    public static final int USER_AUTH_10602 = 10602; //认证小类型类型有误

    public static final int USER_AUTH_10603 = 10603; //电话号码是错误的

    public static final int USER_AUTH_10604 = 10604; //微信id是错误的

    public static final int USER_AUTH_10605 = 10605; //姓名不得为空

    public static final int USER_AUTH_10606 = 10606; //身份证号有误

    public static final int REGISTER_10701 = 10701; //用户名已经被注册

    public static final int REGISTER_10702 = 10702; //无效的邀请码邀请码无效

    public static final int LIVE_10801 = 10801; //直播贴贴已经开始

    public static final int LIVE_10802 = 10802; //未满足开始直播贴贴条件

}
