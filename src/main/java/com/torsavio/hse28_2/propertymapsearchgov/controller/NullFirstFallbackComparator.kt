/*
 * Uses the wrapped comparator first. On a tie, it orders PropertyMapRow items by distanceM
 * descending, with null treated as negative infinity and placed last. For example, 120 comes
 * before 50. Items must be PropertyMapRow, or the cast throws.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullFirstFallbackComparator<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {

    override fun compare(a: T, b: T): Int = Double.NEGATIVE_INFINITY.let { infinity ->
        comparator.compare(a, b)
            .takeIf { it != 0 }
            ?: (b as PropertyMapRow).distanceM.let {
                compareValues(
                    it ?: infinity,
                    (a as PropertyMapRow).distanceM.let {
                        it ?: infinity
                    }
                )
            }
    }
}
