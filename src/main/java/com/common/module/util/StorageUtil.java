/*
 * Resolves a directory for saving files. getStorageDir prefers a folder under external storage and
 * falls back to the app's cache directory when storage is not mounted or the folder cannot be
 * made; getImageDirPath sends the walk/Images path through it unless that path already exists.
 */
package com.common.module.util;

import android.os.Environment;

import java.io.File;

/**
 * 新建文件夹
 */
public class StorageUtil {


    public static final String IMAGES_SUBDIR = File.separator + "Images" + File.separator;


    public static String getImageDirPath() {
        return ensureDir(new File("walk" + IMAGES_SUBDIR)).getAbsolutePath() ;
    }


    private static File ensureDir(File file) {
        if (!file.exists())
            return getStorageDir(file.getAbsolutePath());
        return file;
    }


    /**
     * 获取存储路径
     *
     * @param dirName 文件夹名称
     */
    public static File getStorageDir(String dirName) {

        // Normalizes to a leading and trailing slash, e.g. "pics" becomes "/pics/", so it can be
        // appended to the storage root.
        if (!dirName.startsWith("/")) {
            dirName = "/" + dirName;
        }
        if (!dirName.endsWith("/")) {
            dirName += "/";
        }

        boolean blnMounted = false;
        String status = null;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception ignored) {
        }
        File rootDir = null;
        // A null state, left by a failed lookup, is treated as mounted; startsWith also accepts
        // the read-only state, whose name begins with "mounted".
        if (null == status || status.startsWith(Environment.MEDIA_MOUNTED)) {

            rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dirName);
            blnMounted = rootDir.exists();
            if (!blnMounted) {
                blnMounted = rootDir.mkdirs();
            }
        }
        // Covers both an unmounted card and a folder that exists nowhere and could not be created.
        if (!blnMounted) {
            rootDir = new File(AppContextHolder.getContext().getCacheDir(), dirName);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
        }

        return rootDir;
    }

    public static boolean exists(File file) {
        return (file != null && file.exists());
    }

}
