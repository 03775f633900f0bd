/*
 * Orders rows by whether distanceM is missing: present first, missing last, with no order inside
 * either group.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

import com.torsavio.hse28_2.propertymapsearchgov.controller.PropertyMapSearchGovController.PropertyMapRow

class NullRangeComparatorD<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val x = (a as PropertyMapRow).distanceM == null
        val y = (b as PropertyMapRow).distanceM == null
        return compareValues(x, y)
    }
}
