package club.daltelio.ui.message.cflooks.viewholder

/**
 * Character range of a highlighted part within a text.
 */
class LocationModel {
    /**
     * Used as a span range, where start is inclusive and end is exclusive. The default 0..0 is an
     * empty range.
     */
    var start: Int = 0
    var end: Int = 0
}
