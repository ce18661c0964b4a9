/*
 * Small helpers for the router: reading the app's version name, and reading or overwriting a UTF-8
 * text file by path. Failures never reach the caller as exceptions. Reads return null or an empty
 * string, and a failed write only prints its stack trace.
 */
package com.normenia.android.mxcore.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RouterUtils {

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks the package manager for the basic package info only. versionName can be
            // null when the manifest sets none, hence the check below.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String readStringFromTxtFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks and decodes only at the end, so multi-byte characters
            // split between chunks still decode correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveStringToTxtFile(String path, String text) {
        // A FileOutputStream opened without append truncates an existing file. A null text
        // therefore writes an empty file.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write((text == null ? "" : text).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
