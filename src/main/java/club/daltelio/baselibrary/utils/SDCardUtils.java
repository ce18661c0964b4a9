/*
 * Reads device RAM and storage sizes from ActivityManager, /proc/meminfo and StatFs, and formats
 * them with Formatter, which picks the unit and follows the context's locale. Every call queries
 * the system again and nothing is cached, so each value reflects the moment of the call. Only
 * getSdCardInfo returns raw numbers, in an SDCardInfo whose fields stay at zero when external
 * storage is not mounted. The shared instance holds no state.
 */
package club.daltelio.baselibrary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Memory and storage figures of the device, as readable sizes (e.g. "3.65 GB").
 */
public class SDCardUtils {

    /**
     * Holds no state, so one shared instance can serve every caller.
     */
    public static final SDCardUtils instance = new SDCardUtils();

    /**
     * The external storage's blocks and bytes; isExists is false when it is not mounted.
     */
    public SDCardInfo getSdCardInfo() {
        SDCardInfo info = new SDCardInfo();
        // Only MEDIA_MOUNTED fills the figures. Read-only, removed or unmounted storage leaves
        // isExists false and every count 0, so callers should check isExists before reading sizes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            info.isExists = true;
            info.totalBlocks = stat.getBlockCountLong();
            info.freeBlocks = stat.getFreeBlocksLong();
            // Available blocks are the ones an app may use. They can be fewer than free blocks,
            // because free blocks include space the file system reserves.
            info.availableBlocks = stat.getAvailableBlocksLong();
            // Bytes per block; each block count times this gives the matching byte figure.
            info.blockByteSize = stat.getBlockSizeLong();
            info.totalBytes = stat.getTotalBytes();
            info.freeBytes = stat.getFreeBytes();
            info.availableBytes = stat.getAvailableBytes();
        }
        return info;
    }

    /**
     * Fills a fresh MemoryInfo on every call. getMemorySummary calls it once, so its three values
     * come from one snapshot, while getTotalRam and getAvailableRam each take their own.
     */
    private ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public String getTotalRam(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
    }

    public String getAvailableRam(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).availMem);
    }

    /**
     * E.g. "total 3.65 GB, available 1.20 GB, low false".
     */
    public String getMemorySummary(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return "total " + Formatter.formatFileSize(context, info.totalMem)
                + ", available " + Formatter.formatFileSize(context, info.availMem)
                + ", low " + info.lowMemory;
    }

    /**
     * MemTotal from /proc/meminfo; "N/A" when it cannot be read.
     */
    public String getMemInfoTotal(Context context) {
        // Try-with-resources closes the reader on every path, including the early return once
        // MemTotal is found.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Stripping every non-digit turns e.g. "MemTotal:  3827392 kB" into 3827392.
                    // The figure is in kibibytes, so it is multiplied by 1024 to get bytes for
                    // Formatter.
                    long kb = Long.parseLong(line.replaceAll("\\D+", ""));
                    return Formatter.formatFileSize(context, kb * 1024);
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when the file can't be opened or read, when no MemTotal line exists, or when the
        // digits don't fit in a long.
        return "N/A";
    }

    /**
     * Used and total size of the internal (type 0) or external (type 1) storage, e.g.
     * "12.30 GB/64.00 GB"; "N/A" for external storage that is not mounted.
     */
    public String getSdCardUsage(Context context, int type) {
        File dir;
        // Any type other than 0 is treated as external storage, not only 1.
        if (type == 0) {
            dir = Environment.getDataDirectory();
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            return "N/A";
        }
        StatFs stat = new StatFs(dir.getPath());
        // Used is total minus available, so space the file system reserves counts as used. For
        // example, 64 GB total with 51.7 GB available shows about "12.3 GB/64 GB".
        return Formatter.formatFileSize(context, stat.getTotalBytes() - stat.getAvailableBytes())
                + "/" + Formatter.formatFileSize(context, stat.getTotalBytes());
    }

    public String getDataTotal(Context context) {
        return Formatter.formatFileSize(context, new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    public String getDataAvailable(Context context) {
        return Formatter.formatFileSize(context, new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    public String getExternalTotal(Context context) {
        return Formatter.formatFileSize(context, new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes());
    }

    public String getExternalAvailable(Context context) {
        return Formatter.formatFileSize(context, new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes());
    }

    /**
     * A plain value holder filled only by getSdCardInfo. Its fields are private and have only
     * getters, so a caller can't change a returned result.
     */
    public static class SDCardInfo {
        private boolean isExists;
        private long totalBlocks;
        private long freeBlocks;
        private long availableBlocks;
        private long blockByteSize;
        private long totalBytes;
        private long freeBytes;
        private long availableBytes;

        public boolean isExists() {
            return isExists;
        }

        public long getTotalBlocks() {
            return totalBlocks;
        }

        public long getFreeBlocks() {
            return freeBlocks;
        }

        public long getAvailableBlocks() {
            return availableBlocks;
        }

        public long getBlockByteSize() {
            return blockByteSize;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public long getFreeBytes() {
            return freeBytes;
        }

        public long getAvailableBytes() {
            return availableBytes;
        }

        @Override
        public String toString() {
            // Sizes are printed as raw byte counts, not formatted like the strings of the outer
            // class.
            return "exists " + isExists + ", total " + totalBytes + " B, free " + freeBytes
                    + " B, available " + availableBytes + " B, block " + blockByteSize + " B";
        }
    }
}
