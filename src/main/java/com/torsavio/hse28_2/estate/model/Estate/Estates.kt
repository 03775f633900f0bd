/*
 * Declares a named list of EstatesItem values whose overrides all forward to ArrayList, so its
 * behavior is unchanged.
 */
package com.torsavio.hse28_2.estate.model.Estate

/**
 * Because the type argument is fixed in the superclass, reflection can read EstatesItem from this
 * class at runtime.
 */
class Estates : ArrayList<EstatesItem>(){
    override fun contains(element: EstatesItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: EstatesItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: EstatesItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: EstatesItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): EstatesItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
