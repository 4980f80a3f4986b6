package com.avoscloud.leanchatlib.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 聊天用户的缓存：im client id -> 用户信息
 */
public class AVUserCacheUtils {
    private static final Map<String, UserBean> userMap = new HashMap<String, UserBean>();

    public interface CacheUserCallback {
        void done(Exception e);
    }

    public static void cacheUser(UserService.UserInfoHolder userInfoHolder) {
        if (userInfoHolder != null && userInfoHolder.getUser() != null) {
            cacheUser(userInfoHolder.getUser().getIm_client_id(), userInfoHolder.getUser());
        }
    }

    public static synchronized void cacheUser(String clientId, UserBean userBean) {
        if (clientId != null && userBean != null) {
            userMap.put(clientId, userBean);
        }
    }

    public static synchronized UserBean getCachedUser(String clientId) {
        return clientId == null ? null : userMap.get(clientId);
    }

    /** 删掉该用户 id 的缓存 */
    public static synchronized void removeCachedUser(int userId) {
        Iterator<UserBean> iterator = userMap.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == userId) {
                iterator.remove();
            }
        }
    }

    /** 从服务器取还没缓存的用户，全部返回后回调 */
    public static void cacheUsers(List<String> clientIds, final CacheUserCallback callback) {
        final List<String> missing = new ArrayList<String>();
        for (String clientId : clientIds) {
            if (getCachedUser(clientId) == null && !missing.contains(clientId)) {
                missing.add(clientId);
            }
        }
        if (missing.isEmpty()) {
            callback.done(null);
            return;
        }
        final int[] left = {missing.size()};
        final Exception[] error = {null};
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        for (final String clientId : missing) {
            service.getInfoByClientId(clientId, new Callback<UserService.UserInfoHolder>() {
                @Override
                public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                    cacheUser(userInfoHolder);
                    finishOne();
                }

                @Override
                public void failure(RetrofitError e) {
                    error[0] = e;
                    finishOne();
                }

                private void finishOne() {
                    left[0]--;
                    if (left[0] == 0) {
                        callback.done(error[0]);
                    }
                }
            });
        }
    }
}
