/*
 * Retrofit callback adapter that unwraps a ResultBean envelope and dispatches on its retcode to
 * overridable hooks: success(T), nologin, paramError, error and otherCode. Both Retrofit entry
 * points are final, so subclasses change behaviour only through these hooks. Transport failures
 * and a null body both end in error(). The base hooks show toasts only when isShowToast is true,
 * except nologin, which always logs the user out through the application instance.
 */
package com.ralsania.lib.services.result;

import android.content.Context;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.NetworkUtil;
import com.ralsania.lib.utils.ScreenUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceResult<T> implements Callback<ResultBean<T>> {

    public static final int SUCCESS = 0;  //正常返回

    public static final int NO_LOGIN = 1; //没有登录

    public static final int PARAM_ERROR = 2;  //参数错误

    public static final int ERROR = 3;  //服务器异常

    public static final int NO_THIS_ID = 10001;  //用户不存在

    private static final String TAG = "ServiceResult";

    /**
     * Subclasses use this context for their toasts and dialogs, and the base hooks use it for the
     * network check and string formatting.
     */
    public Context activity;

    /**
     * Defaults to false, so the one-argument constructor gives silent base hooks.
     */
    private boolean isShowToast = false;

    public ServiceResult(Context activity, boolean isShowToast) {
        this.activity = activity;
        this.isShowToast = isShowToast;
    }
    public ServiceResult(Context activity) {
        this.activity = activity;
    }

    @Override
    public final void success(ResultBean<T> result, Response response) {
        // A null body is treated like a server error rather than a success with no payload.
        if (result == null) {
            LogUtils.error(TAG,"shout not happen, result is null, url:" + response.getUrl());
            error();
        } else {
            // For example, retcode 10201 matches no case and goes to otherCode(10201), while
            // retcode 0 passes the payload, which may itself be null, to success(T).
            switch (result.retcode) {
                case SUCCESS:
                    success(result.result);
                    break;
                case ResultCode.NO_LOGIN:
                    nologin();
                    break;
                case ResultCode.PARAM_ERROR:
                    LogUtils.error(TAG,"server param error,url:" + response.getUrl()+" msg:"+result.retmsg);
                    paramError(result.retmsg);
                    break;
                case ResultCode.ERROR:
                    LogUtils.error(TAG,"server error,url:" + response.getUrl()+" msg:"+result.retmsg);
                    error();
                    break;
                default:
                    otherCode(result.retcode);
            }
        }
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        LogUtils.error(TAG,"server fail,url:" + retrofitError.getUrl()+" msg:"+retrofitError.getMessage());
        error();
    }

    /**
     * 服务器返回成功
     */
    public void success(T result) {

    }

    /**
     * 参数错误
     */
    public void paramError(String msg) {
        if(isShowToast) ScreenUtils.showToast(R.string.server_error_param);
    }

    /**
     * 服务器错误
     */
    public void error() {
        if(isShowToast) {
            // Chooses the toast by connectivity, so an offline device shows the no-network message
            // instead of a server error.
            if (NetworkUtil.isNetworkAvailable(activity)) {
                ScreenUtils.showToast(R.string.server_error);
            } else {
                ScreenUtils.showToast(R.string.no_network);
            }
        }
    }

    /**
     * 其他code
     */
    public void otherCode(int code) {
        if(isShowToast)
        ScreenUtils.showMessage(activity.getString(R.string.server_error_other_code, code));
    }

    public void nologin() {
        StarApplication.getInstance().logout();
    }

}
