/*
 * File helpers for the web bundle. They map paths beginning with /sdcard or /mnt/sdcard onto the
 * external storage root, delete files and directory contents, and choose between external app
 * storage and internal storage. External storage counts as ready when it is mounted, or always
 * when Build.MODEL equals "sdk"; both resolveFile and getFilesPath depend on that test.
 */
package com.fennora.websdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    /**
     * Only regular files are deleted. A directory, a missing path, or an sdcard path while storage
     * is unavailable (resolveFile returns null) all give false.
     */
    public static boolean deleteFile(String rel_path) {

        boolean ok = false;

        File f = resolveFile(rel_path);

        if (f != null && f.isFile()) {
            ok = f.delete();
        }

        return ok;
    }

    /**
     * Recursively removes everything beneath the directory but leaves the directory itself; a
     * missing path returns at once. Delete failures are swallowed, so nothing tells the caller if
     * entries remain.
     */
    public static void deleteDirectory(String directory) {

        File file = new File(directory);

        if (file == null || !file.exists()) {
            return;
        }

        File[] files = file.listFiles();

        if (files != null) {
            for (File sub : files) {
                if (sub.isDirectory()) {
                    deleteDirectory(sub.getAbsolutePath());

                    try {
                        sub.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (sub.exists()) {
                        deleteDirectory(sub.getAbsolutePath());

                        try {
                            sub.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除空文件夹
     */
    public static void deleteEmptyDirectory(String directory) {
        // File.delete succeeds only on an empty directory; the outcome is printed, not returned.
        File dir = new File(directory);
        boolean deleted = dir.delete();
        if (deleted) {
            System.out.println("Successfully deleted empty directory: " + directory);
        } else {
            System.out.println("Failed to delete empty directory: " + directory);
        }
    }


    public static File resolveFile(String path) {
        // Backslashes are converted first, so "\sdcard\a.txt" matches the same prefix as
        // "/sdcard/a.txt".
        path = path.replaceAll("\\\\", "/");

        boolean isSdCard = false;

        int prevCut = 0;

        // prevCut is the prefix length to strip: "/sdcard/a.txt" keeps "/a.txt", which is resolved
        // under the external storage root; "/mnt/sdcard" is 11 characters.
        if (path.indexOf("/sdcard") == 0) {
            prevCut = 7;
            isSdCard = true;
        } else if (path.indexOf("/mnt/sdcard") == 0) {
            prevCut = 11;
            isSdCard = true;
        }

        File f = null;

        // When external storage is not ready, f stays null, so callers must handle a null File.
        if (isSdCard) {

            boolean externalReady = isExternalStorageReady();

            if (externalReady) {
                File dir_ext_root = Environment.getExternalStorageDirectory();
                //获取path的相对路径
                String sub = path.substring(prevCut);
                f = new File(dir_ext_root, sub);

            } else if (isSimulator()) {//模拟器
                File dir_ext_root = Environment.getExternalStorageDirectory();
                //获取path的相对路径
                String sub = path.substring(prevCut);
                f = new File(dir_ext_root, sub);
            }

        } else {
            f = new File(path);
        }

        return f;

    }

    /**
     * 判断当前外存是否可用
     */
    private static boolean isExternalStorageReady() {

        if (!isSimulator()) {
            String state = Environment.getExternalStorageState();
            /**
             * 已成功地挂载到其挂载点下的外存。
             该值意味着，您可以读取和写入外存上的文件。
             */
            return state.equals(Environment.MEDIA_MOUNTED);
        } else {

            return true;
        }
    }

    /**
     * 获取游戏的web资源解压后的本地文件路径，若没有外存，则使用内部存储
     */
    public static String getFilesPath(Context c, String name) {

        File dir;
        //如果有sd卡，则获取外存目录的路径
        if (isExternalStorageReady()) {
            // getExternalFilesDir creates the directory when it can, while the internal branch
            // only builds the path string and creates nothing.
            dir = c.getExternalFilesDir(name);
            return dir.getAbsolutePath();
        } else {
            return c.getFilesDir().getAbsolutePath() + File.separator + name;
        }

    }

    // 判断当前环境是模拟器还是设备的简单方法
    private static boolean isSimulator() {
        return Build.MODEL.equals("sdk");
    }


}
