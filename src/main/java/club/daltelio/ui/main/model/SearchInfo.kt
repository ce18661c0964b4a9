/*
 * Holds search-box settings read with Gson: a title and URL, two line counts for display, and two
 * keyword lists, one read from keywords and one from ospKeywords.
 */
package club.daltelio.ui.main.model

import club.daltelio.baselibrary.model.NoProguard

import com.google.gson.annotations.SerializedName

data class SearchInfo(
        @SerializedName("searchTitle")
        var title: String? = null,

        @SerializedName("searchUrl")
        var url: String? = null,

        @SerializedName("fireWordsShowLines")
        var fire_words_show_lines: Int? = -1,

        @SerializedName("totalShowLines")
        var total_show_lines: Int? = -1,

        @SerializedName("keywords")
        var machine_keywords: List<HotSearchKeyWord>? = null,

        @SerializedName("ospKeywords")
        var manual_keywords: List<HotSearchKeyWord>? = null
) : NoProguard
