package fm

/** Orders two values of the same kind (numbers, texts); null comes first. */
object ComparatorUtil {
    fun <T : Comparable<*>> compare(a: T?, b: T?): Int = compareValues(a, b)
}
