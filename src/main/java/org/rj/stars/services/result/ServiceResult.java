/*
 * Turns each Retrofit callback into one of several overridable hooks. A parsed ResultBean is
 * routed by its retcode to success, nologin, paramError, error or otherCode, while transport
 * failures and null bodies both go to error. Subclasses override only the hooks they need, and the
 * two Retrofit entry points are final, so this routing always applies. The stored Context serves
 * the network check and string lookup.
 */
package org.rj.stars.services.result;

import android.content.Context;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Network;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 返回结果的统一处理基类<br/>
 * <p/>
 * 见 {@link #success(Object)} 和 {@link #error()}
 */
public class ServiceResult<T> implements Callback<ResultBean<T>> {
    public static final int SUCCESS = 0;
    public static final int NO_LOGIN = 1;
    public static final int PARAM_ERROR = 2;
    public static final int ERROR = 3;//error
    public static final int NO_THIS_ID = 10001;
    private static final String TAG = "ServiceResult";
    protected Context activity;

    public ServiceResult(Context context) {
        this.activity = context;
    }

    @Override
    public final void success(ResultBean<T> result, Response response) {
        // A null body is treated like a server failure instead of failing on result.retcode.
        if (result == null) {
            LogUtil.e(TAG, "shout not happen, result is null, url:" + response.getUrl());
            error();
        } else {
            switch (result.retcode) {
                case SUCCESS:
                    success(result.result);
                    break;
                case NO_LOGIN:
                    nologin();
                    break;
                case PARAM_ERROR:
                    LogUtil.e(TAG, "server param error,url:" + response.getUrl() + " msg:" + result.retmsg);
                    paramError(result.retmsg);
                    break;
                case ERROR:
                    LogUtil.e(TAG, "server error,url:" + response.getUrl() + " msg:" + result.retmsg);
                    error();
                    break;
                // Any code outside 0 to 3 lands here, including NO_THIS_ID (10001).
                default:
                    otherCode(result.retcode);
                    break;
            }
        }
    }

    /**
     * Default does nothing, so a caller that needs the payload must override this.
     */
    public void success(T result) {
    }

    /**
     * 上传的参数为空或者格式错误<br/>
     * 返回码:2
     */
    public void paramError(String retmsg) {
        Utils.showToast(R.string.server_error_param);
    }

    public void error() {
        // Separates an offline device from a reachable but failing server when picking the toast.
        if (Network.checkNetWork(activity)) {
            Utils.showToast(R.string.server_error);
        } else {
            Utils.showToast(R.string.no_network);
        }
    }

    public void otherCode(int retcode) {
        Utils.showToast(activity.getString(R.string.server_error_other_code, retcode));
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        LogUtil.e(TAG, "server fail,url:" + retrofitError.getUrl() + " msg:" + retrofitError.getMessage());
        error();
    }

    public void nologin() {
        StarApplication.getInstance().noLogin();
    }
}
