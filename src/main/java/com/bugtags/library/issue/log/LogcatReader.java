/*
 * Runs the logcat command in dump mode with time-stamped lines, passing this process id as an
 * argument. It keeps only the last maxLines lines of the output. On an IOException it returns a
 * fixed message instead of log text.
 */
package com.bugtags.library.issue.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * @function 读取Logcat日志
 * 
 */
public class LogcatReader {
	public static int maxLines = 500;

	public static String readLogcat() {
		try {
			Process process = Runtime.getRuntime().exec("logcat -v time -d " + android.os.Process.myPid());
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder sb = new StringBuilder();
			ArrayList<String> stringAry = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				stringAry.add(line);
			}

			reader.close();
			stringAry.trimToSize();
			int offset = 0;
			if (stringAry.size() > maxLines) {
				offset = stringAry.size() - maxLines;
			}

			for (int i = offset; i < stringAry.size(); i++) {
				sb.append(stringAry.get(i));
				sb.append("\n");
			}

			stringAry.clear();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "Can't read log file";
		}
	}
}
