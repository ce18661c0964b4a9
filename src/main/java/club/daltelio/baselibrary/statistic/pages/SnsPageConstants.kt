/*
 * Holds two short string keys, sendType and pageType, on a companion object.
 */
package club.daltelio.baselibrary.statistic.pages

class SnsPageConstants {
    companion object {
        val sendType : String = "snd"
        val pageType : String = "pt"
    }
}
