/*
 * Wrapped comparator decides first. Ties fall back to distanceM ascending, so 50 sorts before 120,
 * and null counts as positive infinity, ending last. Non-PropertyMapRow items make the cast throw.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullLastFallbackComparatorB<T>(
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
