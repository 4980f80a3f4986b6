/*
 * Buffers analytics event objects in memory, writes them as a JSON array to log files, and uploads
 * those files. init(Context) must run first: it bumps a launch counter in the
 * preference_analytics_data preferences, names the log file, records a start event and schedules
 * reportData. The same preferences hold one key per pending log file whose value counts failed
 * uploads; reportData walks those keys, uploading each file with retries and moving it to a backup
 * directory once sent or failed too often.
 */
package org.rj.stars.utils.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.avoscloud.leanchatlib.utils.PathUtils;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.rj.stars.StarApplication;
import org.rj.stars.beans.analytics.AppDeviceInfo;
import org.rj.stars.services.AnalyticsService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.io.FileUtils;
import org.rj.stars.utils.io.IOUtils;

public class AnalyticsUtils {

	private static Context mContext;
	private static final String TAG = "AnalyticsUtils";
	/** Sp中保存启动累计次数索引的键 **/
	public static final String CURRENT_ID = "currentId";
	public static long currentId = 0;
	public static final int RETRY_TIMES = 3;
	public static final String DATA_KEY_SUFFIX = ".log";
	/**
	 * Shared by every persist call until updateLogFilename runs again, so successive persists
	 * overwrite one file.
	 */
	public static String logFilename;

	/**
	 * 保存并缓存对应各事件的起始时间
	 */
	private static final ConcurrentMap<String, Long> dataMap = new ConcurrentHashMap<String, Long>();
	/** 保存并缓存各事件对象 **/
	private static final List<Object> dataList = new ArrayList<Object>();
	/**
	 * Serialized with Gson and sent with every uploaded log.
	 */
	private static final AppDeviceInfo deviceInfo = new AppDeviceInfo();

