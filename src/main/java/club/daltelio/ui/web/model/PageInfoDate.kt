package club.daltelio.ui.web.model

/**
 * The page information a web page sends with url_changed (its "config" object); the title bar
 * shows its title.
 */
data class PageInfoDate(
    var title: String? = null
)
