/*
 * Accumulates text lines in one shared buffer. Each line is the local date and time to the
 * millisecond, a colon and space, the text and a newline. clear swaps in a fresh buffer, and
 * getLog returns the text appended so far as a string.
 */
package com.bugtags.library.issue.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @function 带时间戳的日志记录
 * 
 */
public class LogRecorder {
	private static LogRecorder instance;
	private StringBuilder buffer = new StringBuilder();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private LogRecorder() {
	}

	public static void clear() {
		getInstance().buffer = new StringBuilder();
	}

	public static void append(String info) {
		getInstance().appendLine(info);
	}

	public static String getLog() {
		return getInstance().buffer.toString();
	}

	private void appendLine(String info) {
		buffer.append(dateFormat.format(new Date()));
		buffer.append(": ");
		buffer.append(info);
		buffer.append("\n");
	}

	/**
	 * Only instance creation is synchronized; appends take no lock.
	 */
	private static synchronized LogRecorder getInstance() {
		if (instance == null) {
			instance = new LogRecorder();
		}
		return instance;
	}
}
