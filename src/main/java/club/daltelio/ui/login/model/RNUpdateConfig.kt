/*
 * Holds one set of update settings: size, timeout, useTotal and two flags.
 */
package club.daltelio.ui.login.model

import androidx.annotation.Keep

@Keep
class RNUpdateConfig(
    val size: Int,
    val h2: Boolean,
    val timeout: Long,
    val useTotal: Boolean,
    val s3: Boolean
)
