// Stand-in for the Tencent TIM SDK (live video server): callback of a call that returns a value.
package com.tencent;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T t);
}
