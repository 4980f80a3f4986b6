package org.rj.stars.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储(SD卡)
 */
public class SDCardUtil {

    /**
     * 外部存储是否可用(已挂载且可写)
     */
    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储的根目录
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 创建目录(含上级目录)，已存在时直接返回
     */
    public static File createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
