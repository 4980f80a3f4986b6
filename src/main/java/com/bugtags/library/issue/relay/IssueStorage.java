/*
 * Static helpers around one issue directory. prepareDir sets it, or leaves it null when the
 * directory cannot be created, and writes, resends and path building depend on that field. Ids are
 * the text android, an underscore and a random UUID. The resend methods queue a one-time scan of
 * the directory on AsyncExecutor: either every stored issue, or only those with status 2.
 */
package com.bugtags.library.issue.relay;

import android.text.TextUtils;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueImage;
import com.bugtags.library.utils.AsyncExecutor;
import com.bugtags.library.utils.IoUtils;
import com.bugtags.library.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * 管理issue的存储
 * 
 */
public class IssueStorage {
	/**
	 * Null until prepareDir succeeds. The legacy senders read this field directly.
	 */
	static String dir;
	static String TAG = "IssueStore";

	public static String generateId() {
		return String.format("%s_%s", "android", UUID.randomUUID().toString());
	}

	public static void prepareDir(String dirName) {
		dir = dirName;
		File dirFile = new File(dir);
		// mkdirs returns false when the directory already exists, so success is judged by exists
		// instead.
		dirFile.mkdirs();
		if (!dirFile.exists()) {
			Logger.w(TAG, "Prepare issue storage failed");
			dir = null;
		}
	}

	public static void writeFile(String content, String filename) {
		// filename is a full path and need not lie inside dir. Its parent directories are created
		// as needed, and a write error is printed, not thrown.
		if (dir != null) {
			FileWriter writer = null;
			try {
				File file = new File(filename);
				file.getParentFile().mkdirs();

				Logger.d(TAG, file.getAbsolutePath());
				writer = new FileWriter(file);
				writer.write(content);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(writer);
			}
		} else {
			Logger.w(TAG, "Issue storage write failed, dir == null");
		}
	}

	public static void resendAll() {
		if (dir != null) {
			Logger.w(TAG, "resendAll:");
			AsyncExecutor.execute(new LegacyIssueSender());
		} else {
			Logger.w(TAG, "Issue storage resendAll failed, dir == null");
		}
	}

	/**
	 * Drops the image reference when its file is gone; an empty or null path is left as is.
	 */
	static void removeMissingImage(Issue issue) {
		IssueImage image = issue.getImage();
		if (image != null) {
			String imagePath = image.getPath();
			if (!TextUtils.isEmpty(imagePath)) {
				File imageFile = new File(imagePath);
				if (!imageFile.exists()) {
					Logger.d(TAG, "remove image from issue");
					issue.setImage((IssueImage) null);
				}
			}
		}
	}

	public static void tryResend() {
		if (dir != null) {
			Logger.w(TAG, "try resend:");
			AsyncExecutor.execute(new LegacyErrorSender());
		} else {
			Logger.w(TAG, "Issue storage resendAll failed, dir == null");
		}
	}

	public static String buildFilePath() {
		// Example: with dir set to issues and a clock reading of 12345 ms, the path is
		// issues/12345. Two builds in the same millisecond give the same path.
		return String.format("%s/%d", dir, System.currentTimeMillis());
	}
}
