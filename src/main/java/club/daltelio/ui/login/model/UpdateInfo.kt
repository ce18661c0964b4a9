/*
 * Holds update settings parsed from the keys softUpdate, forceUpdate, switch and url, all kept as
 * nullable strings.
 */
package club.daltelio.ui.login.model

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
        @SerializedName("softUpdate")
        var softUpdate: String?,
        @SerializedName("forceUpdate")
        var forceUpdate: String?,
        @SerializedName("switch")
        var swtich: String?,
        @SerializedName("url")
        var url: String?
)
