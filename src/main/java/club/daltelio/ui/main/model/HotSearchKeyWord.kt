package club.daltelio.ui.main.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * One hot search word of the search hint config, with the page it opens.
 */
data class HotSearchKeyWord(
        var keyword: String? = null,
        var url: String? = null
) : NoProguard
