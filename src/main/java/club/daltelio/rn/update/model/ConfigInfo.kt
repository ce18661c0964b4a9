/*
 * Describes a bundle configuration and can fill in missing per-bundle paths before use.
 */
package club.daltelio.rn.update.model

import android.text.TextUtils
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.rn.update.RNBundleUtils

data class ConfigInfo(val version: String, var env: String, var appVersion: String, var sync: Boolean, val baseURI: String,
                      var iconfontMd5: String = "", val font: TTFConfig, val bundles: List<ConfigItem>, val totalBundle: TotalConfigItem?)
    : NoProguard {

    /**
     * Sets bundleRefPath to RNBundleUtils.getBundlePath(this, item) for each bundle whose path is
     * empty; non-empty paths stay unchanged.
     */
    fun fixJsBundlePath() {
        for (item in bundles) {
            if (TextUtils.isEmpty(item.bundleRefPath)) {
                item.bundleRefPath = RNBundleUtils.getBundlePath(this, item)
            }
        }
    }
}
