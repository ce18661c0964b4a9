package club.daltelio.ui.selectcity.model

/**
 * A state's numeric id, which StateModel lookups match against, and its name.
 */
data class StateItem(val id: Int, val name: String)
