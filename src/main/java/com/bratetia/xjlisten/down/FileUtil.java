/*
 * Formats a byte count as a size string for display.
 */
package com.bratetia.xjlisten.down;

import java.text.DecimalFormat;

public class FileUtil {

    // 字节数转为 B/KB/MB/GB
    public static String formatFileSize(long bytes) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // 512 gives "512B", 1536 gives "1.50KB" and 3145728 gives "3.00MB". Every unit above bytes
        // keeps two decimals.
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return df.format(bytes / 1024d) + "KB";
        if (bytes < 1024 * 1024 * 1024) return df.format(bytes / (1024d * 1024)) + "MB";
        return df.format(bytes / (1024d * 1024 * 1024)) + "GB";
    }
}
