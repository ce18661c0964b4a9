/*
 * Decides whether the app runs as a production build and whether debug features are on. The
 * release type is read lazily from manifest meta-data and cached in a static field.
 */
package club.daltelio.baselibrary;

import android.text.TextUtils;

import club.daltelio.baselibrary.utils.PreferenceStorageUtils;

import com.blankj.utilcode.util.AppUtils;
import com.yy.android.library.kit.util.MetaDataUtils;
import com.yy.android.library.kit.util.applifecycle.AppContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppManager {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ReleaseType {
    }

    private static String releaseType = "";

    public static String getReleaseType() {
        // Because an empty value means not yet read, meta-data holding an empty string is looked
        // up again on every call.
        if (TextUtils.isEmpty(releaseType)) {
            // Read once from the manifest meta-data, defaulting to "product"
            releaseType = MetaDataUtils.getString(AppContext.getContext(), "com.ixrera.ReleaseType", "product");
        }
        return releaseType;
    }

    /**
     * Whether the release type is "product"
     */
    public static boolean isProduct() {
        return TextUtils.equals("product", getReleaseType());
    }

    /**
     * Whether debug features are enabled
     */
    public static boolean isDebugEnabled() {
        // Any one condition is enough: a non-product release type, a debuggable build, or a stored
        // debug preference.
        return !isProduct() || AppUtils.isAppDebug() || PreferenceStorageUtils.getInstance().isDebugState();
    }
}
