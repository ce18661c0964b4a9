/*
 * Delegates to the utilcode library's AppUtils by full name, since this class has the same simple
 * name.
 */
package club.daltelio.baselibrary.utils;

/**
 * The app's own version, e.g. "8.0.5", as the server and the RN bundles know it.
 */
public class AppUtils {

    public static String getVersionName() {
        return com.blankj.utilcode.util.AppUtils.getAppVersionName();
    }
}
