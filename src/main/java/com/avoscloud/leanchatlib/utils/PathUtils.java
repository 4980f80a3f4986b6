/*
 * Builds absolute file paths under the app cache for chat files, voice recordings, short videos
 * and their thumbnails, files named by the current time, and stats logs. Each public method
 * chooses its root through getAvailableCacheDir, which reads the context held by ChatManager: the
 * external cache when external storage is mounted, otherwise the internal cache. Six of the seven
 * public methods create their subdirectory first, so the returned path's parent exists, but
 * getChatFilePath does not. No file itself is created here.
 */
package com.avoscloud.leanchatlib.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.avoscloud.leanchatlib.controller.ChatManager;

import java.io.File;

public class PathUtils {

  public static final String PATH_STATSLOG = "statslog";
  public static final String PATH_STATSLOG_BAK = "statslog_bak";

  /**
   * Creates loc and any missing parents when absent, and returns the same File whether or not
   * creation succeeded.
   */
  private static File checkAndMkdirs(File loc) {
    if (!loc.exists()) {
      loc.mkdirs();
    }
    return loc;
  }

  /**
   * Only the exact MEDIA_MOUNTED state counts as writable; a read-only mount or an exception
   * during the check gives false.
   */
  private static boolean isExternalStorageWritable() {
    boolean result = false;
    try {
      String state = Environment.getExternalStorageState();
      result = Environment.MEDIA_MOUNTED.equals(state);
    } catch (Exception e) {
      Log.e("PathUtils", "isExternalStorageWritable failed!!!", e);
    }
    return result;
  }

  private static File getAvailableCacheDir() {
		// The root is chosen on every call, so paths from different calls can land in different
		// roots if storage is mounted or removed in between.
		return isExternalStorageWritable() ? ChatManager.getContext().getExternalCacheDir()
				: ChatManager.getContext().getCacheDir();
  }
  
  // 文件名为空时返回null
  public static String getChatFilePath(String filePath) {
    String chatPath = null;
    // A null or empty name returns null instead of the cache root.
    if (!TextUtils.isEmpty(filePath)) {
      chatPath = new File(getAvailableCacheDir(), filePath).getAbsolutePath();
    }
    return chatPath;
  }

  // 获得录音的缓存路径
  public static String getRecordPath(String fileName) {
    File dirLoc = new File(getAvailableCacheDir(), "record");
    if(!dirLoc.exists())
      dirLoc.mkdirs();
    return new File(dirLoc, fileName).getAbsolutePath();
  }

  /**
   * 获得小视频的缓存路径
   */
  public static String getMicroVideoPath(String fileName) {
    File dirLoc = new File(getAvailableCacheDir(), "microVideo");
    if(!dirLoc.exists())
      dirLoc.mkdirs();
    return new File(dirLoc, fileName).getAbsolutePath();
  }

  /**
   * 获得小视频缩略图的缓存路径
   */
  public static String getMicroVideoThumbPath(String fileName) {
    File dirLoc = new File(getAvailableCacheDir(), "microVideo");
    if(!dirLoc.exists())
      dirLoc.mkdirs();
    // Thumbnails share the microVideo folder with the videos and differ only by the Thumb- prefix,
    // so clip.mp4 becomes Thumb-clip.mp4.
    return new File(dirLoc, "Thumb-" + fileName).getAbsolutePath();
  }
  
  /**
   * 获得本地文件的缓存路径
   */
  public static String getLocalPathByCurrentTime() {
	  File dirLoc = new File(getAvailableCacheDir(), "local");
	   if(!dirLoc.exists())
		   dirLoc.mkdirs();
	   // The name is the millisecond clock value as a decimal string with no extension, so two
	   // calls in the same millisecond return the same path.
	   return new File(dirLoc, System.currentTimeMillis()+"").getAbsolutePath();
  }

  public static String getStatsLogFilePath(String fileName) {
    File dirLoc = new File(getAvailableCacheDir(), PathUtils.PATH_STATSLOG);
    if(!dirLoc.exists())
      dirLoc.mkdirs();
    return new File(dirLoc, fileName).getAbsolutePath();
  }
  
  public static String getStatsLogBakDir() {
      File dirLoc = new File(getAvailableCacheDir(), PathUtils.PATH_STATSLOG_BAK);
      if(!dirLoc.exists())
    	  dirLoc.mkdirs();
      // Unlike getStatsLogFilePath, this returns the directory itself rather than a file inside
      // it.
      return dirLoc.getAbsolutePath();
  }
  
}
