package club.daltelio.ui.selectcity.events

import com.google.gson.JsonObject

/**
 * info has no val, so it is usable only during construction.
 */
class SelectCityOrStateEvent(info: JsonObject)
