/*
 * Uses the wrapped comparator first. On a tie, it orders PropertyMapRow items by distanceM
 * ascending, with null treated as positive infinity and placed last. For example, 50 comes before
 * 120. Items must be PropertyMapRow, or the cast throws.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullLastFallbackComparator<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {

    override fun compare(a: T, b: T): Int = Double.POSITIVE_INFINITY.let { infinity ->
        comparator.compare(a, b)
            .takeIf { it != 0 }
            ?: (a as PropertyMapRow).distanceM.let {
                compareValues(
                    it ?: infinity,
                    (b as PropertyMapRow).distanceM.let {
                        it ?: infinity
                    }
                )
            }
    }
}
