/*
 * Sends the push id and an int device type to the server as a form POST, and the callback gets the
 * raw Response.
 */
package org.rj.stars.services;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface DeviceService {
    @FormUrlEncoded
    @POST("/user/change_push_id")
    public void setDeviceReg(@Field("push_id") String deviceId,
                             @Field("device_type") int deviceType,
                             Callback<Response> callback);
}
