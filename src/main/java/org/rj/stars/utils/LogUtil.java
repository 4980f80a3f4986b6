/*
 * Logging facade that writes to logcat and appends the same text to a dated file on external
 * storage. Each level method compares the static LEVEL against its level constant and logs through
 * android.util.Log. It then hands the tag and text, or an exception trimmed by getMessage, to the
 * nested LogFile. LogFile resolves the target through getFile, which creates yyyyMMdd.log under
 * LOG_FILE_DIR and rolls over when the current file is missing or has reached the size limit.
 * setLogFilePath or setDefaultFilePath places the directory under the SD card root; until then
 * LOG_FILE_DIR is the bare name "xmq".
 */
package org.rj.stars.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    /**
     * Higher numbers are more severe; a message is emitted when LEVEL is at most its constant, so
     * the default W passes only W and E.
     */
    public static final int V = 1;
    public static final int D = 2;
    public static final int I = 3;
    public static final int W = 4;
    public static final int E = 5;
    public static int LEVEL = W;

    /**
     * No int exceeds P, so print output always passes the level check.
     */
    private static final int P = Integer.MAX_VALUE;

    /**
     * Gates file output for i, v, d, print and w with an exception; e and w with a string write to
     * the file regardless.
     */
    private static boolean IS_SYNS = true; // 是否写入log

    private static String LOG_FILE_DIR = "xmq";

    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * True until a log file is created; while true, getFile builds a new dated file instead of
     * reusing CURRENT_LOG_NAME.
     */
    private static boolean IF_START_NEWLOG = true;

    private static String CURRENT_LOG_NAME = "";

    /**
     * 6 * 1024 * 1024 = 6291456 bytes; a current file at or above this size is replaced.
     */
    private static int LOG_MAX_SIZE = 6 * 1024 * 1024;

    /**
     * Used only inside the synchronized writeLog methods, which serialize access to this
     * non-thread-safe formatter.
     */
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public static final void setSyns(boolean flag) {
        synchronized (LogUtil.class) {
            IS_SYNS = flag;
        }
    }

    /**
     * Forces the next file write to go through file creation in getFile.
     */
    public static final void startNewLog() {
        IF_START_NEWLOG = true;
    }

    public final static void i(String tag, String message) {
        if (LEVEL <= I) {
            Log.i(tag, message);
            if (IS_SYNS) {
                LogFile.writeLog(tag, message);
            }
        }
    }

    public final static void i(String tag, Exception exp) {
        if (LEVEL <= I) {
            Log.i(tag, getMessage(exp));
            if (IS_SYNS) {
                LogFile.writeLog(tag, exp);
            }
        }
    }

    public final static void e(String tag, String message, Throwable tr) {
        if (LEVEL <= E) {
            Log.e(tag, message);
            // This overload appends the full stack trace to the file but logs only the message to
            // logcat.
            LogFile.writeLog(tag, message + "\n" + Log.getStackTraceString(tr));
        }
    }

    public final static void e(String tag, String message) {
        if (LEVEL <= E) {
            Log.e(tag, message);
            LogFile.writeLog(tag, message);
        }
    }

    public final static void e(String tag, Exception exp) {
        if (LEVEL <= E) {
            Log.e(tag, getMessage(exp));
            LogFile.writeLog(tag, exp);
        }
    }

    public final static void w(String tag, String message) {
        if (LEVEL <= W) {
            Log.w(tag, message);
            LogFile.writeLog(tag, message);
        }

    }

    public final static void w(String tag, Exception exp) {
        if (LEVEL <= W) {
            Log.w(tag, getMessage(exp));
            if (IS_SYNS) {
                LogFile.writeLog(tag, exp);
            }
        }
    }

    public final static void v(String tag, String message) {
        if (LEVEL <= V) {
            Log.v(tag, message);
            if (IS_SYNS) {
                LogFile.writeLog(tag, message);
            }
        }

    }

    public final static void v(String tag, Exception exp) {
        if (LEVEL <= V) {
            Log.v(tag, getMessage(exp));
            if (IS_SYNS) {
                LogFile.writeLog(tag, exp);
            }
        }
    }

    public final static void d(String tag, String message) {
        if (LEVEL <= D) {
            Log.d(tag, message);
            if (IS_SYNS) {
                LogFile.writeLog(tag, message);
            }
        }
    }

    public final static void d(String tag, Exception exp) {
        if (LEVEL <= D) {
            Log.d(tag, getMessage(exp));
            if (IS_SYNS) {
                LogFile.writeLog(tag, exp);
            }
        }

    }

    public final static void print(String tag, String message) {
        if (LEVEL <= P) {
            Log.e(tag, message);
            if (IS_SYNS) {
                LogFile.writeLog(tag, message);
            }
        }
    }

    public final static void print(String tag, Exception exp) {
        if (LEVEL <= P) {
            Log.e(tag, getMessage(exp));
            if (IS_SYNS) {
                LogFile.writeLog(tag, exp);
            }
        }
    }

    /**
     * Renders the exception string plus at most its first two stack frames as Class.method[line],
     * one per line; when a cause exists it appends "Caused by: " and the exception's own message.
     */
    private static String getMessage(Exception exp) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] element = exp.getStackTrace();
        sb.append("\n");
        sb.append(exp.toString());
        sb.append("\n");
        int n = 0;
        for (StackTraceElement e : element) {
            sb.append(e.getClassName());
            sb.append(".");
            sb.append(e.getMethodName());
            sb.append("[");
            sb.append(e.getLineNumber());
            sb.append("]");
            sb.append("\n");

            n++;
            if (n >= 2) {
                break;
            }
        }
        if (exp.getCause() != null) {
            sb.append("Caused by: ");
            sb.append(exp.getMessage());
        }

        return sb.toString();
    }

    /**
     * 设置在SDCard下的日志目录
     */
    public final static void setLogFilePath(String path) {
        // For path "app" the directory becomes the SD card root from SDCardUtil, then /app/log.
        String url = SDCardUtil.getSDCardPath() + File.separator + path + File.separator + "log";
        LOG_FILE_DIR = url;
        d("LogUtil", "the log patch is:"
                + LOG_FILE_DIR);
    }

    /**
     * 设置当前包名为SDCard的log目录名
     */
    public final static void setDefaultFilePath(Context context) {
        String pkName = context.getPackageName();
        setLogFilePath(pkName);
    }

    /**
     * Formatted under the LogUtil.class lock in getFile, which keeps the shared sdf from
     * concurrent use.
     */
    private static String getCurrTimeDir() {
        return sdf.format(new Date());
    }

    private static class LogFile {

        /**
         * Logcat only, so file errors are reported without calling writeLog again.
         */
        private static void print(String tag, String msg) {
            if (LEVEL <= P) {
                Log.e(tag, msg);
            }
        }

        /**
         * Opens the file in append mode on each call and closes it after one line: timestamp, tag
         * and message separated by five spaces.
         */
        public synchronized static void writeLog(String tag, String message) {
            File f = getFile();
            if (f != null) {
                try {
                    FileWriter fw = new FileWriter(f, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    Date date = new Date();
                    bw.append(myLogSdf.format(date));
                    bw.append("     ");
                    bw.append(tag);
                    bw.append("     ");
                    bw.append(message);
                    bw.append("\n");
                    bw.flush();
                    bw.close();
                    fw.close();
                } catch (IOException e) {
                    print("LogUtils", "writeLog error, " + e.getMessage());
                }
            } else {
                print("LogUtils", "writeLog error, due to the file dir is error");
            }
        }

        public synchronized static void writeLog(String tag, Exception exp) {
            File f = getFile();
            if (f != null) {
                try {
                    FileWriter fw = new FileWriter(f, true);
                    PrintWriter pw = new PrintWriter(fw);
                    Date date = new Date();
                    pw.append(myLogSdf.format(date));
                    pw.append("     ");
                    pw.append(tag);
                    pw.append("     ");
                    pw.append(getMessage(exp));
                    pw.flush();
                    pw.close();
                    fw.close();
                } catch (IOException e) {
                    print("LogUtils", "writeLog error, " + e.getMessage());
                }
            } else {
                print("LogUtils", "writeLog error, due to the file dir is error");
            }
        }

        private static final File getFile() {
            if ("".equals(LOG_FILE_DIR)) {
                return null;
            }
            synchronized (LogUtil.class) {
                if (SDCardUtil.hasStorage()) {
                    File file;
                    if (!IF_START_NEWLOG) {// 有过日志记录
                        file = new File(CURRENT_LOG_NAME);
                        if (!file.exists() || file.length() >= LOG_MAX_SIZE) {// 不存在或大于6M了，换新的
                            IF_START_NEWLOG = true;
                            // The recursive call takes the creation branch because the flag is now
                            // true.
                            file = getFile();
                        }
                    } else {

                        File f = SDCardUtil.createFolder(LOG_FILE_DIR);
                        // Today's file path; when it already exists it is returned without
                        // resetting the flag, so later calls keep taking this branch and append to
                        // it.
                        file = new File(f.getAbsolutePath() + File.separator + getCurrTimeDir() + ".log");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                                IF_START_NEWLOG = false;
                                CURRENT_LOG_NAME = file.getAbsolutePath();
                            } catch (IOException e) {
                                print("LogUtils", "createFile error , " + e.getMessage());
                            }
                        }
                    }
                    return file;
                } else {
                    // Without storage nothing is written, and writeLog reports the directory error
                    // to logcat.
                    return null;
                }
            }

        }
    }

}
