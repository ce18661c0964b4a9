/*
 * Top-level response body; Gson fills list from the state_city JSON field.
 */
package club.daltelio.ui.selectcity.model

import com.google.gson.annotations.SerializedName

data class StateResponse(
        @SerializedName("state_city")
        val list: List<State>
)
