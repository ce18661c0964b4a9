/*
 * Small file helpers for the app's cache directory, for creating and deleting files, and for
 * hashing content. Cache reads and writes look files up by name under
 * Utils.getApp().getCacheDir(). Failures are logged through ActionLog rather than thrown, so
 * callers see null or see nothing happen. getFileSignature streams a file through a MessageDigest
 * chosen by HashType and renders the digest as lowercase hex with toHexString and the hexDigits
 * table.
 */
package club.daltelio.utils;

import android.os.Environment;
import android.text.TextUtils;

import club.daltelio.baselibrary.log.ActionLog;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    /**
     * Lowercase lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns the whole file as a String decoded with the platform default charset. It returns
     * null when the cache directory or the file is missing, or when an error is caught and logged.
     */
    public static String readCacheFile(String fileName) {
        String result = null;

        File cacheDir = new File(Utils.getApp().getCacheDir().getPath());
        if (!cacheDir.exists()) {
            return null;
        }

        File file = new File(cacheDir, fileName);
        if (!file.exists()) {
            return null;
        }

        try {
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            in.close();

            result = new String(bytes);
        } catch (Throwable e) {
            ActionLog.INSTANCE.logError("file_readCacheFile", e.getMessage());

        }

        return result;
    }

    /**
     * Writes two characters per byte, high nibble first. For example, the byte -1 gives (-1 >> 4)
     * & 0x0f = 15 and -1 & 0x0f = 15, so "ff"; the byte 10 gives "0a". Null or empty input yields
     * null.
     */
    private static String toHexString(byte[] digestBytes) {
        if (digestBytes == null || digestBytes.length == 0) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder();
        for (byte digest : digestBytes) {
            strBuilder.append(hexDigits[(digest >> 4) & 0x0f]).append(hexDigits[digest & 0x0f]);
        }

        return strBuilder.toString();
    }


    /**
     * The stream is opened without append, so any existing contents are replaced; the text is
     * encoded with the platform default charset.
     */
    public static void saveToCacheFile(String content, String fileName) {
        try {
            File cacheDir = new File(Utils.getApp().getCacheDir().getPath());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File file = new File(cacheDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.close();
        } catch (IOException e) {
            ActionLog.INSTANCE.logError("file_saveToCacheFile", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Deletes the named file from the cache dir if it is there.
     */
    public static void deleteCacheFile(String fileName) {
        File file = new File(Utils.getApp().getCacheDir(), fileName);
        // Logs only when the file was present and delete returned false; a missing file is passed
        // over silently.
        if (file.exists() && !file.delete()) {
            ActionLog.INSTANCE.logError("file_deleteCacheFile", file.getPath());
        }
    }

    /**
     * Creates missing parent directories first, because createNewFile fails when the parent does
     * not exist.
     */
    public static void createFileIfAbsent(File file) {
        if (file.exists()) {
            return;
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            ActionLog.INSTANCE.logError("file_createNewFile", e.getMessage());
            e.printStackTrace();
        }
    }

    public static File createImageFile() {
        // The prefix is the current time as yyyyMMddHHmmss. createTempFile adds its own random
        // digits before ".jpg", so two calls in the same second still get different files. On
        // IOException the method returns null.
        String timeStamp = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String imageFileName = timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 删除带目录的文件夹下的所有文件
     */
    public static void deleteRecursively(File file) {
        // Children are removed before their parent because File.delete fails on a non-empty
        // directory. listFiles can return null on an I/O error, and the guard skips that case.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Each constant maps to a standard MessageDigest algorithm name in getFileSignature.
     */
    public enum HashType {
        MD5,
        SHA1,
        SHA256
    }

    public static String getFileSignature(File file, HashType hashType) {
        String type;
        switch (hashType) {
            case MD5:
                type = "MD5";
                break;
            case SHA1:
                type = "SHA-1";
                break;
            case SHA256:
                type = "SHA-256";
                break;
            default:
                type = "";
                break;
        }
        // Only the default branch leaves type empty, and in that case no digest is attempted.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(type);
        } catch (NoSuchAlgorithmException e) {
            ActionLog.INSTANCE.logError("file_fileSignature", e.getMessage());
            e.printStackTrace();
            return null;
        }

        int len;
        byte[] buffer = new byte[8192];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            ActionLog.INSTANCE.logError("file_fileSignature", e.getMessage());
            e.printStackTrace();
            return null;
        }

        try {
            // Reads in 8 KB chunks, so a large file is never held in memory at once. The loop ends
            // at end of stream (-1) and also if read returns 0.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            ActionLog.INSTANCE.logError("file_fileSignature", e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the stream on both the success path and the read-failure
            // path.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The hex string has two characters per digest byte: 32 for MD5, 40 for SHA-1 and 64 for
        // SHA-256.
        return toHexString(digest.digest());
    }
}
