/*
 * Computes MD5 digests of a stream, a file or a string and formats them as lowercase two-digit
 * hex. The stream and file methods read in 1 KB chunks and share toHexString, while md5ForString
 * does its own formatting. Algorithm and I/O failures are reported as null.
 */
package club.daltelio.utils;

import club.daltelio.baselibrary.log.ActionLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MDFive {

    /**
     * 功能:传入字节数组,得到MD值
     */
    private static String toHexString(byte[] digestBytes) {
        StringBuilder s = new StringBuilder("");
        String temp;
        // Masking with 0xFF turns a negative byte into 0–255 before conversion, and single-digit
        // results are padded. For example, 10 gives "a", padded to "0a"; -1 gives 255, shown as
        // "ff".
        if (digestBytes != null && digestBytes.length > 0) {
            for (int i = 0; i < digestBytes.length; i++) {
                int n = digestBytes[i] & 0xFF;
                temp = Integer.toHexString(n);//返回字符串的16进制表示
                if (temp.length() < 2) {
                    s.append(0);
                }
                s.append(temp);
            }
            return s.toString();
        } else {
            return null;
        }
    }

    /**
     * Reads to the end of the stream but does not close it, so the caller keeps ownership; a null
     * stream gives null.
     */
    public static String md5ForStream(InputStream fis) {
        if (fis == null) {
            return null;
        }
        byte[] buficha = new byte[1024];
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            int len; // 读取的数据长度
            while ((len = fis.read(buficha, 0, 1024)) != -1) {
                messagedigest.update(buficha, 0, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return toHexString(messagedigest.digest());//获得MD值
    }

    public static String md5ForFile(File file) {

        // Missing paths and directories give null without logging anything.
        if (file.exists() && file.isFile()) {
            byte[] buficha = new byte[1024];
            MessageDigest messagedigest;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                FileInputStream fis = new FileInputStream(file);
                int len; // 读取的数据长度
                while ((len = fis.read(buficha, 0, 1024)) != -1) {
                    messagedigest.update(buficha, 0, len);
                }
                fis.close();
            } catch (Exception ex) {
                ActionLog.INSTANCE.logError("md_get", ex.getMessage());
                ex.printStackTrace();
                return null;
            }

            return toHexString(messagedigest.digest());//获得MD值
        }

        return null;
    }


    /**
     * 功能:传入需要加密的字符串,得到MD值
     */
    public static String md5ForString(String s) {
        String des = null;
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently under different charsets.
            messagedigest.update(s.getBytes());
            byte[] bt = messagedigest.digest();
            StringBuffer mess = new StringBuffer("");
            for (int i = 0; i < bt.length; i++) {
                int n = bt[i];
                // Adding 256 does the same job as masking with 0xFF: -1 becomes 255, printed as
                // "ff".
                if (n < 0) { //byte最大值127  大于127转为负数
                    n += 256;
                }
                // Values under 16 print as one hex digit, so the leading "0" keeps every byte at
                // two characters and the whole result at 32.
                if (n < 16) {
                    mess.append("0");
                }
                mess.append(Integer.toHexString(n));//返回字符串的16进制表示
            }
            des = mess.toString();
        } catch (NoSuchAlgorithmException ex) {
            ActionLog.INSTANCE.logError("md_get", ex.getMessage());
        }
        return des;
    }

}
