/*
 * Resolves app storage locations and deletes paths, logging any exception through ActionLog
 * instead of throwing it. getAdsPath derives a sibling of the internal files directory.
 * getExternalStoragePath creates a fixed folder on external storage and returns its path.
 */
package club.daltelio.utils;

import android.content.Context;
import android.os.Environment;

import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.utils.StringUtils;

import java.io.File;

public class StorageUtils {
    public static void deletePath(String path) {
        try {
            if (StringUtils.isNotBlank(path)) {
                File file = new File(path);
                // An empty directory is deleted, but a non-empty one only has its contents
                // processed. The directory itself stays until a later call finds it empty.
                if (file.isDirectory()) {
                    if (file.listFiles().length == 0) {
                        file.delete();
                    } else {
                        File[] files = file.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            deletePath(files[i].getAbsolutePath());
                        }
                    }
                } else {
                    file.delete();
                }
            }

        } catch (Exception e) {
            ActionLog.INSTANCE.logError("storage_delete", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 功能 :获取内置存储缓存目录
     */
    public static String getAdsPath(Context context) {
        String path = "";
        try {
            // Replaces every "files" in the files-directory path with "splash_ads" and adds a
            // trailing separator. On error it builds the same kind of path under /data/data from
            // the package name.
            path = context.getFilesDir().getAbsolutePath().replace("files", "splash_ads")
                    + File.separator;
        } catch (Exception e) {
            ActionLog.INSTANCE.logError("storage_getadspath", e.getMessage());
            path = "/data/data/" + context.getPackageName() + "/splash_ads/";
        }
        return path;
    }

    /**
     * 功能 :获取外置存储目录
     */
    public static String getExternalStoragePath(Context context) {
        String localPath = null;
        try {
            localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "club_factory";
            File file = new File(localPath);

            // mkdir creates only the last level of the path; the path string is returned whether
            // or not creation succeeded.
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            ActionLog.INSTANCE.logError("storage_get", e.getMessage());
            e.printStackTrace();
        }
        return localPath;
    }
}
