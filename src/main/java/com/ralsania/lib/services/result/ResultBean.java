/*
 * Generic response envelope holding a return code, a message and a typed payload.
 */
package com.ralsania.lib.services.result;

public class ResultBean<T> {
    int retcode;
    String retmsg;
    T result;

}
