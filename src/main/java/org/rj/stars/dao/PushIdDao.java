/*
 * Registers a push registration id with the backend through the REST DeviceService and logs the
 * outcome under the "jpush" tag.
 */
package org.rj.stars.dao;

import org.rj.stars.StarApplication;
import org.rj.stars.services.DeviceService;
import org.rj.stars.utils.LogUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushIdDao {
    private String pushId;

    public PushIdDao(String pushId) {
        this.pushId = pushId;
    }

    // rest interface
    public void setPushId() {
        DeviceService ds = StarApplication.mRestAdapter
                .create(DeviceService.class);
        // The call is asynchronous and its result is only logged, so callers get no signal of
        // success or failure.
        ds.setDeviceReg(pushId, 0, new Callback<Response>() {
            @Override
            public void success(Response responseBean, Response response) {
                LogUtil.d("jpush", "set reg id success");
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.d("jpush", "set reg id failed:" + error.getMessage());
            }
        });
    }
}
