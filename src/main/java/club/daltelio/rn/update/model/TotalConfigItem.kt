/*
 * Mutable holder for an md5 string, a URI and a size.
 */
package club.daltelio.rn.update.model

import club.daltelio.baselibrary.model.NoProguard

data class TotalConfigItem(var md5: String, var uri: String, var size: Int) : NoProguard
