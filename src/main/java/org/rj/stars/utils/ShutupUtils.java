package org.rj.stars.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.rj.stars.StarApplication;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ServiceResult;

/**
 * 直播禁言状态：
 * <ul>
 * <li>shutupSysState：自己被系统禁言；</li>
 * <li>shutupAnchors：把自己禁言了的主播；</li>
 * <li>shutupAudiences：自己（作为主播）禁言了的观众；</li>
 * <li>shutupCurAudiences：本直播间里被禁言的观众（其发言不再显示）。</li>
 * </ul>
 * 前三项在进入直播间（{@link #cleanShutupCurAudiences()}）时从服务器刷新。
 */
public class ShutupUtils {

    private static final String TAG = "ShutupUtils";

    private static volatile boolean shutupSysState = false;
    private static final Set<Integer> shutupAnchors = Collections.synchronizedSet(new HashSet<Integer>());
    private static final Set<Integer> shutupAudiences = Collections.synchronizedSet(new HashSet<Integer>());
    private static final Set<Integer> shutupCurAudiences = Collections.synchronizedSet(new HashSet<Integer>());

    public static boolean isShutupSysState() {
        return shutupSysState;
    }

    public static boolean isShutupAnchors(int anchorUid) {
        return shutupAnchors.contains(anchorUid);
    }

    public static void addShutupAnchors(int anchorUid) {
        shutupAnchors.add(anchorUid);
    }

    public static boolean isInShutupAudiences(int uid) {
        return shutupAudiences.contains(uid);
    }

    public static void addShutupAudiences(int uid) {
        shutupAudiences.add(uid);
    }

    public static boolean isInShutupCurAudiences(int uid) {
        return shutupCurAudiences.contains(uid);
    }

    public static void addShutupCurAudiences(int uid) {
        shutupCurAudiences.add(uid);
    }

    /**
     * 进入新的直播间：清空本直播间的禁言观众，并从服务器刷新禁言信息。
     */
    public static void cleanShutupCurAudiences() {
        shutupCurAudiences.clear();
        refreshShutupInfo();
    }

    private static void refreshShutupInfo() {
        LiveService service = StarApplication.mRestAdapterNew.create(LiveService.class);
        service.getShutupInfo(new ServiceResult<LiveService.ShutupInfo>(StarApplication.getInstance()) {
            @Override
            public void success(LiveService.ShutupInfo info) {
                if (info == null) {
                    return;
                }
                shutupSysState = info.shutupSysState;
                if (info.shutupAnchors != null) {
                    shutupAnchors.clear();
                    shutupAnchors.addAll(info.shutupAnchors);
                }
                if (info.shutupAudiences != null) {
                    shutupAudiences.clear();
                    shutupAudiences.addAll(info.shutupAudiences);
                }
            }

            @Override
            public void error() {
                LogUtil.w(TAG, "get shutup info failed");
            }
        });
    }
}
