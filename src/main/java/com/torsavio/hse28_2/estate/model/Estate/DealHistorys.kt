/*
 * Declares a named list of Item values; every override here just calls the ArrayList version, so
 * it behaves like a plain ArrayList<Item>.
 */
package com.torsavio.hse28_2.estate.model.Estate

import com.torsavio.hse28_2.estate.model.Estate.Detail.Item

class DealHistorys : ArrayList<Item>(){
    override fun contains(element: Item): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: Item): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Item): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes only the first element equal to the argument, and returns false when none matches.
     */
    override fun remove(element: Item): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Item {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
