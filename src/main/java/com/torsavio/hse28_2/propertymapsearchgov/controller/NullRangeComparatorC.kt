/*
 * Rows with a non-null distanceM sort before null ones, because false is less than true; otherwise
 * they tie.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullRangeComparatorC<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val x = (a as PropertyMapRow).distanceM == null
        val y = (b as PropertyMapRow).distanceM == null
        return compareValues(x, y)
    }
}
