/*
 * Puts rows with a distanceM before rows without one, since false sorts below true; rows in the
 * same group tie.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullRangeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val x = (a as PropertyMapRow).distanceM == null
        val y = (b as PropertyMapRow).distanceM == null
        return compareValues(x, y)
    }
}
