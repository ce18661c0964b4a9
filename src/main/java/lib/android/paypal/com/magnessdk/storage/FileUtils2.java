package lib.android.paypal.com.magnessdk.storage;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

import lib.android.paypal.com.magnessdk.MagnesUtil;
import lib.android.paypal.com.magnessdk.logging.DebugLog;

/**
 * Static file helpers that log failures instead of throwing them.
 */
public final class FileUtils2 {

    private FileUtils2() {}

    /**
     * reads the content of a text file
     */
    public static String readText(File fileName) {
        // Stays empty on any failure, so a missing or unreadable file yields an empty string
        // rather than null.
        String configDataAsString = "";

        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(fileName, "r");

            // The whole file goes into one array and its length is cast to int, so the file must
            // fit in a single array.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            configDataAsString = new String(bytes, "UTF-8");

        }
        catch (Exception e) {
            DebugLog.logThrowable(FileUtils2.class, 3, e);
        }
        finally {
            MagnesUtil.closeQuietly(FileUtils2.class, f);
        }
        return configDataAsString;
    }

    /**
     * read the lines of a text file;
     * on a read error -403 is appended to what was read so far
     *
     * @return content of the file
     */
    @Nullable
    public static String readLines(File file) {
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String line;

            // readLine strips line terminators and lines are joined with no separator, so "a\nb"
            // comes back as "ab".
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        }
        catch (IOException ioException) {
            // Appends the text "-403". A failure before any line was read returns just "-403".
            text.append(-403);
            DebugLog.logThrowable(FileUtils2.class, 3, ioException);
        }
        finally {
            MagnesUtil.closeQuietly(FileUtils2.class, br);
        }
        // Null only when reading succeeded and the file held no characters other than line breaks.
        return !text.toString().isEmpty() ? text.toString() : null;
    }

    /**
     * Write text to file
     *
     * @param fileName to write text to file
     * @param text     data that write to the file
     * @return true if successfully done
     */
    public static boolean writeText(File fileName, String text) {

        // An existing file is truncated. Returns false if opening, encoding or writing throws.
        FileOutputStream fileWriter = null;
        try {
            fileWriter = new FileOutputStream(fileName);
            fileWriter.write(text.getBytes("UTF-8"));
            return true;
        }
        catch (Exception e) {
            DebugLog.logThrowable(FileUtils2.class, 3, e);
        }

        finally {
            MagnesUtil.closeQuietly(FileUtils2.class, fileWriter);
        }
        return false;

    }

    /**
     * Delete file
     *
     * @param file name to delete
     */
    public static boolean deleteFile(File file) {
        // Returns false for a missing file, a failed delete or an exception. The log message
        // always names cached config data, whatever file is passed.
        try {
            if (file.exists()) {
                DebugLog.logMessage(FileUtils2.class, 0, "deleting CachedConfigDataFromDisk");
                return file.delete();
            }

        }
        catch (Exception e) {
            DebugLog.logThrowable(FileUtils2.class, 3, e);
        }
        return false;
    }

}
