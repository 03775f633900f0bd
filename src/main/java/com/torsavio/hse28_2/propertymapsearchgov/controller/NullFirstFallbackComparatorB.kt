/*
 * Wrapped comparator decides first. Ties fall back to distanceM descending, so 120 sorts before
 * 50, and null counts as negative infinity, ending last. Non-PropertyMapRow items make the cast
 * throw.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullFirstFallbackComparatorB<T>(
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
