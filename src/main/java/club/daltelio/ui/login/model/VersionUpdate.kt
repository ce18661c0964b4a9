/*
 * Gson maps the JSON "android" object into this nullable UpdateInfo holder, beside four string
 * constants.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

const val SOFT_UPDATE = "softUpdate"
const val FORCE_UPDATE = "forceUpdate"
const val SWITCH = "switch"
const val URL = "url"

data class VersionUpdate(
        @SerializedName("android")
        var android: UpdateInfo?
)
