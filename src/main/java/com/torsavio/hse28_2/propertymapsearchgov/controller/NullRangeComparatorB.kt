/*
 * Compares only whether distanceM is null: rows with a distance come first, and rows within each
 * group compare equal.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullRangeComparatorB<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val x = (a as PropertyMapRow).distanceM == null
        val y = (b as PropertyMapRow).distanceM == null
        return compareValues(x, y)
    }
}
