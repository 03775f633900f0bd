package comparison

/** Null-safe comparison of two comparable values (null first), as the map sheet's row comparators use it. */
object ComparatorUtil {
    fun <T : Comparable<*>> compare(a: T?, b: T?): Int = compareValues(a, b)
}
