/*
 * Describes one serializable bundle entry whose var fields can change in place, as fixJsBundlePath
 * does.
 */
package club.daltelio.rn.update.model

import club.daltelio.baselibrary.model.NoProguard
import java.io.Serializable

data class ConfigItem(var name: String, var patch: Boolean, var md5: String, var bundleMD5: String?, var mandatory: Boolean,
                      var bundleRefPath: String, val targetZipMD5: String, var uri: String, var size: Int?) : NoProguard, Serializable
