package club.daltelio.ui.selectcity.model

/**
 * One state from the response, paired with the names of its cities.
 */
data class State(
        val state: StateItem,
        val cities: List<String>
)
