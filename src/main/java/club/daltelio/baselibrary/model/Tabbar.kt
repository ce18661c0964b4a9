package club.daltelio.baselibrary.model

/**
 * The bottom tabs, in order, for Germany, France, Australia and every other country.
 */
class Tabbar(
    var de: List<Identifier> = emptyList(),
    var fr: List<Identifier> = emptyList(),
    var au: List<Identifier> = emptyList(),
    var default: List<Identifier> = emptyList()
) : NoProguard
