package com.fennora.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * Unpacks the zip into destDir; a null destDir means the folder beside the zip named after it
     * without ".zip" (x/data.zip -> x/data/). A file that is not a zip, or entries that would land
     * outside the target, fail the unzip.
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
        ZipFile zipFile = null;
        try {
            String targetPath = target.getCanonicalPath();
            // opening reads the zip's directory, so a file that is not a zip throws here
            zipFile = new ZipFile(zip);
            if (!target.isDirectory() && !target.mkdirs()) {
                return false;
            }
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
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
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
            return true;
        } catch (Exception e) {
            SenLogger.e(TAG, "unzip failed: " + e.getMessage());
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
