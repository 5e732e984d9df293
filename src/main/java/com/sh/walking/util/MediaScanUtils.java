/*
 * Makes an image file visible to the gallery. insertImage writes a MediaStore row with the file's
 * name, path, times, size and MIME type, then scanFile broadcasts a media scan for the same path.
 * Missing files are skipped, and provider or broadcast errors are swallowed, so neither step
 * throws.
 */
package com.sh.walking.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.common.module.util.StorageUtil;

import java.io.File;

/**
 * @describe：相册工具类
 */

public class MediaScanUtils {

    public final static String tag = "a";

    /**
     * 模拟发送广播扫描单个媒体文件
     *
     * @param filePath 文件目录
     */
    private static void scanFile(Context context, String filePath) {
        File file = new File(filePath);
        if (!StorageUtil.exists(file)) {
            return;
        }
        try {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            scanIntent.setData(uri);
            context.sendBroadcast(scanIntent);
        } catch (Exception e) {
        }
    }

    /**
     * 保存图片到相册
     *
     * @param imagePath 图片的绝对路径
     */
    public static void insertImage(Context context, String imagePath) {
        File file = new File(imagePath);
        if (!StorageUtil.exists(file)) {
            return;
        }
        // MediaStore date columns take seconds, so this millisecond value is divided by 1000
        // below.
        long current = validTimestamp(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        //设置文件名
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        //设置文件的绝对路径
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        //修改时间, 单位为秒
        values.put(MediaStore.Images.Media.DATE_MODIFIED, current / 1000);
        //创建时间, 单位为秒
        values.put(MediaStore.Images.Media.DATE_ADDED, current / 1000);
        //文件大小, 单位为byte
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // getMimeType picks the type from the file suffix only.
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, getMimeType(file.getPath()));
        try {
            // The insert is attempted before the scan broadcast, and a failed insert still leaves
            // the scan to run.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
        scanFile(context, imagePath);
    }

    static private String getMimeType(String path) {
        String lowerCase = path.toLowerCase();
        // Matching on the bare suffix also accepts names that end in these letters without a dot;
        // anything unrecognised is reported as JPEG.
        if (lowerCase.endsWith("jpg") || lowerCase.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (lowerCase.endsWith("png")) {
            return "image/png";
        } else if (lowerCase.endsWith("gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    // Returns the given milliseconds timestamp, or the current time if it is not positive.
    private static long validTimestamp(long timestamp) {
        if (timestamp <= 0)
            return System.currentTimeMillis();
        return timestamp;
    }
}