	public static void init(Context ctx) {
		mContext = ctx;
		SharedPreferences preferences = mContext.getSharedPreferences(
				"preference_analytics_data", Context.MODE_PRIVATE);
		// Read, add one, write back: the first launch stores 1, the next 2, and so on.
		long id = preferences.getLong(CURRENT_ID, 0);
		id += 1;
		preferences.edit().putLong(CURRENT_ID, id).commit();
		currentId = preferences.getLong(CURRENT_ID, 0);
		updateLogFilename();
		deviceInfo.init(ctx);

		AnalyticsAgent.startOrCloseApp(8);
		// 延迟3秒进行上传
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 3000 ms later through a Handler bound to the Looper of the thread that
				// called init.
				reportData();
			}
		}, 3000);
	}

	/**
	 * 上报统计信息
	 */
	public static synchronized void reportData() {
		// Order matters: persist flushes the buffer into the current file, then init() picks a new
		// name and empties the buffer, so events arriving during upload go to a fresh file.
		persist();
		init();
		final SharedPreferences preferences = mContext.getSharedPreferences(
				"preference_analytics_data", Context.MODE_PRIVATE);
		Map<String, ?> dataMap = preferences.getAll();
		if (dataMap != null && dataMap.size() > 0) {
			Set<? extends Map.Entry<String, ?>> set = dataMap.entrySet();
			Iterator<? extends Map.Entry<String, ?>> it = set.iterator();
			Map.Entry<String, ?> entry;
			while (it.hasNext()) {
				entry = it.next();
				final String filename = entry.getKey();
				// Only keys with the .log suffix name log files; the launch counter key is
				// skipped.
				if (entry.getKey().endsWith(DATA_KEY_SUFFIX)) {
					String logBakDirPath = PathUtils.getStatsLogBakDir();
					final File logBakDir = new File(logBakDirPath);

					String logFilePath = PathUtils.getStatsLogFilePath(filename);
					final File logFile = new File(logFilePath);
					final String businessLog;

					try {
						businessLog = FileUtils.readFileToString(logFile);
					} catch (Exception e) {
						// 统计文件没有了，将sp里对应的key值给删除掉
						removeKey(preferences, filename);
						continue;
					}

					// An empty file is neither sent nor unregistered, so its key stays for the
					// next run.
					if (!TextUtils.isEmpty(businessLog)) {
						reportHelper(preferences, filename, businessLog, logFile, logBakDir,
								RETRY_TIMES);
					}
				}
			}
		}
	}

	/**
	 * 日志上传入口
	 * 
	 * @param preferences
	 * @param filename
	 * @param businessLog
	 * @param logFile
	 * @param retryTimes
	 *            重试次数
	 */
	private static void reportHelper(final SharedPreferences preferences,
			final String filename, final String businessLog, final File logFile,
			final File logBakDir, final int retryTimes) {
		AnalyticsService analyticsService = StarApplication.mRestAdapterAnalytics
				.create(AnalyticsService.class);

		// The upload is asynchronous; these callbacks run after reportData has returned.
		analyticsService.report(new Gson().toJson(deviceInfo), businessLog,
				new ServiceResult<Object>(mContext) {

					@Override
					public void success(Object result) {
						removeKey(preferences, filename);
						try {
							FileUtils.moveFileToDirectory(logFile, logBakDir, true);
						} catch (Exception e) {
						}
					}

					@Override
					public void error() {
						// The stored value counts failures; persist resets it to 0.
						int failTimes = preferences.getInt(filename, 0) + 1;
						// 上报失败次数大于100次时就不再上报了
						if (failTimes >= 100) {
							removeKey(preferences, filename);
							try {
								FileUtils.moveFileToDirectory(logFile, logBakDir, true);
							} catch (Exception e) {
							}
							return;
						}
						try {
							preferences.edit().putInt(filename, failTimes).commit();
						} catch (Exception e) {
							Log.e(TAG, "preferences put int error", e);
						}
						// Each failure allows one more attempt, so one reportData pass makes at
						// most RETRY_TIMES + 1 = 4 tries per file, each adding one to the count.
						if (retryTimes > 0) {
							reportHelper(preferences, filename, businessLog, logFile,
									logBakDir, retryTimes - 1);
						}
					}

				});
	}

	private static void removeKey(SharedPreferences preferences, String DATA_KEY) {
		preferences.edit().remove(DATA_KEY).commit();
	}

	/**
	 * 缓存各个模块的进入时间
	 */
	public static void cacheStartTime(String moduleId) {
		dataMap.put(moduleId, System.currentTimeMillis());
	}

	/**
	 * 获取某个模块进入的时间 同时将该数据从预存中移除
	 */
	public static Long getStartTime(String moduleId) {
		// Removal means a second call for the same module returns null.
		return dataMap.remove(moduleId);
	}

	public static void cacheData(Object obj) {
		synchronized (dataList) {
			dataList.add(obj);
		}
	}

	public static void clearCache() {
		synchronized (dataList) {
			dataList.clear();
		}
	}

	/**
	 * 将所有的数据进行持久化，并打包成日志文件
	 */
	public static void persist() {
		if (dataList == null || dataList.size() <= 0)
			return;
		synchronized (dataList) {
			final String filename = getLogFileName();
			String path = PathUtils.getStatsLogFilePath(filename);
			BufferedWriter writer = null;
			try {
				// FileOutputStream truncates, and the buffer is not cleared here, so the file
				// always holds every event since the last init().
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(path)));
				writer.write(new Gson().toJson(dataList));
				writer.flush();

				// 在sp中登记该日志文件，上报失败次数置0
				final SharedPreferences preferences = mContext.getSharedPreferences(
						"preference_analytics_data", Context.MODE_PRIVATE);
				// Registers the file for reportData and resets its failure count on every rewrite.
				preferences.edit().putInt(filename, 0).commit();

			} catch (Exception e) {
				LogUtil.e("save stats log error.", e);
			} finally {
				IOUtils.closeQuietly(writer);
			}
		}
	}

	private static String getLogFileName() {
		return logFilename;
	}

	/**
	 * 更新日志文件名称 文件命名规范："[时间戳]_[累计次数索引].log"
	 */
	private static void updateLogFilename() {
		// Example: millis 12345 with currentId 7 gives "12345_7.log".
		logFilename = System.currentTimeMillis() + "_" + currentId + DATA_KEY_SUFFIX;
	}

	public static void updateDeviceInfo() {
		deviceInfo.updateLocation();
		deviceInfo.updateUserInfo();
	}

	public static void init() {
		updateLogFilename();
		clearCache();
	}

}
