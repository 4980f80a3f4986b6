package com.avoscloud.leanchatlib.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 把网络（或 file://）上的文件存到本地缓存路径，完成后在主线程回调
 */
public class LocalCacheUtils {

    public interface DownLoadCallback {
        void done(Exception e);
    }

    /**
     * @param overlay 本地已有该文件时是否重新下载
     */
    public static void downloadFile(final String url, final String localPath, boolean overlay,
                                    final DownLoadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (!overlay && new File(localPath).exists()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                File tmp = new File(localPath + ".tmp");
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    if (!tmp.renameTo(new File(localPath))) {
                        throw new java.io.IOException("cannot save " + localPath);
                    }
                } catch (Exception e) {
                    tmp.delete();
                    error = e;
                }
                final Exception result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result);
                    }
                });
            }
        }, "LocalCacheUtils").start();
    }
}
