/*
 * Trims both names, splits them on dots, parses each part as an Int and returns the result of the
 * first differing pair, padding the shorter list with zeros.
 */
package club.daltelio.baselibrary.utils.vercompare

/**
 * Compares dotted version names part by part as numbers ("8.0.5" < "8.1" < "8.10.0"); missing
 * parts count as 0. A null or non-numeric part throws.
 */
object VersionCompare {

    @JvmStatic
    fun compare(version: String?, other: String?): Int {
        val a = version!!.trim().split(".").map { it.toInt() }
        val b = other!!.trim().split(".").map { it.toInt() }
        for (i in 0 until maxOf(a.size, b.size)) {
            // The padding makes "1.0" equal "1" and puts "1.0.1" after "1"; empty or non-numeric
            // parts such as "1..2" throw NumberFormatException.
            val diff = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (diff != 0) return diff
        }
        return 0
    }

    @JvmStatic
    fun isLessThan(version: String?, other: String?): Boolean = compare(version, other) < 0
}
