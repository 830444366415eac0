package com.fennora.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * Unpacks the zip into destDir; a null destDir means the folder beside the zip named after it
     * without ".zip" (x/data.zip -> x/data/). Entries that would land outside the target fail the unzip.
     */
    public static boolean unzip(File zip, String destDir) {
        if (zip == null || !zip.isFile()) {
            return false;
        }
        File target;
        if (destDir == null) {
            String name = zip.getName();
            if (name.toLowerCase().endsWith(".zip")) {
                name = name.substring(0, name.length() - 4);
            }
            target = new File(zip.getParentFile(), name);
        } else {
            target = new File(destDir);
        }
        ZipInputStream in = null;
        try {
            String targetPath = target.getCanonicalPath();
            if (!target.isDirectory() && !target.mkdirs()) {
                return false;
            }
            in = new ZipInputStream(new FileInputStream(zip));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(targetPath) && !outPath.startsWith(targetPath + File.separator)) {
                    SenLogger.e(TAG, "entry outside target: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (Exception e) {
            SenLogger.e(TAG, "unzip failed: " + e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
