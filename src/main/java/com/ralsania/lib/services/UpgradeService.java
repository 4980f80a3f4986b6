/*
 * Checks for an app upgrade and returns the version, the APK URL and a change log to the handler
 * passed last.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.services.result.ServiceResult;

import retrofit.http.GET;

public interface UpgradeService {
    @GET("/app/checkUpgrade")
    void checkUpgrade(ServiceResult<UpgradeInfo> serviceResult);

    class UpgradeInfo{
        public String version;
        public String apkUrl;
        public String log;
    }
}
