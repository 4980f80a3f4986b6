package org.rj.stars.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读取与移动
 */
public class FileUtils {

    /**
     * 以UTF-8读出整个文件
     */
    public static String readFileToString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 把文件移到目录下(同名)，createDestDir 为 true 时目录不存在则创建
     */
    public static void moveFileToDirectory(File srcFile, File destDir, boolean createDestDir) throws IOException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException(srcFile.getPath());
        }
        if (!destDir.exists()) {
            if (!createDestDir || !destDir.mkdirs()) {
                throw new FileNotFoundException(destDir.getPath());
            }
        } else if (!destDir.isDirectory()) {
            throw new IOException(destDir.getPath() + " is not a directory");
        }
        File destFile = new File(destDir, srcFile.getName());
        if (destFile.exists()) {
            throw new IOException(destFile.getPath() + " already exists");
        }
        if (!srcFile.renameTo(destFile)) {
            InputStream in = new FileInputStream(srcFile);
            OutputStream out = new FileOutputStream(destFile);
            try {
                copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
            if (!srcFile.delete()) {
                destFile.delete();
                throw new IOException("cannot delete " + srcFile.getPath());
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
