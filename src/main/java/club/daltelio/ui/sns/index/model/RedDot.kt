/*
 * Holds one count that Gson reads from the JSON key "SNS:Following".
 */
package club.daltelio.ui.sns.index.model

import com.google.gson.annotations.SerializedName

data class RedDot(
    @SerializedName("SNS:Following")
    val snsFollowing: Int
)
