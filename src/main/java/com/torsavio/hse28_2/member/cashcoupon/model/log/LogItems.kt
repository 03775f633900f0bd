/*
 * Typed list of LogItemsItem entries; every override calls straight through to ArrayList and adds
 * no behavior.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.log

import java.util.ArrayList

class LogItems : ArrayList<LogItemsItem>(){
    override fun contains(element: LogItemsItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: LogItemsItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: LogItemsItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: LogItemsItem): Boolean {
        return super.remove(element)
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until size, and otherwise shifts
     * later items left and returns the removed one.
     */
    override fun removeAt(index: Int): LogItemsItem {
        return super.removeAt(index)
    }
}
