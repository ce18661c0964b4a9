/*
 * Groups one RNUpdateConfig per network kind, read by Gson from the keys wifi, 2g, 3g, 4g and
 * default. @Keep stops shrinking from renaming these fields.
 */
package club.daltelio.ui.login.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class RNConfig(
    @SerializedName("wifi")
    val configWifi: RNUpdateConfig,

    @SerializedName("3g")
    val config3g: RNUpdateConfig,

    @SerializedName("4g")
    val config4g: RNUpdateConfig,

    @SerializedName("2g")
    val config2g: RNUpdateConfig,

    @SerializedName("default")
    val configDefault: RNUpdateConfig

)
