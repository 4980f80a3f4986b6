/*
 * Raw response envelope: retcode selects the branch, and result carries the payload.
 */
package org.rj.stars.services.result;

public class ResultBean<T> {
    /* 返回结果以及返回码，仅提供给 ServiceResult处理使用 */
    int retcode;
    T result;
    String retmsg;
}
