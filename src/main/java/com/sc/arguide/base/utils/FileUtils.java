/*
 * Measures or deletes folder contents recursively, summing file lengths in bytes; FormetFileSize
 * turns such a byte count into megabytes for display.
 */
package com.sc.arguide.base.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除目录下的所有文件（目录本身保留）
     *
     * @return 删除的文件的总字节数
     */
    public static long clearCache(File dir) {
        long size = 0;
        // listFiles returns null for a missing folder or a plain file, which yields a total of 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The subfolder is emptied first because File.delete removes only empty
                    // directories; its size adds to the total.
                    size += clearCache(file);
                } else {
                    size += file.length();
                }
                file.delete();
            }
        }
        return size;
    }

    /**
     * 目录下所有文件的总字节数（不删除）
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * 字节数转为以M为单位的文字，例如 0 为 "0M"，1572864 为 "1.5M"
     */
    public static String FormetFileSize(long size) {
        // Divides by 1048576 (1024 × 1024) and keeps at most two decimals without trailing zeros,
        // so 1048576 gives "1M".
        return new DecimalFormat("0.##").format(size / 1048576.0) + "M";
    }
}
