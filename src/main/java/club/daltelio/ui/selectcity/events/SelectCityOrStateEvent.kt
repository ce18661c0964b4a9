package club.daltelio.ui.selectcity.events

import com.google.gson.JsonObject

/**
 * info is the chosen state (and city) as built by StateModel; null when nothing matched.
 */
class SelectCityOrStateEvent(val info: JsonObject?)
