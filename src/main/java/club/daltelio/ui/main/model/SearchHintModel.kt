/*
 * Mutable search hint text and target URL, both null by default.
 */
package club.daltelio.ui.main.model

data class SearchHintModel (
        /**
         * 搜索 提示
         */
        var title : String? = null,
        /**
         * 搜索后的目标 url
         */
        var url: String? = null
)
